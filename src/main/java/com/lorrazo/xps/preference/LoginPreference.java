/*
 * A settings row whose summary and logout button follow whether the config holds a user token. A
 * logout click passes this preference's key to the hosting SettingActivity, which must be the
 * context. notifyChanged then rebinds the row, so the summary and button show the new state.
 */
package com.lorrazo.xps.preference;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.lorrazo.lib.XPSService;
import com.lorrazo.xps.R;
import com.lorrazo.xps.activity.SettingActivity;

/**
 * 登录项：显示登录状态，点击打开登录表单，登录后有注销按钮
 */
public class LoginPreference extends Preference implements View.OnClickListener {
	public LoginPreference(Context context) {
		super(context);
		setTitle(R.string.loginTitle);
		setWidgetLayoutResource(R.layout.pref_logout);
	}

	/**
	 * Any non-null token, whatever its value, counts as logged in.
	 */
	static boolean isLoggedIn() {
		return XPSService.getInstance().getConfig().getUserToken() != null;
	}

	@Override
	public CharSequence getSummary() {
		return getContext().getString(isLoggedIn() ? R.string.loginStateIn : R.string.loginStateOut);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		final View logout = view.findViewById(R.id.logout);
		logout.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
		logout.setOnClickListener(this);
	}

	public void onClick(View v) {
		((SettingActivity) getContext()).forwardToImpl(getKey());
		notifyChanged();
	}
}
