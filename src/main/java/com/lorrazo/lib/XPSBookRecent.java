/*
 * Keeps recently opened book ids as one comma-separated string, newest first.
 */
package com.lorrazo.lib;

import android.content.SharedPreferences;

/**
 * 最近打开的图书，保存在SharedPreferences "recent"中，最新的在前
 */
public final class XPSBookRecent {
	static final XPSBookRecent	instance	= new XPSBookRecent();

	public static XPSBookRecent getInstance() {
		return instance;
	}

	public void addBookId(String id) {
		final SharedPreferences prefs = XPSService.getInstance().getContext().getSharedPreferences("recent", 0);
		// Puts id first and appends the others without it: stored "b,a,c" plus "a" gives "a,b,c";
		// empty parts are skipped.
		final StringBuilder ids = new StringBuilder(id);
		for (String s : prefs.getString("books", "").split(",")) {
			if (s.length() > 0 && !s.equals(id)) {
				ids.append(',').append(s);
			}
		}
		prefs.edit().putString("books", ids.toString()).commit();
	}
}
