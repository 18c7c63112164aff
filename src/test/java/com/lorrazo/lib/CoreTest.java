/*
 * Robolectric tests against Fixture's stub server. They cover channel loading and its error codes,
 * config reading and saved user values, the foreground broadcast after a background timeout, and
 * the statistics kept in the xstat preferences. The open helper records each completion code, or
 * -1 when the callback did not run on the main thread, so an assertion on code 0 also checks the
 * thread.
 */
package com.lorrazo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lorrazo.info.XPSChannel;
import com.lorrazo.stat.Stat;
import com.lorrazo.xlib.ui.Res;
import com.lorrazo.xlib.ui.XUiSkin;
import com.lorrazo.xps.Fixture;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends Fixture {
	/**
	 * Completion codes from the latest open call; cleared at the start of each call.
	 */
	final ArrayList<Integer>	codes	= new ArrayList<Integer>();

	void open(XPSChannel channel) throws InterruptedException {
		codes.clear();
		channel.open(0, code -> codes.add(Looper.myLooper() == Looper.getMainLooper() ? code : -1));
		// Waits for the first callback, idling the main looper so that posted callbacks get
		// delivered.
		waitFor(() -> !codes.isEmpty());
	}

	@Test
	public void openLoadsItemsOnceAndReportsServerErrors() throws Exception {
		final XPSChannel news = (XPSChannel) XPSService.getInstance().getData(1, "news");
		open(news);
		assertEquals(Integer.valueOf(0), codes.get(0));
		assertEquals("Library opens new reading room", news.items.get(0).getTitle());
		assertEquals("news", news.items.get(0).getParentGuid());

		// loaded (flag 2): not asked again
		news.link = "/channels/missing.json";
		// A reload would now fail on the missing file, so code 0 and the unchanged two items show
		// that no request was made.
		open(news);
		assertEquals(Integer.valueOf(0), codes.get(0));
		assertEquals(2, news.items.size());

		// Clearing flag 2 forces a real request, which reaches the missing file.
		news.setDataFlag(2, false);
		open(news);
		assertEquals(Integer.valueOf(69632), codes.get(0));
		// The same server error code goes to the listener and is saved as the first entry of the
		// errors list in xstat.
		assertEquals(69632, new JSONArray(app.getSharedPreferences("xstat", 0).getString("errors", "[]")).getJSONObject(0).getInt("code"));
	}

	@Test
	public void configReadsSkinsAndKeepsUserValues() throws Exception {
		final XPSConfig config = XPSService.getInstance().getConfig();
		final XUiSkin skin = config.getUiSkin("Global/CommonProperty");
		assertEquals("/about/app.html", skin.getString("urlToOpen"));
		assertTrue(skin.hasAttribute("urlScheme"));
		assertNull(skin.getString("none"));
		assertEquals(0, config.getUiSkin("Global/SettingProperty").getInt("theme"));
		// An unknown skin path gives null rather than an empty skin.
		assertNull(config.getUiSkin("Global/none"));
		// Relative paths get the server address in front; absolute URLs pass through unchanged.
		assertEquals(server() + "/a.html", config.getServerUrl("/a.html"));
		assertEquals("http://x/a.html", config.getServerUrl("http://x/a.html"));
		assertEquals("form_1", config.getLoginForm());

		assertEquals(1, config.getFontSize());
		assertFalse(config.isGroupCustom());
		config.setFontSize(2);
		config.setGroup("Campus");
		// Reopening the service reads the config again, so these asserts show that the font size
		// and group survive a reload.
		XPSService.getInstance().open(app);
		assertEquals(2, XPSService.getInstance().getConfig().getFontSize());
		assertTrue(XPSService.getInstance().getConfig().isGroupCustom());
	}

	@Test
	public void foregroundIsBroadcastOnlyAfterTheBackgroundTimeout() {
		final int[] received = { 0 };
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
			}
		}, new IntentFilter(Res.ACTION_TO_FOREGROUND));
		// The first resume, and a resume right after a pause, send no foreground broadcast.
		XPSStat.onAppBegin(app);
		XPSStat.onResume(app);
		XPSStat.onPause(app);
		XPSStat.onResume(app);
		idle();
		assertEquals(0, received[0]);
		XPSStat.onPause(app);
		// Moving the pause time back 61 s puts the gap past the timeout, so this resume sends
		// exactly one broadcast.
		XPSStat.pausedAt -= 61 * 1000;
		XPSStat.onResume(app);
		idle();
		assertEquals(1, received[0]);

		// Pairs of seconds given and milliseconds kept: 0 and negative values fall back to 60000,
		// 5 is raised to 10000, and 10 and 30 become 10000 and 30000.
		final int[][] bounds = { { 0, 60000 }, { -3, 60000 }, { 5, 10000 }, { 10, 10000 }, { 30, 30000 } };
		for (int[] b : bounds) {
			XPSStat.setBackgroundTimeout(b[0]);
			assertEquals(b[1], XPSStat.backgroundTimeout);
		}
		// Restored so that later tests see the usual timeout.
		XPSStat.setBackgroundTimeout(60);
	}

	@Test
	public void statKeepsLaunchesVisitsAndUsage() throws Exception {
		final SharedPreferences prefs = app.getSharedPreferences("xstat", 0);
		XPSStat.onAppBegin(app);
		XPSStat.onAppBegin(app);
		// Each onAppBegin adds one launch; the count starts at zero because Robolectric gives each
		// test fresh preferences.
		assertEquals(2, prefs.getInt("launches", 0));

		final XPSChannel news = (XPSChannel) XPSService.getInstance().getData(1, "news");
		XPSStat.onDataBegin(news);
		// A visit is queued only after its data has ended, so onDataAllEnd while the data is still
		// open writes nothing.
		XPSStat.onDataAllEnd();
		assertEquals("[]", prefs.getString("queue", "[]"));
		XPSStat.onDataEnd(news);
		XPSStat.onDataAllEnd();
		final JSONArray queue = new JSONArray(prefs.getString("queue", "[]"));
		assertEquals(1, queue.length());
		assertEquals("news", queue.getJSONObject(0).getString("guid"));
		// The queued visit holds the data's guid, its parent (here root) and a non-negative
		// duration.
		assertEquals("root", queue.getJSONObject(0).getString("parent"));
		assertTrue(queue.getJSONObject(0).getLong("duration") >= 0);

		Stat.onResume(app);
		// A few milliseconds between resume and pause make the saved usage positive.
		Thread.sleep(5);
		Stat.onPause(app);
		assertTrue(prefs.getLong("usage", 0) > 0);
	}
}
