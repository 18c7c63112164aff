/*
 * Per-screen helper owned by BaseActivity. init registers a local receiver for ACTION_CLOSE, so
 * one broadcast finishes every open screen, and reports the start of the screen's data to XPSStat;
 * onFinish undoes both. Before another activity starts, the current user token is stored. On the
 * next resume, a SettingActivity whose token went from null to set refreshes its list and opens
 * the launch target. initNavBar must run after the content view holds R.id.nav_bar, because it
 * looks the bar up on the activity.
 */
package com.lorrazo.xps.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.lorrazo.info.XPSData;
import com.lorrazo.lib.XPSService;
import com.lorrazo.lib.XPSStat;
import com.lorrazo.xps.R;
import com.lorrazo.xps.activity.SettingActivity;

/**
 * 各界面共用的处理：导航栏、统计、关闭广播、登录后的跳转
 */
public class SettingsImpl {
	/** 关闭所有界面的广播 */
	public static final String	ACTION_CLOSE	= "com.lorrazo.xps.TO_CLOSE";

	final Activity				activity;
	final XPSData				data;
	BaseNavBar					navBar;
	/**
	 * Set by onStartActivity and cleared by the next onResume, so the token check runs once per
	 * started activity.
	 */
	boolean						started;
	String						tokenAtStart;

	final BroadcastReceiver		closeReceiver	= new BroadcastReceiver() {
													@Override
													public void onReceive(Context context, Intent intent) {
														activity.finish();
													}
												};

	public SettingsImpl(Activity activity, XPSData data) {
		this.activity = activity;
		this.data = data;
	}

	public void init() {
		LocalBroadcastManager.getInstance(activity).registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
		if (data != null) {
			XPSStat.onDataBegin(data);
		}
	}

	public void initNavBar() {
		navBar = new BaseNavBar(activity.findViewById(R.id.nav_bar), activity);
		if (!(activity instanceof ImplProvider) || !((ImplProvider) activity).onPrepareNavBar()) {
			// The data's title comes first; otherwise the activity title is used, and
			// String.valueOf turns a null title into the text "null".
			navBar.setTitle(data != null && data.getTitle() != null ? data.getTitle() : String.valueOf(activity.getTitle()));
		}
	}

	public BaseNavBar getNavBar() {
		return navBar;
	}

	public void onPause() {
		XPSStat.onPause(activity);
	}

	/**
	 * 回到前台时，如果启动其它界面后有了新的登录，设置界面打开登录后的目标
	 */
	public void onResume() {
		XPSStat.onResume(activity);
		if (started) {
			started = false;
			final String token = XPSService.getInstance().getConfig().getUserToken();
			// Only a login made while the other activity was in front counts: a token present
			// before the start, or no token after it, changes nothing.
			if (tokenAtStart == null && token != null && activity instanceof SettingActivity) {
				((PreferenceActivity) activity).getListView().invalidateViews();
				((SettingActivity) activity).openLaunchTarget();
			}
		}
	}

	public void onFinish() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(closeReceiver);
		if (data != null) {
			XPSStat.onDataEnd(data);
		}
		XPSStat.onDataAllEnd();
	}

	public void onStartActivity(Intent intent) {
		started = true;
		tokenAtStart = XPSService.getInstance().getConfig().getUserToken();
	}

	/**
	 * 没有共用的对话框
	 */
	public Dialog createDialog(int id) {
		return null;
	}

	/**
	 * @return true: 执行默认处理
	 */
	public boolean handleKeyDown(int keyCode) {
		return true;
	}

	/**
	 * 登录项的注销按钮
	 */
	public void handle(String key) {
		// Only the key equal to the config's login form logs the user out; key must not be null.
		if (key.equals(XPSService.getInstance().getConfig().getLoginForm())) {
			XPSService.getInstance().userLogout(true);
		}
	}
}
