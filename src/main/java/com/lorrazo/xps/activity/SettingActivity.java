/*
 * Builds the settings screen on PreferenceActivity and keeps it in step with the service config.
 * onCreate copies config values into the default SharedPreferences, inflates the preference XML,
 * and then adds login and share categories as the config and ShareManager allow.
 * onSharedPreferenceChanged writes four of those keys back into the config and refreshes the
 * summaries, while onPreferenceTreeClick opens channels or forms, unbinds share targets, or starts
 * SMS and email choosers. SettingsImpl owns the nav bar, dialogs, key handling and lifecycle
 * hooks. The relogin flag decides whether finish broadcasts a config update.
 */
package com.lorrazo.xps.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSForm;
import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.share.ShareManager;
import com.lorrazo.share.ShareTarget;
import com.lorrazo.xlib.dataservice.XStore;
import com.lorrazo.xlib.ui.Res;
import com.lorrazo.xlib.ui.XUiSkin;
import com.lorrazo.xlib.util.XAttributeSet;
import com.lorrazo.xlib.util.XDevice;
import com.lorrazo.xlib.util.XLog;
import com.lorrazo.xps.LayoutRes;
import com.lorrazo.xps.StringRes;
import com.lorrazo.xps.XmlRes;
import com.lorrazo.xps.applink.AppLinkLauncher;
import com.lorrazo.xps.base.ImplProvider;
import com.lorrazo.xps.base.SettingsImpl;
import com.lorrazo.xps.preference.LoginPreference;
import com.lorrazo.xps.preference.XPreference;
import com.lorrazo.xps.preference.XPreferenceCategory;

import java.util.List;

public class SettingActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, ImplProvider {

	/**
	 * Assigned only on the opened branch of onCreate, so finish and startActivityForResult test it
	 * for null before use.
	 */
	SettingsImpl impl;

	/**
	 * Holds the previous key code so onKeyDown can detect the same key pressed twice in a row.
	 */
	int lastKeyCode = 0;

	/**
	 * Turns off auto login, returns to the launch screen and asks the other
	 * screens to close.
	 */
	static void relaunch(SettingActivity activity) {
		XPSService.getInstance().getConfig().setAutoLogin(false);
		Intent intent = new Intent(activity, Launch.class);
		// CLEAR_TOP removes the activities above an existing Launch in the task instead of
		// stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		XLog.getLog().debug("Send close broadcast...");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SettingsImpl.ACTION_CLOSE));
		// Cleared before finish so that finish does not also send the ACTION_CONFIG_UPDATED
		// broadcast.
		activity.relogin = false;
		activity.finish();
	}

	@Override
	public SettingsImpl getImpl() {
		return impl;
	}

