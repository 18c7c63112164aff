/*
 * Turns app-specific and standard URL schemes into Android actions. handleUrl finds the scheme,
 * cuts the "scheme:" prefix by its fixed length and runs the matching branch: a channel or media
 * screen, another app, a search, a book download, mail, dial, title change, payment, or an xps
 * action. The data passed to handleUrl is kept in a field that openLink and the download branch
 * read for titles and book details.
 */
package com.lorrazo.xps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.lorrazo.info.XPSArticle;
import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSBookcase;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.info.XPSMedia;
import com.lorrazo.lib.XPSDownloadable;
import com.lorrazo.lib.XPSService;
import com.lorrazo.pay.PayActivity;
import com.lorrazo.xlib.data.JsonPropSet;
import com.lorrazo.xlib.ui.XUiSkin;
import com.lorrazo.xlib.util.XLog;
import com.lorrazo.xps.StringRes;
import com.lorrazo.xps.applink.AppLinkLauncher;
import com.lorrazo.xps.applink.AppLinkManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlSchemeHandler {

	public UrlSchemeHandler(final Activity activity) {
		this.activity = activity;
	}

	Activity	activity	= null;

	/**
	 * Set on each handleUrl call whose URL is five or more characters long, and may be null. It
	 * supplies titles for new channels, search screens and books.
	 */
	XPSData		data		= null;

	private void openLink(String url) {
		int pos = -1;
		if (url != null)
			pos = url.indexOf('|');
		// pos > 0, so a leading '|' causes no split. The first token starting with android= (in
		// any case) wins: "ios=a.html|android=b.html" leaves "b.html". Without such a token the
		// whole string is used.
		if (pos > 0) {
			final StringTokenizer token = new StringTokenizer(url, "|");
			while (token.hasMoreTokens()) {
				final String value = token.nextToken();
				if (value.toLowerCase(Locale.getDefault()).startsWith("android=")) {
					url = value.substring(8);
					break;
				}
			}
		}

		// A dot after the first character, plus the media check, picks the media screen. Anything
		// else becomes a channel with uiType 8 whose link is the URL, titled from data or else
		// from the activity title.
		if (url.lastIndexOf('.') > 0 && XPSMedia.isMedia(url)) {
			final XPSMedia media = new XPSMedia();
			media.setUrl(url);
			final XPSDataIntent intent = new XPSDataIntent(activity, media);
			activity.startActivityForResult(intent, 0);
		} else {
			final XPSChannel channel = new XPSChannel();
			channel.uiType = 8;
			if (data != null) {
				channel.title = data.getTitle();
			} else if (activity.getTitle() != null) {
				channel.title = activity.getTitle().toString();
			}
			channel.link = url;
			final XPSDataIntent intent = new XPSDataIntent(activity, channel);
			intent.startForResult(activity, 0);
		}
	}

	private void showToast(final int resId, final int duration) {
		Toast.makeText(activity, resId, duration).show();
	}

	/**
	 * Returns true when a known scheme took the URL, even if its branch then stops on bad
	 * parameters. Null or shorter URLs return false and leave data unchanged; unknown schemes
	 * return false.
	 */
	public final boolean handleUrl(final String url, final XPSData activeData) {
		boolean running = false;
		XLog.getLog().debug("WebUtil execute: " + url);

		if (url != null && url.length() >= 5) {
			running = true;
			data = activeData;
			String scheme = "";

			// u stays null when URI.create throws, and the xps branch then returns true without
			// acting. A URI without a scheme gives null, which matches no branch.
			URI u = null;
			try {
				u = URI.create(url);
				scheme = u.getScheme();
			} catch (Exception e) {
				XLog.getLog().debug(e.toString());

				// For "open:a b", where the space makes URI.create fail, this gives "open". A
				// colon at index 0, or no colon, leaves the empty scheme, which matches no branch.
				final int pos = url.indexOf(':');
				if (pos > 0) {
					scheme = url.substring(0, pos);
				}
			}

			if ("open".equalsIgnoreCase(scheme)) {
				// Each substring offset is the scheme's length plus its colon: "open:" is 5,
				// "openAppLink:" is 12, "openAppXW:" is 10. The match ignores case, and case does
				// not change the length.
				openLink(url.substring(5));

			} else if ("openAppLink".equalsIgnoreCase(scheme)) {
				openAppLink(url.substring(12), false);

			} else if ("openAppXW".equalsIgnoreCase(scheme)) {
				openAppLink(url.substring(10), true);

			} else if ("openBrowser".equalsIgnoreCase(scheme)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(12)));
				activity.startActivity(intent);

			} else if ("scsearch".equalsIgnoreCase(scheme)) {
				// A saved bookcase for area 6 is reused when loadByArea succeeds. Otherwise a new
				// one gets list layout parameters and is titled from data, or from the
				// still-encoded keyword when data is null.
				String val = url.substring(9);
				XPSBookcase channel = new XPSBookcase();
				final boolean loaded = channel.loadByArea(6);
				if (!loaded) {
					channel.uiType = 1;
					channel.sourceType = 12;
					channel.area = 6;

					if (data == null) {
						channel.title = val;
					} else {
						channel.title = data.getTitle();
					}

					final String params = "{\"titleLineCount\":2,\"descLineCount\":1,\"dateLineCount\":1}";
					try {
						final JSONObject o = new JSONObject(params);
						channel.uiParams = new JsonPropSet(o);
					} catch (final JSONException e) {
					}
				}

				try {
					val = URLDecoder.decode(val, "UTF-8");
				} catch (final UnsupportedEncodingException e) {
				}

				channel.setSearchKeyword(val);

				final XPSDataIntent intent = new XPSDataIntent(activity, channel);
				activity.startActivity(intent);

			} else if ("download".equalsIgnoreCase(scheme)) {
				// isExists takes the full URL, "download:" prefix included, and returns a book or
				// null. An existing book is retried only after a failed download, opens in the
				// reader when the caller is itself a book and the download is done, and otherwise
				// only shows a toast.
				final XPSBook newBook = XPSBook.isExists(url);
				if (newBook != null) {
					if (XPSDownloadable.FLAG_DOWNLOAD_FAILED == newBook.downloadFlag) {
						newBook.download(true);
						showToast(StringRes.downloadStarted, Toast.LENGTH_SHORT);
					} else if (data instanceof XPSBook && XPSDownloadable.FLAG_DOWNLOADED == newBook.downloadFlag) {
						// 列表中的图书已下载：在阅读器中打开
						new XPSDataIntent(activity, newBook).start(activity);
					} else {
						showToast(StringRes.downloadExists, Toast.LENGTH_SHORT);
					}
				} else {
					// 列表中的图书保留它的标题、作者和guid
					final XPSBook book = data instanceof XPSBook ? (XPSBook) data : new XPSBook();
					if (data != null) {
						book.title = data.getTitle();
						if (2 == data.getDataTypeId()) {
							book.author = ((XPSArticle) data).author;
						}
						book.setIcon(data.getIcon());
					} else if (activity.getTitle() != null) {
						book.title = activity.getTitle().toString();
					}
					// The stored URL keeps its prefix; download(false) starts a new download,
					// while the retry path passes true.
					book.setUrl(url);
					book.download(false);
					showToast(StringRes.downloadStarted, Toast.LENGTH_SHORT);
				}

			} else if ("mailto".equalsIgnoreCase(scheme)) {
				final String dest = url.substring(7);
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { dest });
				activity.startActivity(Intent.createChooser(intent, "Mail"));

			} else if ("tel".equalsIgnoreCase(scheme)) {
				// The number is prefixed with "tel:" again, so the dialer opens with it filled in
				// but does not place the call.
				final String tel = url.substring(4);
				final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				activity.startActivity(intent);

			} else if ("settitle".equalsIgnoreCase(scheme)) {
				// This branch needs the handler's activity to be a WebActivity, as the cast shows;
				// the title is URL-decoded first.
				String val = url.substring(9);
				try {
					val = URLDecoder.decode(val, "UTF-8");
				} catch (final UnsupportedEncodingException e) {
				}
				((WebActivity) activity).getNavBar().setTitle(val);

			} else if ("openalipay".equalsIgnoreCase(scheme)) {
				// tradeno, subject and fee are required, checked in that order. The first one
				// missing or empty shows a long toast and returns true without starting payment;
				// body and notifyurl are optional.
				final HashMap<String, String> paramMap = parseQuery(url.substring(11), "&");

				final Intent intent = new Intent(activity, PayActivity.class);
				String val = paramMap != null ? paramMap.get("tradeno") : null;
				if (val != null && val.length() > 0) {
					intent.putExtra("pay_trade_no", val);
				} else {
					showToast(StringRes.payMissingTradeNo, Toast.LENGTH_LONG);
					return running;
				}

				val = paramMap.get("subject");
				if (val != null && val.length() > 0) {
					intent.putExtra("pay_subject", val);
				} else {
					showToast(StringRes.payMissingSubject, Toast.LENGTH_LONG);
					return running;
				}

				val = paramMap.get("fee");
				if (val != null && val.length() > 0) {
					intent.putExtra("pay_total_fee", val);
				} else {
					showToast(StringRes.payMissingFee, Toast.LENGTH_LONG);
					return running;
				}

				val = paramMap.get("body");
				if (val != null) {
					intent.putExtra("pay_body", val);
				}

				val = paramMap.get("notifyurl");
				if (val != null) {
					intent.putExtra("pay_notify_url", val);
				}

				activity.startActivityForResult(intent, 1);

			} else if ("xps".equalsIgnoreCase(scheme)) {
				final String path = u == null ? null : u.getHost();
				if (path == null) {
					return running;
				}

				HashMap<String, String> paramMap = null;
				final String query = u.getRawQuery();
				if (query != null && query.length() > 0) {
					final StringTokenizer token = new StringTokenizer(query, "&");
					final int count = token.countTokens();
					paramMap = new HashMap<String, String>(count);
					String value;
					int pos;
					while (token.hasMoreTokens()) {
						value = token.nextToken();
						pos = value.indexOf('=');
						if (pos > 0) {
							try {
								paramMap.put(value.substring(0, pos), URLDecoder.decode(value.substring(pos + 1), "UTF-8"));
							}

							catch (final UnsupportedEncodingException e) {
								XLog.getLog().error("xps url decode param error:", e);
							}
						}
					}
				}

				if ("opennative".equalsIgnoreCase(path)) {
					// Exactly two parameters are needed. A missing or non-numeric type makes
					// parseInt throw, which returns, and the data opens only when svc.getData
					// finds it.
					if (paramMap == null || 2 != paramMap.size()) {
						return running;
					}

					final int type;
					try {
						type = Integer.parseInt(paramMap.get("type"));
					} catch (NumberFormatException e) {
						return running;
					}
					final String guid = paramMap.get("guid");

					final XPSService svc = XPSService.getInstance();
					final XPSData dat = svc.getData(type, guid);
					if (dat != null) {
						final XPSDataIntent intent = new XPSDataIntent(activity, dat);
						intent.startForResult(activity, 1);
					}

				} else if ("addtoCalendar".equalsIgnoreCase(path)) {
					// Any three keys pass this check; a missing title is stored as null.
					if (paramMap == null || paramMap.size() < 3) {
						return running;
					}

					final ContentValues event = new ContentValues();

					event.put("title", paramMap.get("title"));
					if (paramMap.containsKey("desc")) {
						event.put("description", paramMap.get("desc"));
					}
					if (paramMap.containsKey("location")) {
						event.put("eventLocation", paramMap.get("location"));
					}

					// Start and end default to now. Each is parsed in the default time zone as
					// year-month-day hours:minutes:seconds, and a parse failure only logs and
					// keeps the default.
					long starttime = System.currentTimeMillis();
					long endtime = System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					String timestr = paramMap.get("start");
					if (timestr != null && timestr.length() > 0) {
						try {
							starttime = sdf.parse(timestr).getTime();
						}

						catch (ParseException e) {
							XLog.getLog().error("addtoCalendar starttime error:", e);
						}
					}
					timestr = paramMap.get("end");
					if (timestr != null && timestr.length() > 0) {
						try {
							endtime = sdf.parse(timestr).getTime();
						}

						catch (ParseException e) {
							XLog.getLog().error("addtoCalendar endtime error:", e);
						}
					}

					event.put("dtstart", starttime);
					event.put("dtend", endtime);
					event.put("eventTimezone", TimeZone.getDefault().getID());

					// Older platform levels use the legacy provider address. Any failure, such as
					// a missing provider or permission, is only logged, and the toast shows only
					// after the insert returns.
					Uri eventUri = null;
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							eventUri = Uri.parse("content://com.android.calendar/events");
						} else {
							eventUri = Uri.parse("content://calendar/events");
						}

						// the event goes to the first calendar that takes events
						final Cursor calendars = activity.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
								new String[] { "_id" }, "calendar_access_level >= ?", new String[] { "500" }, "_id");
						// When no calendar matches, the event is inserted without a calendar_id.
						if (calendars != null) {
							if (calendars.moveToFirst()) {
								event.put("calendar_id", calendars.getLong(0));
							}
							calendars.close();
						}
						activity.getContentResolver().insert(eventUri, event);
						showToast(StringRes.calendarEventAdded, Toast.LENGTH_SHORT);
					} catch (Throwable e) {
						XLog.getLog().error("addtoCalendar error:", e);
					}
				}
			} else {
				running = false;
			}
		}

		return running;
	}

	/**
	 * Pairs are split on '|' with lowercased keys, so a single pair with no bar gives an empty map
	 * and nothing happens. bForSC routes launches through AppLinkLauncher and enables the download
	 * fallback.
	 */
	private void openAppLink(String params, final boolean bForSC) {
		final HashMap<String, String> paramMap = new HashMap<String, String>(4);
		if (params.indexOf('|') > 0) {
			final StringTokenizer token = new StringTokenizer(params, "|");
			int pos;
			String key, value;
			while (token.hasMoreTokens()) {
				value = token.nextToken();
				pos = value.indexOf('=');
				if (pos > 0) {
					key = value.substring(0, pos).toLowerCase(Locale.getDefault());
					paramMap.put(key, value.substring(pos + 1));
				}
			}
		}

		if (paramMap.size() <= 0) {
			return;
		}

		final String pkg = paramMap.get("androidurl");
		String mgr = paramMap.get("androidlink");
		final String param = paramMap.get("params");
		if (param != null && pkg != null) {
			final StringBuilder appUrl = new StringBuilder(256);
			appUrl.append(pkg);
			if (pkg.indexOf('?') > 0) {
				appUrl.append('&');
			} else {
				appUrl.append('?');
			}
			appUrl.append(param);
			params = appUrl.toString();
		} else {
			params = pkg;
		}

		Intent i = AppLinkManager.getInstance().getOpenAppIntent(activity, params, mgr, null);
		if (i != null) {
			try {
				i.putExtra("x_call_outer", true);
				if (bForSC) {
					AppLinkLauncher.launch(activity, i);
				} else {
					activity.startActivity(i);
				}
			} catch (Throwable e) {
				XLog.getLog().error("openAppLink error: ", e);
			}
		} else {
			if (!bForSC) {
				return;
			}

			// no app to open: go through the app manager or offer the download page
			final XUiSkin skin = XPSService.getInstance().getConfig().getUiSkin("Global/CommonProperty");
			if (skin == null || !skin.hasAttribute("urlScheme")) {
				return;
			}

			mgr = paramMap.get("androidmgr");
			if (mgr == null || mgr.length() <= 0) {
				final String scheme = skin.getString("urlScheme");
				final String strApkId = paramMap.get("androidurl");
				if (strApkId == null || strApkId.length() <= 0) {
					return;
				}

				String apkId = "";
				final int pos = strApkId.indexOf('?');
				if (pos > 0) {
					apkId = strApkId.substring(0, pos);
				} else {
					apkId = strApkId;
				}

				if (scheme.indexOf('?') > 0) {
					mgr = scheme + "&acttype=downapk&downapkid=" + apkId;
				} else {
					mgr = scheme + "?acttype=downapk&downapkid=" + apkId;
				}
			}

			// When that address gives no intent either, and urlToOpen is non-empty, a dialog
			// offers it, and OK opens it through OpenUrlDialogListener.
			String urlToOpen = skin.getString("urlToOpen");
			i = AppLinkManager.getInstance().getOpenAppIntent(activity, mgr, null, null);
			if (i != null) {
				AppLinkLauncher.launch(activity, i);

			} else if (urlToOpen != null && urlToOpen.length() > 0) {
				final AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
				dlg.setMessage(skin.getString("openUrlTip"));
				dlg.setPositiveButton(StringRes.ok, new OpenUrlDialogListener(this));
				dlg.setNegativeButton(StringRes.cancel, null);

				dlg.create().show();
			}
		}
	}

	/**
	 * Returns null when the query is null or has no '=' after its first character. Otherwise keys
	 * are lowercased and values URL-decoded, and tokens lacking such an '=' are skipped:
	 * "TradeNo=1&Subject=a%20b" gives tradeno=1 and subject="a b".
	 */
	private static HashMap<String, String> parseQuery(final String query, final String separator) {
		if (query == null || query.indexOf('=') <= 0) {
			return null;
		}

		final StringTokenizer token = new StringTokenizer(query, separator);
		int pos;
		String value, key;
		final int count = token.countTokens();
		HashMap<String, String> paramMap = null;
		if (count > 0) {
			paramMap = new HashMap<String, String>(count);
			while (token.hasMoreTokens()) {
				value = token.nextToken();
				pos = value.indexOf('=');
				if (pos > 0) {
					key = value.substring(0, pos);
					value = value.substring(pos + 1);
					try {
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					paramMap.put(key.toLowerCase(Locale.getDefault()), value);
				}
			}
		}

		return paramMap;
	}
}
