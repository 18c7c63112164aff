/*
 * Links WebView page events to the web activity's busy indicator and navigation controls.
 * onPageStarted and onPageFinished share the activity's loading flag, so several starts before a
 * finish turn the indicator on once; a finish or an error turns it off. Link loads pass through
 * the activity's interception and an optional UrlBlocker first.
 */
package com.lorrazo.xps.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrazo.xps.ViewIds;

final class WebPageClient extends WebViewClient {
	public WebPageClient(final WebActivity activity, final WebActivity parentActivity) {
		this.activity = activity;
		this.parentActivity = parentActivity;
	}

	final WebActivity	activity;

	WebActivity			parentActivity;

	public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.setUpdateIndicator(false);
	}

	public final void onPageFinished(final WebView view, final String url) {
		// Clearing loading here lets the next onPageStarted turn the indicator on again.
		activity.loading = false;
		super.onPageFinished(view, url);

		activity.setUpdateIndicator(false);

		// Back and forward controls follow the WebView history only when the activity enables
		// them.
		if (activity.navBackEnabled) {
			activity.getNavBar().setBackEnabled(activity.webView.canGoBack());
		}

		if (activity.toolBar != null) {
			if (activity.toolBarNavEnabled) {
				activity.toolBar.setItemEnabled(ViewIds.btnBack, view.canGoBack());
				activity.toolBar.setItemEnabled(ViewIds.btnForward, view.canGoForward());
			}
		}
	}

	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (!activity.loading) {
			activity.setUpdateIndicator(true);
		}

		activity.loading = true;
	}

	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Returning true keeps the WebView from loading the URL itself.
		if (activity.interceptUrl(url)) {
			return true;
		}

		if (activity.urlBlocker != null && activity.urlBlocker.shouldBlock()) {
			return true;
		}

		// Allowed loads re-enable network images and notify the activity; the default super call
		// returns false, so the WebView loads the URL.
		view.getSettings().setBlockNetworkImage(false);
		activity.onUrlLoading(url);

		return super.shouldOverrideUrlLoading(view, url);
	}
}
