package com.lorrazo.xps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as the device: starts the launcher activity, follows the
 * activities it starts and prints each screen's title and visible texts. Not a test (Surefire's
 * default includes skip it): run with mvn -q test -Dtest=StartApp, with the stubs/ server running.
 * -Dtaps=A,B,... taps, in turn, the visible text A, then B ...; "type:X" types X into the next
 * empty input, and "link:U" follows the link U in the web page, as the web view would. A screen that
 * closes shows the one under it again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// With no taps property, split still gives one entry, an empty tap.
		final String[] taps = System.getProperty("taps", "").split(",");
		int tap = 0;
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final ArrayDeque<Activity> screens = new ArrayDeque<Activity>();
		// Each pass does one thing: start the pending activity, drop a closed screen, or make the
		// next tap. The screen then on top is settled before the next pass.
		while (true) {
			if (intent != null) {
				screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get());
			} else if (screens.size() > 1 && screens.peek().isFinishing()) {
				// A closed screen is dropped only while another lies under it, so peek() never
				// meets an empty stack.
				screens.pop();
			} else if (tap < taps.length && !screens.peek().isFinishing()) {
				final View root = screens.peek().getWindow().getDecorView();
				System.out.println("-- tap " + taps[tap]);
				if (taps[tap].startsWith("link:")) {
					final WebView web = (WebView) root.findViewById(R.id.webview);
					// The five-character "link:" prefix is cut off, and the URL goes to the page's
					// own client, as a tap on the link would.
					shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, taps[tap].substring(5));
				} else {
					final View view = find(root, taps[tap]);
					// substring(5) cuts the five-character "type:" prefix from the text to type.
					if (view instanceof EditText) {
						((EditText) view).setText(taps[tap].substring(5));
					} else if (view != null && view.getParent() instanceof AdapterView) {
						// A list row is clicked through its AdapterView, so the list's item
						// listener runs with the row's position.
						final AdapterView<?> list = (AdapterView<?>) view.getParent();
						list.performItemClick(view, list.getPositionForView(view), 0);
					} else if (view != null) {
						view.performClick();
					}
				}
				tap++;
			} else {
				// Reached when the taps run out, or when the only screen left is closing.
				break;
			}
			// After a pop, the screen under it is settled again, so it prints and anything it
			// started is followed.
			intent = settle(screens.peek());
		}
	}

	/** lets the screen load, prints it and gives the next activity that it started */
	static Intent settle(Activity activity) throws InterruptedException {
		// Twenty rounds of idling, 100 ms apart, give background work about 2 s to post to the
		// main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		if (!activity.isFinishing()) {
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
		}
		// Toasts are reported once and then cleared, so the next settle shows only new ones.
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		final Intent next = shadowOf(activity).getNextStartedActivity();
		// An intent with no component names no class to build here, so it is only printed and not
		// followed.
		if (next != null && next.getComponent() == null) {
			System.out.println("-> " + next);
			return null;
		}
		return next;
	}

	/** the visible view with that text, or for "type:", the next empty input */
	static View find(View view, String text) {
		// A hidden view, or one outside the screen, is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// A "type:" tap takes the first empty EditText, depth first. Any other tap needs the whole
		// text to match exactly.
		if (view instanceof TextView && (text.startsWith("type:") ? view instanceof EditText && ((TextView) view).getText().length() == 0
				: text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Prints the text of every visible non-empty TextView under view, depth first, one per line.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
