/*
 * A process-wide access point for the SQLite database and for JSON over HTTP. open must run first:
 * it sets the context and configuration and opens x.db in private storage. GET and form POST both
 * go through request, which resolves relative URLs, adds the configured headers and maps failures
 * to XException codes.
 */
package com.lorrazo.xlib.dataservice;

import android.content.Context;

import com.lorrazo.lib.XPSConfig;
import com.lorrazo.xlib.util.XException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 数据服务：本地数据库和服务器上的JSON数据
 */
public final class XDataService {
	static final XDataService	instance	= new XDataService();

	Context						context;
	XPSConfig					config;
	XDb							db;

	public static XDataService getInstance() {
		return instance;
	}

	/**
	 * 打开数据服务，数据库为私有目录下的x.db
	 */
	public void open(Context context, XPSConfig config) {
		// An earlier database is closed so that reopening does not leave two open.
		if (db != null) {
			db.close();
		}
		this.context = context;
		this.config = config;
		this.db = new XDb(context, config.getPrivateStorePath() + "x.db");
	}

	public Context getContext() {
		return context;
	}

	public XPSConfig getConfig() {
		return config;
	}

	public XDb getDb() {
		return db;
	}

	/**
	 * GET请求，返回JSONObject或JSONArray
	 */
	public Object loadJson(String url) throws XException {
		return request(url, null);
	}

	/**
	 * 以表单方式POST，返回服务器的JSON应答
	 */
	public Object post(String url, Map<String, String> form) throws XException {
		final StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded in UTF-8, so {"a": "1 2"} gives "a=1+2".
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new XException(73728, e.getMessage());
		}
		return request(url, body.toString());
	}

	/**
	 * HTTP错误为69632（POST的JSON错误应答除外），网络错误73728，数据格式错误65537
	 */
	Object request(String url, String body) throws XException {
		try {
			// Relative URLs get the configured server prefix.
			final HttpURLConnection conn = (HttpURLConnection) new URL(config.getServerUrl(url)).openConnection();
			config.getHttpParams().setHeaders(conn);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				final OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			final int status = conn.getResponseCode();
			// Status 400 and above read the error stream, which may be null and then gives empty
			// text.
			final InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			final ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				XStore.copy(in, buf);
				in.close();
			}
			final String text = buf.toString("UTF-8");
			// a form's error answer is JSON too, and goes to the caller
			if (status != HttpURLConnection.HTTP_OK && (body == null || !text.trim().startsWith("{"))) {
				// A GET answering 500 fails here, while a POST answering 400 with {"error":1} is
				// parsed and returned.
				throw new XException(69632, "http " + status);
			}
			// Parses the first JSON value in the text; empty or malformed text ends as code 65537.
			return new JSONTokener(text).nextValue();
		} catch (IOException e) {
			throw new XException(73728, e.getMessage());
		} catch (JSONException e) {
			throw new XException(65537, e.getMessage());
		}
	}
}
