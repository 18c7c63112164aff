/*
 * Click handler that opens the service's setting channel as a new screen started from the WP7
 * activity.
 */
package com.lorrazo.xps.activity;

import android.view.View;

import com.lorrazo.lib.XPSService;

final class SettingChannelClickListener implements View.OnClickListener {
	SettingChannelClickListener(final WP7Activity activity) {
		this.activity = activity;
	}

	final WP7Activity	activity;

	public final void onClick(View v) {
		final XPSDataIntent intent = new XPSDataIntent(activity, XPSService.getInstance().getSettingChannel());
		intent.start(activity);
	}
}
