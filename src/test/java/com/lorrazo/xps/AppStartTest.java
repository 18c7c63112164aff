/*
 * Robolectric tests that start the app through its launcher intent and follow it to the paged root
 * channel, item taps and settings. They check when a saved token survives a restart, which
 * activity XPSDataIntent picks for each kind of data, and that the close broadcast finishes the
 * open screens. Each launch runs the launcher activity, which finishes at once, and then points
 * the config at the stub server again.
 */
package com.lorrazo.xps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xps.activity.WP7Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends Fixture {
	Activity launch() throws Exception {
		// The launcher class comes from the package's launch intent rather than being named in the
		// test.
		final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity launch = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		assertTrue(launch.isFinishing());
		pointAtServer();
		return launch;
	}

	@Test
	public void startShowsTheRootChannelOnPages() throws Exception {
		final Intent main = next(launch());
		final WP7Activity screen = start(WP7Activity.class, main);
		// The pager gets its adapter only once the root channel has loaded from the server.
		waitFor(() -> ((ViewPager) screen.findViewById(R.id.pager)).getAdapter() != null);
		final TextView page = (TextView) screen.findViewById(ViewIds.pageIndex);
		assertEquals("1", page.getText().toString());
		// The root channel fills exactly two pages.
		assertEquals("/2", ((TextView) screen.findViewById(R.id.page_count)).getText().toString());
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// Changing the pager's page updates the page index text.
		assertEquals("2", page.getText().toString());

		// the second page's first row is the seventh item of the channel, the podcast
		((ListView) pager.getChildAt(1)).performItemClick(null, 0, 0);
		// Tapping the podcast row passes its media URL, resolved against the server, to the next
		// activity as its data.
		assertEquals(server() + "/media/talk.mp3", next(screen).getDataString());
		pager.setCurrentItem(0);
		((ListView) pager.getChildAt(0)).performItemClick(null, 0, 0);
		final Intent item = next(screen);
		assertEquals(WP7Activity.class.getName(), item.getComponent().getClassName());
		// A channel row opens another WP7Activity for that channel, identified by the guid in
		// x_guid.
		assertEquals("news", item.getStringExtra("x_guid"));

		screen.findViewById(R.id.settings).performClick();
		assertEquals("com.lorrazo.xps.activity.SettingActivity", next(screen).getComponent().getClassName());
	}

	@Test
	public void startDropsTheTokenOnlyWithoutAutoLogin() throws Exception {
		final XPSConfig config = XPSService.getInstance().getConfig();
		config.setUserToken("t1");
		launch();
		// With auto login on, the token set before launch survives; after setAutoLogin(false), a
		// launch clears it.
		assertEquals("t1", XPSService.getInstance().getConfig().getUserToken());
		config.setAutoLogin(false);
		launch();
		assertNull(XPSService.getInstance().getConfig().getUserToken());
	}

	@Test
	public void intentPicksTheScreenOfEachKindOfData() throws Exception {
		final XPSService service = XPSService.getInstance();
		// Each row pairs the guid of a type 1 data item with the activity class expected for it.
		final String[][] routes = { { "news", "WP7Activity" }, { "today", "WebActivity" }, { "weibo", "WeiboReader" },
				{ "shelf", "WP7Activity" }, { "setting", "SettingActivity" } };
		for (String[] route : routes) {
			// The guid is the failure message, so a failure names the route that went wrong.
			assertEquals(route[0], "com.lorrazo.xps.activity." + route[1], intentFor(service.getData(1, route[0])).getComponent().getClassName());
		}
		// Type 2 data such as welcome opens in WebActivity.
		assertEquals("com.lorrazo.xps.activity.WebActivity", intentFor(service.getData(2, "welcome")).getComponent().getClassName());
		assertEquals("com.lorrazo.xps.activity.BookReader", intentFor(new XPSBook()).getComponent().getClassName());
		assertEquals("com.lorrazo.xps.activity.FormActivity", intentFor(service.getForm("1")).getComponent().getClassName());
	}

	@Test
	public void closeBroadcastFinishesEveryScreen() throws Exception {
		final XPSChannel root = XPSService.getInstance().getRootChannel();
		final Activity first = open(root);
		final Activity second = open(root.items.get(0));
		// The action string equals SettingsImpl.ACTION_CLOSE; each screen's receiver finishes its
		// screen once the main looper delivers the broadcast.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lorrazo.xps.TO_CLOSE"));
		idle();
		assertTrue(first.isFinishing() && second.isFinishing());
	}
}
