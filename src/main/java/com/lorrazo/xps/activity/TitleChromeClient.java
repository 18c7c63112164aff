/*
 * Copies each page title the WebView reports into the activity's navigation bar, but only when the
 * activity uses web titles and the title is non-empty.
 */
package com.lorrazo.xps.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TitleChromeClient extends WebChromeClient {
	TitleChromeClient(final WebActivity activity) {
		this.activity = activity;
	}

	final WebActivity	activity;

	public final void onReceivedTitle(final WebView view, final String title) {
		super.onReceivedTitle(view, title);
		if (activity.useWebTitle && title != null && title.length() > 0) {
			activity.getNavBar().setTitle(title);
		}
	}
}
