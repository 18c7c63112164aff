/*
 * Single logger that sends debug and error lines to Android's Log, all under the tag XPS, with an
 * optional throwable for errors.
 */
package com.lorrazo.xlib.util;

import android.util.Log;

/**
 * 日志输出
 */
public final class XLog {
	static final XLog	log	= new XLog();

	public static XLog getLog() {
		return log;
	}

	public void debug(String msg) {
		Log.d("XPS", msg);
	}

	public void error(String msg) {
		Log.e("XPS", msg);
	}

	public void error(String msg, Throwable e) {
		Log.e("XPS", msg, e);
	}
}
