/*
 * Click handler that opens a form screen and waits for its result. With no user token it tries
 * form "1" first; when there is a token, or form "1" is absent, it falls back to form "2". If
 * neither form exists, nothing happens.
 */
package com.lorrazo.xps.activity;

import android.view.View;

import com.lorrazo.info.XPSForm;
import com.lorrazo.lib.XPSService;

final class FormClickListener implements View.OnClickListener {
	FormClickListener(final WebActivity activity) {
		this.activity = activity;
	}

	final WebActivity	activity;

	public final void onClick(View v) {
		if (XPSService.getInstance().getConfig().getUserToken() == null) {
			XPSForm form = XPSService.getInstance().getForm("1");
			if (form != null) {
				final XPSDataIntent intent = new XPSDataIntent(activity, form);
				activity.startActivityForResult(intent, 0);
				return;
			}
		}

		final XPSForm form = XPSService.getInstance().getForm("2");
		if (form != null) {
			final XPSDataIntent intent = new XPSDataIntent(activity, form);
			activity.startActivityForResult(intent, 0);
		}
	}
}
