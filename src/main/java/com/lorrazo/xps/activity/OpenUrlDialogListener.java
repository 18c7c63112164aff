/*
 * Positive-button handler for the dialog that UrlSchemeHandler shows when no app can be opened. It
 * reads urlToOpen from the global common-property skin and opens it from the handler's activity.
 */
package com.lorrazo.xps.activity;

import android.content.DialogInterface;

import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.ui.XUiSkin;

final class OpenUrlDialogListener implements DialogInterface.OnClickListener {
	final UrlSchemeHandler	handler;

	OpenUrlDialogListener(final UrlSchemeHandler handler) {
		this.handler = handler;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		final XUiSkin skin = XPSService.getInstance().getConfig().getUiSkin("Global/CommonProperty");
		XPSDataIntent.openUrl(handler.activity, skin.getString("urlToOpen"));
	}
}
