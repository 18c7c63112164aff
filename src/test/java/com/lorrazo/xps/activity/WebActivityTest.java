/*
 * Tests WebActivity and the URL commands its web view client handles, using the today page and
 * other channels from the same service. openWeb() opens a channel by guid and keeps the activity
 * and its WebViewClient. go() passes a URL to shouldOverrideUrlLoading, which returns true when
 * the app handles it itself, and next() reads what was started in reply. The Calendar provider
 * records inserted event values for the calendar test.
 */
package com.lorrazo.xps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSBookcase;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.lib.XPSService;
import com.lorrazo.pay.PayActivity;
import com.lorrazo.xps.Fixture;
import com.lorrazo.xps.R;
import com.lorrazo.xps.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import paystub.PayService;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends Fixture {
	WebActivity		web;
	/**
	 * Belongs to the activity that openWeb() last opened; reassigning web does not change it.
	 */
	WebViewClient	client;

	void openWeb(String guid) throws Exception {
		web = (WebActivity) open(XPSService.getInstance().getData(1, guid));
		client = shadowOf(web.webView).getWebViewClient();
	}

	/** a link in the page, followed as the device does; true when the app took it */
	boolean go(String url) {
		return client.shouldOverrideUrlLoading(web.webView, url);
	}

	String title() {
		return ((TextView) web.findViewById(R.id.nav_title)).getText().toString();
	}

	@Test
	public void webPageLoadsAndFollowsItsClients() throws Exception {
		openWeb("today");
		// The channel link is loaded under the server address, at text zoom 100.
		assertEquals(server() + "/pages/today.html", shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(100, web.webView.getSettings().getTextZoom());
		// Page start shows the progress bar. Page finish hides it and enables back and forward
		// from the web view's history, so only back is on here.
		client.onPageStarted(web.webView, "u", null);
		assertEquals(View.VISIBLE, web.findViewById(R.id.nav_progress).getVisibility());
		shadowOf(web.webView).setCanGoBack(true);
		client.onPageFinished(web.webView, "u");
		assertEquals(View.GONE, web.findViewById(R.id.nav_progress).getVisibility());
		assertTrue(web.findViewById(ViewIds.btnBack).isEnabled());
		assertFalse(web.findViewById(ViewIds.btnForward).isEnabled());
		web.findViewById(ViewIds.btnBack).performClick();
		assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
		// This channel keeps its own title over the page's title; the about page opened below
		// takes the page's title.
		shadowOf(web.webView).getWebChromeClient().onReceivedTitle(web.webView, "Page");
		assertEquals("Today's page", title());
		// An ordinary http link stays in the web view while a network is up; with no active
		// network the app takes it.
		assertFalse(go("http://localhost/next.html"));
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertTrue(go("http://localhost/next.html"));

		// Font size 2 gives text zoom 125, and download setting 1 blocks network images on the
		// next page opened.
		XPSService.getInstance().getConfig().setFontSize(2);
		XPSService.getInstance().getConfig().setDownloadImage(1);
		XPSDataIntent.openUrl(web, "/about/us.html");
		web = start(WebActivity.class, next(web));
		assertEquals(125, web.webView.getSettings().getTextZoom());
		assertTrue(web.webView.getSettings().getBlockNetworkImage());
		shadowOf(web.webView).getWebChromeClient().onReceivedTitle(web.webView, "Page");
		assertEquals("Page", title());
	}

	@Test
	public void urlCommandsDoTheirJobs() throws Exception {
		openWeb("today");
		// open: with an mp3 path starts an intent typed audio/mpeg. With a | part, the android
		// path after it is the one opened.
		assertTrue(go("open:/media/talk.mp3"));
		assertEquals("audio/mpeg", next(web).getType());
		go("open:/x.html|android=/pages/welcome.html");
		final Intent page = next(web);
		assertEquals("/pages/welcome.html", ((XPSChannel) XPSService.getInstance().getData(1, page.getStringExtra("x_guid"))).link);
		go("openBrowser:http://localhost/b");
		assertEquals("http://localhost/b", next(web).getDataString());
		go("tel:123");
		assertEquals("tel:123", next(web).getDataString());
		go("mailto:a@localhost");
		assertEquals("a@localhost", ((Intent) next(web).getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		go("settitle:Hello%20there");
		assertEquals("Hello there", title());
		// opennative with type 1 opens the channel named by guid, and without a guid nothing
		// starts. A malformed xps URL is still taken, while plain https is left to the web view.
		go("xps://opennative?type=1&guid=news");
		assertEquals("news", next(web).getStringExtra("x_guid"));
		go("xps://opennative?type=1");
		assertNull(next(web));
		assertTrue(go("xps://a b"));
		assertFalse(go("https://localhost/"));

		// scsearch: starts a search bookcase; opening it reports code 0 to the callback once
		// results arrive, here one matching book.
		go("scsearch:tale");
		final XPSBookcase search = (XPSBookcase) XPSService.getInstance().getData(1, next(web).getStringExtra("x_guid"));
		final int[] code = { -1 };
		search.open(0, c -> code[0] = c);
		waitFor(() -> code[0] == 0);
		assertEquals(1, search.items.size());
		assertEquals("A Short Tale", search.items.get(0).getTitle());

		// download: starts a download and sets the download flag to 1 when done; a second request
		// for the same path only shows the exists toast.
		go("download:/books/garden.txt");
		assertEquals(web.getString(R.string.downloadStarted), ShadowToast.getTextOfLatestToast());
		waitFor(() -> XPSBook.isExists("/books/garden.txt").downloadFlag == 1);
		go("download:/books/garden.txt");
		assertEquals(web.getString(R.string.downloadExists), ShadowToast.getTextOfLatestToast());

		// the store: a new book downloads as itself, a downloaded one opens
		final WP7Activity store = (WP7Activity) open(XPSService.getInstance().getRootChannel().items.get(4));
		// The pager fills its pages asynchronously, so the wait keeps getChildAt(0) from being
		// null. Item 0 downloads and is stored under guid b1.
		waitFor(() -> store.pager.getChildCount() > 0);
		final AdapterView<?> books = (AdapterView<?>) store.pager.getChildAt(0);
		books.performItemClick(null, 0, 0);
		assertEquals(web.getString(R.string.downloadStarted), ShadowToast.getTextOfLatestToast());
		waitFor(() -> XPSBook.isExists("/books/tale.txt").downloadFlag == 1);
		assertEquals("b1", XPSBook.isExists("/books/tale.txt").getGuid());
		books.performItemClick(null, 1, 0);
		assertEquals(BookReader.class.getName(), next(store).getComponent().getClassName());

		// The payment command needs a fee. With one, it starts the order with pay_total_fee, and
		// PayActivity returns canceled unless the pay service is set to paid; that flag is cleared
		// again at the end.
		go("openalipay:tradeno=7&subject=Book");
		assertEquals(web.getString(R.string.payMissingFee), ShadowToast.getTextOfLatestToast());
		go("openalipay:tradeno=7&subject=Book&fee=1.00");
		final Intent order = next(web);
		assertEquals("1.00", order.getStringExtra("pay_total_fee"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(start(PayActivity.class, order)).getResultCode());
		PayService.setPaidForTest(true);
		assertEquals(Activity.RESULT_OK, shadowOf(start(PayActivity.class, order)).getResultCode());
		PayService.setPaidForTest(false);
	}

	@Test
	public void appLinksGoThroughTheLoginOrTheDownloadPage() throws Exception {
		openWeb("today");
		// With no installed app for the link, confirming the dialog opens the app page at
		// /about/app.html.
		go("openAppXW:androidurl=xpsapp://read|params=id=1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("/about/app.html", ((XPSChannel) XPSService.getInstance().getData(1, next(web).getStringExtra("x_guid"))).link);

		// A resolver registered for the URI with its params appended makes the target count as
		// installed. openAppLink then starts with x_call_outer set, and openAppXW passes the
		// target in x_target.
		final ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xpsapp://read?id=1")), info);
		go("openAppLink:androidurl=xpsapp://read|params=id=1");
		assertTrue(next(web).getBooleanExtra("x_call_outer", false));
		go("openAppXW:androidurl=xpsapp://read|params=id=1");
		assertEquals("xpsapp://read?id=1", ((Intent) next(web).getParcelableExtra("x_target")).getDataString());
	}

	/**
	 * Records the values of the last insert in a static field that the test reads. query returns
	 * one row holding 7 for any projection, which the test expects as the calendar id.
	 */
	public static class Calendar extends ContentProvider {
		static ContentValues	last;

		public Uri insert(Uri uri, ContentValues values) {
			last = values;
			return uri;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			final android.database.MatrixCursor calendars = new android.database.MatrixCursor(p);
			calendars.addRow(new Object[] { 7 });
			return calendars;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void calendarEventGoesToTheCalendarProvider() throws Exception {
		// Registered under the com.android.calendar authority so that the app's queries and
		// inserts reach this class.
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		openWeb("today");
		go("xps://addtoCalendar?title=Fair");
		// Without location and start no event is inserted, so last stays null.
		assertNull(Calendar.last);
		go("xps://addtoCalendar?title=Fair&location=Hall&start=2026-12-20%2010:00:00");
		assertEquals("Fair", Calendar.last.getAsString("title"));
		assertEquals(7, (int) Calendar.last.getAsInteger("calendar_id"));
		assertEquals("Hall", Calendar.last.getAsString("eventLocation"));
		// The start text is parsed in the default time zone, as the test does, and dtstart holds
		// it in milliseconds.
		final java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
		assertEquals(f.parse("2026-12-20 10:00:00").getTime(), (long) Calendar.last.getAsLong("dtstart"));
		assertEquals(web.getString(R.string.calendarEventAdded), ShadowToast.getTextOfLatestToast());
	}
}
