/*
 * A share target whose binding is a stored token under "token_" plus its id; it counts as bound
 * when that token exists.
 */
package com.lorrazo.share;

import android.content.SharedPreferences;

/**
 * 分享目标，绑定时保存着它的令牌
 */
public class ShareTarget {
	final SharedPreferences	prefs;
	final String			key;

	ShareTarget(SharedPreferences prefs, int id) {
		this.prefs = prefs;
		this.key = "token_" + id;
	}

	public boolean isBound() {
		return prefs.getString(key, null) != null;
	}

	public void unbind() {
		prefs.edit().remove(key).commit();
	}
}
