/*
 * Builds the Intent that opens an XPSData. Media become an ACTION_VIEW intent on the resolved URL,
 * for another app to play. Everything else targets a screen chosen by screenOf, is registered with
 * XPSService, and is passed by type id and guid extras for that screen to look up.
 */
package com.lorrazo.xps.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.info.XPSForm;
import com.lorrazo.info.XPSMedia;
import com.lorrazo.lib.XPSService;

/**
 * 打开数据的界面：网页频道和文章 WebActivity，图书 BookReader，表单 FormActivity，
 * 媒体由其它应用播放，设置频道 SettingActivity，微博频道 WeiboReader，其它频道 WP7Activity
 */
public class XPSDataIntent extends Intent {
	public XPSDataIntent(Activity activity, XPSData data) {
		if (data instanceof XPSMedia) {
			// The media URL is resolved through the config's server URL, and its MIME type is
			// taken from that resolved URL.
			final String url = XPSService.getInstance().getConfig().getServerUrl(((XPSMedia) data).getUrl());
			setAction(ACTION_VIEW);
			setDataAndType(Uri.parse(url), XPSMedia.getMimeType(url));
			// Returns before addData, so media aren't registered with the service.
			return;
		}
		setClass(activity, screenOf(data));
		// The data object itself isn't put in the intent; only its type id and guid travel as
		// extras.
		XPSService.getInstance().addData(data);
		putExtra("x_type", data.getDataTypeId());
		putExtra("x_guid", data.getGuid());
	}

	public XPSDataIntent(Activity activity, XPSChannel channel, int itemIndex) {
		this(activity, channel.items.get(itemIndex));
	}

	static Class<?> screenOf(XPSData data) {
		if (data instanceof XPSBook) {
			return BookReader.class;
		} else if (data instanceof XPSForm) {
			return FormActivity.class;
		} else if (!(data instanceof XPSChannel)) {
			return WebActivity.class;
		}
		// uiType 6 opens WeiboReader, 8 opens WebActivity and 9 opens SettingActivity; any other
		// value opens WP7Activity.
		switch (((XPSChannel) data).uiType) {
		case 6:
			return WeiboReader.class;
		case 8:
			return WebActivity.class;
		case 9:
			return SettingActivity.class;
		default:
			return WP7Activity.class;
		}
	}

	public void start(Activity activity) {
		activity.startActivity(this);
	}

	public void start(Activity activity, int requestCode) {
		// Does the same as startForResult.
		startForResult(activity, requestCode);
	}

	public void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(this, requestCode);
	}

	/**
	 * 在WebActivity中打开网页
	 */
	public static void openUrl(Activity activity, String url) {
		final XPSChannel channel = new XPSChannel();
		// uiType 8 makes screenOf choose WebActivity.
		channel.uiType = 8;
		channel.link = url;
		new XPSDataIntent(activity, channel).start(activity);
	}
}
