/*
 * Lets a web screen veto URL loads; returning true stops the WebView from navigating.
 */
package com.lorrazo.xps.activity;

public interface UrlBlocker {
	boolean shouldBlock();
}
