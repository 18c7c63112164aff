/*
 * Wraps the app's JSON configuration and the user's preferences. Fixed values such as the server,
 * URLs, groups, skins, login settings and HTTP headers come from the JSON. The token, auto-login,
 * sync, image, font size and group choices are read from SharedPreferences and committed back to
 * it. Relative links are completed with the configured server address.
 */
package com.lorrazo.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrazo.xlib.ui.XUiSkin;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用配置：assets/config.json，用户的设置保存在SharedPreferences "xpsconfig"中
 */
public class XPSConfig {
	final Context			context;
	final JSONObject		config;
	final SharedPreferences	prefs;
	final HttpParams		httpParams;

	XPSConfig(Context context, JSONObject config) {
		this.context = context;
		this.config = config;
		this.prefs = context.getSharedPreferences("xpsconfig", Context.MODE_PRIVATE);
		// A missing "headers" object gives an empty header set.
		this.httpParams = new HttpParams(config.optJSONObject("headers"));
	}

	/**
	 * HTTP请求头
	 */
	public static final class HttpParams {
		final JSONObject	headers;

		HttpParams(JSONObject headers) {
			this.headers = headers != null ? headers : new JSONObject();
		}

		public void setHeaders(HttpURLConnection conn) {
			// Each header name and its string value becomes a request property.
			for (Iterator<String> it = headers.keys(); it.hasNext();) {
				final String name = it.next();
				conn.setRequestProperty(name, headers.optString(name));
			}
		}
	}

	public HttpParams getHttpParams() {
		return httpParams;
	}

	public String getStrConfig(String name) {
		// Null when the key is absent.
		return config.has(name) ? config.optString(name) : null;
	}

	/**
	 * 相对地址以服务器地址补全
	 */
	public String getServerUrl(String link) {
		// A null link is kept as it is, and so is a link with "://" after its first character;
		// "books/1.txt" becomes the "server" value followed by it.
		if (link == null || link.indexOf("://") > 0) {
			return link;
		}
		return getStrConfig("server") + link;
	}

	/**
	 * @param path 如 "Global/CommonProperty"
	 */
	public XUiSkin getUiSkin(String path) {
		JSONObject o = config.optJSONObject("skins");
		// Walks down one object per path segment; a missing segment makes the result null.
		for (String name : path.split("/")) {
			o = o != null ? o.optJSONObject(name) : null;
		}
		return o != null ? new XUiSkin(o) : null;
	}

	public String getUserToken() {
		return prefs.getString("token", null);
	}

	public void setUserToken(String token) {
		prefs.edit().putString("token", token).commit();
	}

	/**
	 * 交给其它应用的令牌，即用户的登录令牌
	 */
	public String getXWtoken() {
		return getUserToken();
	}

	public boolean isAutoLogin() {
		// Defaults to true when never set.
		return prefs.getBoolean("login_auto", true);
	}

	public void setAutoLogin(boolean auto) {
		prefs.edit().putBoolean("login_auto", auto).commit();
	}

	public boolean isSyncOnStartup() {
		return prefs.getBoolean("sych_start", true);
	}

	public void setSyncOnStartup(boolean sync) {
		prefs.edit().putBoolean("sych_start", sync).commit();
	}

	/**
	 * @return 0: 下载图片, 1: 不下载图片
	 */
	public int getDownloadImage() {
		// Defaults to 0, downloading images.
		return prefs.getInt("img_download", 0);
	}

	public void setDownloadImage(int mode) {
		prefs.edit().putInt("img_download", mode).commit();
	}

	/**
	 * @return 0: 小, 1: 中, 2: 大
	 */
	public int getFontSize() {
		// Defaults to 1, the middle size.
		return prefs.getInt("font_size", 1);
	}

	public void setFontSize(int size) {
		prefs.edit().putInt("font_size", size).commit();
	}

	public List<String> getGroups() {
		final ArrayList<String> list = new ArrayList<String>();
		final JSONArray a = config.optJSONArray("groups");
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	public String getGroup() {
		// Without a stored choice, this is the first configured group, or null when there are
		// none.
		return prefs.getString("group", getGroups().isEmpty() ? null : getGroups().get(0));
	}

	public void setGroup(String group) {
		prefs.edit().putString("group", group).commit();
	}

	/**
	 * 不是默认（第一个）组时为定制组
	 */
	public boolean isGroupCustom() {
		final List<String> groups = getGroups();
		// False when no groups are configured.
		return !groups.isEmpty() && !groups.get(0).equals(getGroup());
	}

	/**
	 * @return 1: 设置中登录, 2: 不登录
	 */
	public int getLoginType() {
		return config.optInt("loginType");
	}

	/**
	 * 登录表单在设置中的键
	 */
	public String getLoginForm() {
		return "form_" + getStrConfig("loginForm");
	}

	public String getPrivateStorePath() {
		// Ends with "/", so callers append names directly, as with "books" and "x.db".
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public String getCachePath() {
		return context.getCacheDir().getAbsolutePath() + "/";
	}

	public String getAboutusUrl() {
		return getStrConfig("aboutusUrl");
	}

	public String getAboutxpsUrl() {
		return getStrConfig("aboutxpsUrl");
	}

	public String getUpgradeUrl() {
		// A relative upgrade URL is completed with the server address.
		return getServerUrl(getStrConfig("upgradeUrl"));
	}
}
