/*
 * Opens content in other apps. openFile picks a MIME type for a local file, starts a view intent,
 * and shows a toast when no app can open the file. getOpenAppIntent tries an app URL and then a
 * fallback link, and returns the first one that some installed activity can handle.
 */
package com.lorrazo.xps.applink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lorrazo.info.XPSMedia;
import com.lorrazo.xps.R;

import java.io.File;

/**
 * 打开其它应用
 */
public final class AppLinkManager {
	static final AppLinkManager	instance	= new AppLinkManager();

	public static AppLinkManager getInstance() {
		return instance;
	}

	/**
	 * Pairs of extension then MIME type, read two at a time, so the array length must stay even.
	 */
	static final String[]	FILE_TYPES	= { ".pdf", "application/pdf", ".txt", "text/plain", ".html", "text/html",
			".doc", "application/msword", ".zip", "application/zip" };

	/**
	 * 用其它应用打开文件，类型按扩展名
	 */
	public static void openFile(String file, Context context) {
		String type = XPSMedia.getMimeType(file);
		for (int i = 0; i < FILE_TYPES.length; i += 2) {
			// A match in the table overrides the type from XPSMedia; the comparison ignores case,
			// so report.PDF gives application/pdf.
			if (file.toLowerCase().endsWith(FILE_TYPES[i])) {
				type = FILE_TYPES[i + 1];
			}
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)), type != null ? type : "*/*");
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.noAppToOpen, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param url 应用的地址
	 * @param link url没有应用响应时用的地址，可为null
	 * @param extras 附加的参数，可为null
	 * @return 有已安装的应用响应时为打开它的Intent，否则为null
	 */
	public Intent getOpenAppIntent(Context context, String url, String link, Bundle extras) {
		for (String u : new String[] { url, link }) {
			if (u != null && u.length() > 0) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
				if (extras != null) {
					intent.putExtras(extras);
				}
				// Checks for a matching installed activity, so a URL no app handles falls through
				// to link.
				if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
					return intent;
				}
			}
		}
		return null;
	}
}
