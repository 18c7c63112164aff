/*
 * Decides whether links should be held back by checking the system's active network.
 */
package com.lorrazo.xps.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 没有网络连接时不打开链接
 */
final class NetworkUrlBlocker implements UrlBlocker {
	final Context	context;

	NetworkUrlBlocker(Context context) {
		this.context = context;
	}

	public boolean shouldBlock() {
		final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that isn't connected, means block.
		return info == null || !info.isConnected();
	}
}
