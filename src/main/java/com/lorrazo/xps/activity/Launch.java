/*
 * Entry activity with no screen of its own. It opens XPSService, calls XPSStat.onAppBegin, clears
 * the stored user token unless auto login is on, and starts the screen for the root channel.
 */
package com.lorrazo.xps.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.lib.XPSStat;

/**
 * 启动：打开服务，不自动登录时去掉保存的登录，打开配置的根频道
 */
public class Launch extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final XPSService service = XPSService.getInstance();
		if (service.open(this)) {
			XPSStat.onAppBegin(this);
			final XPSConfig config = service.getConfig();
			if (!config.isAutoLogin()) {
				config.setUserToken(null);
			}
			new XPSDataIntent(this, service.getRootChannel()).start(this);
		}
		// Runs whether or not the service opened, so this activity never stays on the back stack.
		finish();
	}
}
