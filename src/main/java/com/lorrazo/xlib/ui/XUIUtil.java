/*
 * Shared singleton for converting screen units.
 */
package com.lorrazo.xlib.ui;

import android.content.res.Resources;

public final class XUIUtil {
	static final XUIUtil	instance	= new XUIUtil();

	public static XUIUtil getInstance() {
		return instance;
	}

	/**
	 * dip转为屏幕像素
	 */
	public int dipToPx(int dip) {
		// Uses the system display density and rounds the result: 10 dip at density 1.5 gives 15
		// px.
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}
}
