/*
 * Exercises SettingActivity's preference screen against the shared config. settings() builds and
 * sets up a new activity for an intent and keeps it in the settings field, which pref() and
 * click() then use. click() calls the click handler and returns the next activity the screen
 * started. listen() registers a local broadcast receiver that records actions in heard, so a test
 * can check which were sent and in what order.
 */
package com.lorrazo.xps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.ui.Res;
import com.lorrazo.xlib.util.XDevice;
import com.lorrazo.xps.Fixture;
import com.lorrazo.xps.R;
import com.lorrazo.xps.base.SettingsImpl;
import com.lorrazo.xps.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends Fixture {
	/**
	 * Always the screen most recently built by settings(), so calls after a second settings() act
	 * on the new screen.
	 */
	SettingActivity		settings;
	/**
	 * Actions heard by receivers from listen(), in arrival order; the receivers are never
	 * unregistered within a test.
	 */
	final ArrayList<String>	heard	= new ArrayList<String>();

	ActivityController<SettingActivity> settings(Intent intent) {
		final ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, intent.setClass(app, SettingActivity.class)).setup();
		settings = c.get();
		return c;
	}

	Preference pref(String key) {
		return settings.findPreference(key);
	}

	Intent click(String key) {
		// Goes straight to the click handler, with the root screen as parent, with no view click
		// involved.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), pref(key));
		return next(settings);
	}

	void listen(String action) {
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter(action));
	}

	@Test
	public void settingsShowAndWriteTheConfig() throws Exception {
		final XPSConfig config = XPSService.getInstance().getConfig();
		settings(intentFor(XPSService.getInstance().getSettingChannel()));
		// Summaries reflect the config and the app; once the font size list value becomes 2, its
		// summary reads Large.
		assertEquals("Medium", pref("font_size").getSummary());
		assertEquals("Version 1.0(1)", pref("about_han").getSummary());
		assertEquals("Public", pref("about_ent").getSummary());
		assertEquals(XDevice.getInstance().getDeviceId(), pref("about_device").getSummary());
		assertEquals("Member page", pref("about_login_redirect").getTitle());

		((CheckBoxPreference) pref("sych_start")).setChecked(false);
		((CheckBoxPreference) pref("login_auto")).setChecked(false);
		((ListPreference) pref("font_size")).setValue("2");
		((ListPreference) pref("img_download")).setValue("1");
		// The preference setters above write straight into the config, so no save, pause or resume
		// is needed before these reads.
		assertFalse(config.isSyncOnStartup() || config.isAutoLogin());
		assertEquals(2, config.getFontSize());
		assertEquals(1, config.getDownloadImage());
		assertEquals("Large", pref("font_size").getSummary());

		final XPSService service = XPSService.getInstance();
		// Both about entries open a channel linked to the same page, and form_2 starts the form
		// with guid 2.
		assertEquals("/about/us.html", ((com.lorrazo.info.XPSChannel) service.getData(1, click("about_ent").getStringExtra("x_guid"))).link);
		assertEquals("/about/us.html", ((com.lorrazo.info.XPSChannel) service.getData(1, click("about_login_redirect").getStringExtra("x_guid"))).link);
		assertEquals("2", click("form_2").getStringExtra("x_guid"));
		// Share entries wrap the real send intent in EXTRA_INTENT. The SMS body ends with the
		// server's upgrade page.
		final Intent sms = click("about_share_sms").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Try XPS Reader: " + server() + "/upgrade.html", sms.getStringExtra("sms_body"));
		final Intent mail = click("about_share_email").getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("News, pages and books to read."));

		// The share key ends with the string resource id. A stored token under token_ plus the
		// same id shows the entry as bound, and clicking it removes the token. A new screen is
		// built after the token is written so that the summary is read fresh.
		final String share = "share_" + R.string.share_weibo;
		app.getSharedPreferences("share", 0).edit().putString("token_" + R.string.share_weibo, "w").commit();
		settings(intentFor(XPSService.getInstance().getSettingChannel()));
		assertEquals("Bound", pref(share).getSummary());
		click(share);
		assertEquals("Not bound", pref(share).getSummary());
		assertFalse(app.getSharedPreferences("share", 0).contains("token_" + R.string.share_weibo));

		// Opening the writable database creates it before the two menu key presses, after which
		// x.db must exist under the cache path.
		com.lorrazo.xlib.dataservice.XDataService.getInstance().getDb().getWritableDatabase();
		settings.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settings.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(new File(config.getCachePath() + "x.db").exists());
	}

	@Test
	public void loginLaunchesTheTargetAndReloginLogsOut() throws Exception {
		final XPSConfig config = XPSService.getInstance().getConfig();
		// x_target is the intent to launch after sign-in. form_1 opens the login form; once a
		// token is set, pause and resume make the screen start the target with the token in
		// x_token.
		final Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("xpsapp://read"));
		final ActivityController<SettingActivity> c = settings(new Intent().putExtra("x_target", target));
		assertEquals("Not logged in", pref("form_1").getSummary());
		assertEquals("1", click("form_1").getStringExtra("x_guid"));
		config.setUserToken("t7");
		c.pause().resume();
		final Intent launched = next(settings);
		assertEquals("xpsapp://read", launched.getDataString());
		assertEquals("t7", launched.getStringExtra("x_token"));

		// getView builds the form_1 row so its logout button can be clicked, and that click clears
		// the token.
		final View row = ((Preference) pref("form_1")).getView(null, new FrameLayout(settings));
		row.findViewById(R.id.logout).performClick();
		assertNull(config.getUserToken());

		// x_relogin clears a token that is already set, and closing that screen sends exactly one
		// config-updated broadcast.
		config.setUserToken("t8");
		listen(Res.ACTION_CONFIG_UPDATED);
		settings(new Intent().putExtra("x_relogin", true));
		assertNull(config.getUserToken());
		settings.finish();
		idle();
		assertEquals("[" + Res.ACTION_CONFIG_UPDATED + "]", heard.toString());
	}

	@Test
	public void groupsRelaunchAndTheClosedServiceGoesToLaunch() throws Exception {
		final XPSConfig config = XPSService.getInstance().getConfig();
		config.setGroup("Campus");
		settings(new Intent());
		// Outside the Public group the handler about entry is absent and the about entry has
		// another title.
		assertNull(pref("about_han"));
		assertEquals("About this app", pref("about_ent").getTitle());
		listen(SettingsImpl.ACTION_CLOSE);
		// nav_right opens a list dialog. Item 1 sends no close broadcast. Item 0 switches back to
		// Public, starts Launch, sends one close broadcast and turns auto login off.
		settings.findViewById(R.id.nav_right).performClick();
		((ListDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, 1, 1);
		assertTrue(heard.isEmpty());
		((ListDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, 0, 0);
		idle();
		assertEquals("Public", config.getGroup());
		assertEquals(Launch.class.getName(), next(settings).getComponent().getClassName());
		assertEquals("[" + SettingsImpl.ACTION_CLOSE + "]", heard.toString());
		assertFalse(config.isAutoLogin());

		// With the service's config field set to null by reflection, a new settings screen
		// finishes during create and starts Launch.
		final java.lang.reflect.Field field = XPSService.class.getDeclaredField("config");
		field.setAccessible(true);
		field.set(XPSService.getInstance(), null);
		final SettingActivity closed = Robolectric.buildActivity(SettingActivity.class).create().get();
		assertTrue(closed.isFinishing());
		assertEquals(Launch.class.getName(), next(closed).getComponent().getClassName());
	}
}
