/*
 * Click handler that moves the hosting web activity's WebView back one page in its history.
 */
package com.lorrazo.xps.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	BackClickListener(final WebActivity activity) {
		this.activity = activity;
	}

	final WebActivity	activity;

	public final void onClick(final View v) {
		activity.webView.goBack();
	}
}
