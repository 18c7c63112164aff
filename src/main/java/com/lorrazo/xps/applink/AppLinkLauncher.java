/*
 * Starts another app's intent with the user token added as x_token. When the token is null or
 * empty, it opens SettingActivity instead and passes the original intent along as x_target.
 */
package com.lorrazo.xps.applink;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.lib.XPSService;
import com.lorrazo.xps.activity.SettingActivity;

/**
 * 带着用户令牌启动其它应用；没有登录时先到设置中登录，登录后再启动（x_target）
 */
public class AppLinkLauncher {
	public static void launch(Activity activity, Intent intent) {
		final String token = XPSService.getInstance().getConfig().getXWtoken();
		if (token != null && token.length() > 0) {
			intent.putExtra("x_token", token);
			activity.startActivity(intent);
		} else {
			final Intent settings = new Intent(activity, SettingActivity.class);
			settings.putExtra("x_target", intent);
			activity.startActivity(settings);
		}
	}
}
