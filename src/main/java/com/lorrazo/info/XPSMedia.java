/*
 * A media item, data type 5, with a URL; MIME types come from a fixed extension table.
 */
package com.lorrazo.info;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 音频、视频，由其它应用播放
 */
public class XPSMedia extends XPSData {
	/**
	 * Pairs of extension and MIME type.
	 */
	static final String[]	TYPES	= { "mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/x-wav", "ogg", "audio/ogg",
			"mp4", "video/mp4", "3gp", "video/3gpp" };

	String					url;

	@Override
	public int getDataTypeId() {
		return 5;
	}

	@Override
	protected void read(JSONObject o) {
		super.read(o);
		url = o.optString("url", null);
	}

	/**
	 * @return 按扩展名得到的MIME类型，不是媒体时为null
	 */
	public static String getMimeType(String url) {
		// Takes the text after the last dot and lowercases it: "a/B.MP3" gives "mp3" and so
		// "audio/mpeg"; with no dot, the whole URL is compared.
		final String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < TYPES.length; i += 2) {
			if (TYPES[i].equals(ext)) {
				return TYPES[i + 1];
			}
		}
		return null;
	}

	public static boolean isMedia(String url) {
		return getMimeType(url) != null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