	@Override
	public boolean onPrepareNavBar() {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because setTheme and requestWindowFeature only take effect
		// when called before the content is created. A skin theme of 1 picks black, any other
		// value picks light, and a missing skin keeps the manifest theme.
		final boolean opened = XPSService.getInstance().isOpened();
		XUiSkin skin = null;
		if (opened) {
			skin = XPSService.getInstance().getConfig()
					.getUiSkin("Global/SettingProperty");
			if (skin != null) {
				if (1 == skin.getInt("theme")) {
					setTheme(android.R.style.Theme_Black_NoTitleBar);
				} else {
					setTheme(android.R.style.Theme_Light_NoTitleBar);
				}
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Without an opened service the screen goes to Launch and finishes, and impl stays null.
		if (!opened) {
			XLog.getLog().error("Service not opened!");
			super.startActivity(new Intent(this, Launch.class));

			this.finish();
		} else {

			this.setContentView(LayoutRes.setting);

			XPSConfig config = XPSService.getInstance().getConfig();

			// Config values are seeded before addPreferencesFromResource so the inflated
			// preferences show them. List values are stored as strings to match what
			// ListPreference reads. The listener is registered only afterwards, so these writes
			// are not echoed back into the config.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putString("login_groupnames", config.getGroup());
			editor.putString("img_download", String.valueOf(config.getDownloadImage()));
			editor.putString("font_size", String.valueOf(config.getFontSize()));
			editor.putBoolean("login_auto", config.isAutoLogin());
			editor.putBoolean("sych_start", config.isSyncOnStartup());
			editor.commit();

			addPreferencesFromResource(XmlRes.settings);

			impl = new SettingsImpl(this, null);
			impl.init();
			impl.initNavBar();
			if (XPSService.getInstance().getConfig().isGroupCustom()) {
				impl.getNavBar().setTitle(null, 0);
			} else {
				impl.getNavBar().setTitle(getResources().getString(StringRes.settingTitle), 0);
			}
			impl.getNavBar().setListener(new GroupSelectListener(this));

			if (XPSService.getInstance().getConfig().isGroupCustom()) {
				// Assumes the first entry of the inflated screen is an XPreferenceCategory; any
				// other type makes this cast throw.
				XPreferenceCategory referenceCategory = (XPreferenceCategory)getPreferenceScreen().getPreference(0);
				Preference ref = referenceCategory.findPreference("about_han");
				if (ref != null) {
					referenceCategory.removePreference(ref);
				}
			}
			
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Runs after about_han may have been removed, so about_ent takes the version-label
			// branch of updateSummaries in that case.
			updateSummaries();
			

			// Login type 1 adds a LoginPreference, keyed by the login form, in a category at order
			// 0. Type 2 only restores the settings title, even for a custom group. Any other type
			// adds nothing.
			if (1 == XPSService.getInstance().getConfig().getLoginType()) {

				XPreferenceCategory refCat = new XPreferenceCategory(this, null);
				refCat.setOrder(0);
				refCat.setTitle(StringRes.loginCategory);
				getPreferenceScreen().addPreference(refCat);
				LoginPreference lop = new LoginPreference(this);
				lop.setKey(XPSService.getInstance().getConfig().getLoginForm());
				refCat.addPreference(lop);

			} else if (2 == XPSService.getInstance().getConfig().getLoginType()) {
				impl.getNavBar().setTitle(getResources().getString(StringRes.settingTitle), 0);

			}

			ShareManager sm = new ShareManager();
			sm.init(this);
			if (sm.hasTargets()) {
				// Kept only when targets exist; the share_ keys handled in onPreferenceTreeClick
				// exist only in this case.
				shareManager = sm;
				List<Integer> resList = sm.getTargetIds();

				XPreferenceCategory refCat = new XPreferenceCategory(this, null);
				refCat.setOrder(5);
				refCat.setTitle(StringRes.shareCategory);
				getPreferenceScreen().addPreference(refCat);

				for (Integer n : resList) {
					ShareTarget target = sm.getTarget(this, n);
					if (target != null) {

						XPreference pref = new XPreference(this, null);
						// The target id n serves as both the key suffix and the title resource;
						// for example, n = 12 gives key "share_12", which onPreferenceTreeClick
						// parses back with substring(6).
						String tn = "share_" + n;
						pref.setKey(tn);
						pref.setTitle(n);
						if (target.isBound()) {
							pref.setSummary(StringRes.shareBound);
						} else {
							pref.setSummary(StringRes.shareUnbound);
						}

						refCat.addPreference(pref);
					}
				}
			}

			// With the x_relogin extra and a non-empty XW token, the user is logged out and
			// relogin is set, so finish broadcasts the config update.
			if (getIntent().getBooleanExtra("x_relogin", false)) {
				String wt = config.getXWtoken();
				if (wt != null && wt.length() > 0) {
					XPSService.getInstance().userLogout(false);
					relogin = true;
				}
			}

			// Assumes the XML defines an "about_" category; a null here throws on the next line.
			XPreferenceCategory cat = (XPreferenceCategory) getPreferenceScreen().findPreference("about_");

			Preference redirectPref = cat.findPreference("about_login_redirect");
			if (redirectPref != null) {
				loginRedirectUrl = null;
				if (skin != null) {
					String url = skin.getString("loginRedirectUrl");
					// The redirect entry stays only when the skin gives a URL longer than one
					// character; otherwise loginRedirectUrl stays null and the entry is removed.
					if (url != null && url.length() > 1) {
						loginRedirectUrl = url;
						redirectPref.setTitle(skin.getString("loginRedirectTitle"));
					}
				}
				if (loginRedirectUrl == null) {
					cat.removePreference(redirectPref);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		impl.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		impl.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// finish can run from onCreate before impl exists, hence the check.
		if (impl != null) {
			impl.onFinish();
		}
		super.finish();
		// The broadcast is sent after super.finish only when relogin is still set.
		if (relogin) {
			Intent intent = new Intent(Res.ACTION_CONFIG_UPDATED);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (impl != null) {
			impl.onStartActivity(intent);
		}
		super.startActivityForResult(intent, requestCode);
	}

	protected Dialog onCreateDialog(int id) {
		// impl gets the first chance to build the dialog; a null result falls back to the platform
		// default.
		Dialog dialog = impl.createDialog(id);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// pressing menu or tab twice copies the database into the cache path
		if (lastKeyCode == keyCode
				&& (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_TAB == keyCode)) {
			// Copies x.db from the private store path to the same file name under the cache path.
			XStore.copyFile(XPSService.getInstance().getConfig()
					.getPrivateStorePath()
					+ "x.db", XPSService.getInstance().getConfig()
					.getCachePath() + "x.db");
		}
		lastKeyCode = keyCode;
		boolean handled = impl.handleKeyDown(keyCode);

		// super.onKeyDown runs only when impl returned true, and its result replaces impl's. When
		// impl returns false, the event is reported unhandled and skips default processing.
		if (handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Only these four keys update the config; any other key just refreshes the summaries. Booleans
	 * default to true and list values to "0". Integer.parseInt throws if a stored list value is
	 * not numeric.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		XPSConfig config = XPSService.getInstance().getConfig();
		if (key.equals("sych_start")) {
			boolean b = prefs.getBoolean(key, true);

			config.setSyncOnStartup(b);
		} else if (key.equals("login_auto")) {
			boolean b = prefs.getBoolean(key, true);

			config.setAutoLogin(b);
		} else if (key.equals("img_download")) {
			String s = prefs.getString(key, "0");
 
			int mode = Integer.parseInt(s);
			config.setDownloadImage(mode);
		}else if (key.equals("font_size")) {
			String s = prefs.getString(key, "0");
 
			int mode = Integer.parseInt(s);
			config.setFontSize(mode);
		}

		updateSummaries();
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference != null) {
			String key = preference.getKey();
			// Both about entries open a channel with uiType 8 pointing at the configured URL,
			// started with request code 1.
			if ("about_ent".equals(key)) {
				XPSChannel channel = new XPSChannel();
				channel.uiType = 8;
				channel.link = XPSService.getInstance().getConfig()
						.getAboutusUrl();
				new XPSDataIntent(this, channel).start(this, 1);

			} else if ("about_han".equals(key)) {
				XPSChannel channel = new XPSChannel();
				channel.uiType = 8;
				channel.link = XPSService.getInstance().getConfig()
						.getAboutxpsUrl();
				new XPSDataIntent(this, channel).start(this, 1);

			} else if (key.startsWith("form_")) {
				// Strips the five-character "form_" prefix, so "form_abc" looks up form "abc"; an
				// unknown form does nothing.
				XPSForm form = XPSService.getInstance().getForm(
						key.substring(5));
				if (form != null) {
					new XPSDataIntent(this, form).start(this, 1);
				}
			} else if (key.startsWith("share_")) {
				int snsType = Integer.parseInt(key.substring(6));
				ShareTarget target = shareManager.getTarget(this, snsType);

				if (target != null) {
					target.unbind();
				}

				// Marked unbound even when no target is found for the id.
				preference.setSummary(StringRes.shareUnbound);

			} else if ("about_share_sms".equals(key)) {

				// The SMS text is the shareSmsText format filled with the app name and the upgrade
				// URL.
				String msg = String.format(getResources().getString(
						StringRes.shareSmsText), XPSService.getInstance().getConfig()
						.getStrConfig("appname"), XPSService.getInstance()
						.getConfig().getUpgradeUrl());

				Intent msgIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("sms:"));
				msgIntent.putExtra("sms_body", msg);
				this.startActivity(Intent.createChooser(msgIntent, preference
						.getTitle()));

			} else if ("about_share_email".equals(key)) {

				String appName = XPSService.getInstance().getConfig()
						.getStrConfig("appname");
				String url = XPSService.getInstance().getConfig()
						.getUpgradeUrl();
				// Stays empty when the skin has no Global/otherconfig section.
				String appDesp = "";

				XAttributeSet config = XPSService.getInstance().getConfig()
						.getUiSkin("Global/otherconfig");
				if (config != null) {
					appDesp = config.getString("appdescription");
				}

				String emailSubject = String.format(getResources().getString(
						StringRes.shareEmailSubject), appName);
				String emailBody = String.format(getResources().getString(
						StringRes.shareEmailBody), appName, url, appDesp);

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						emailSubject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
				this.startActivity(Intent.createChooser(emailIntent, preference
						.getTitle()));
			} else if ("about_login_redirect".equals(key)) {
				if (this.loginRedirectUrl != null) {
					XPSChannel chl = new XPSChannel();
					chl.uiType = 8;
					chl.link = loginRedirectUrl;
					new XPSDataIntent(this, chl).start(this, 1);
				}
			}
		}
		// Always delegates to super after any custom handling, so the platform behaviour for
		// nested screens still applies.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Maps a ListPreference's current value to its display entry: with entryValues {"0","1"},
	 * entries {"Never","Always"} and value "1", the result is "Always". Returns null for other
	 * preference types, when nothing matches, or when any exception occurs, such as a null value.
	 */
	private static CharSequence getListSummary(Preference p) {
		try {
			if (p instanceof ListPreference) {
				String value = ((ListPreference) p).getValue();
				String summary = null;
				CharSequence[] entries = ((ListPreference) p).getEntries();
				CharSequence[] entryValues = ((ListPreference) p)
						.getEntryValues();
				for (int index = 0; index < entryValues.length; ++index) {
					if (value.equals(entryValues[index])) {
						summary = (String) entries[index];
						return summary;

					}
				}
				return summary;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private String getVersionLabel() {

		String versionLabel = getResources().getString(StringRes.versionName);

		// The versionName resource is used as is only when it contains a '.' after its first
		// character. Otherwise the package versionName is appended, so "V" plus "2.1" gives
		// "V2.1".
		if (versionLabel == null || versionLabel.length() <= 0
				|| versionLabel.indexOf('.') <= 0) {
			try {
				String version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
				if (version != null) {

					if (versionLabel != null) {
						versionLabel += version;
					} else {
						versionLabel = version;
					}
				}
			} catch (NameNotFoundException e) {
			}
		}

		String build = getResources().getString(StringRes.buildName);
		if (build == null || build.length() <= 0) {
			return versionLabel;
		} else {
			// A non-empty build name is appended in parentheses; for example, "V2.1" and "b7" give
			// "V2.1(b7)".
			StringBuffer buf = new StringBuffer(32);
			buf.append(versionLabel).append('(').append(build).append(')');
			return buf.toString();
		}
	}

	private void updateSummaries() {

		// When about_han exists, it shows the version and about_ent shows the group. When it is
		// absent, about_ent takes a prefix-plus-suffix title and the version instead.
		Preference pref = findPreference("about_han");
		if (pref != null) {
			pref.setSummary(getVersionLabel());

			pref = findPreference("about_ent");
			if (pref != null) {
				pref.setSummary(XPSService.getInstance().getConfig().getGroup());
			}
		} else {

			pref = findPreference("about_ent");
			if (pref != null) {
				pref.setTitle(getResources().getString(StringRes.aboutPrefix)
						+ getResources().getString(StringRes.aboutSuffix));
				pref.setSummary(getVersionLabel());
			}
		}

		pref = findPreference("about_device");
		if (pref != null) {
			pref.setSummary(XDevice.getInstance().getDeviceId());
		}

		// getListSummary returns null for a missing preference, so the summary is set only when a
		// matching entry is found.
		pref = findPreference("img_download");
		CharSequence ch = getListSummary(pref);
		if (ch != null) {
			pref.setSummary(ch);
		}
		
		pref = findPreference("font_size");
		 ch = getListSummary(pref);
		if (ch != null) {
			pref.setSummary(ch);
		}

	}

	/**
	 * Lets outside callers route a key to impl; requires onCreate to have created impl.
	 */
	public final void forwardToImpl(String key) {
		impl.handle(key);
	}

	ShareManager shareManager = null;

	/**
	 * Set by onCreate on x_relogin and by openLaunchTarget, cleared by relaunch, and read in
	 * finish.
	 */
	boolean relogin = false;
	String loginRedirectUrl = null;

	public final void openLaunchTarget() {

		// Set before the token check, so finish broadcasts the config update even when no user
		// token is present.
		relogin = true;

		String userToken = XPSService.getInstance().getConfig().getUserToken();
		if (userToken != null && userToken.length() > 0) {

			// With a user token, a stored x_target intent is passed to AppLinkLauncher. Without
			// it, the configured login redirect channel is opened when one exists.
			if (getIntent().hasExtra("x_target")) {
				Intent stored = (Intent) getIntent().getExtras().get("x_target");

				AppLinkLauncher.launch(this, stored);
			} else {
				if (this.loginRedirectUrl != null) {
					XPSChannel chl = new XPSChannel();
					chl.uiType = 8;
					chl.link = loginRedirectUrl;
					new XPSDataIntent(this, chl).start(this, 1);
				}
			}
		}
	}


}
