/*
 * Checks FormActivity along the path a user takes: the today page's form button starts the form
 * for a result, and formFromWeb() starts that intent. submit() fills fields in order, clears
 * toasts, clicks submit and waits until the form closes or a toast appears.
 */
package com.lorrazo.xps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xps.Fixture;
import com.lorrazo.xps.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest extends Fixture {
	/**
	 * In the test below, the same button gives the form with guid 1 before sign-in and the form
	 * with guid 2 after it.
	 */
	FormActivity formFromWeb() throws Exception {
		final WebActivity web = (WebActivity) open(XPSService.getInstance().getData(1, "today"));
		web.findViewById(R.id.btnForm).performClick();
		final Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;
		return start(FormActivity.class, intent);
	}

	void submit(FormActivity form, String... values) throws Exception {
		final ViewGroup fields = (ViewGroup) form.findViewById(R.id.fields);
		// Values go into child fields by position, so values[i] must follow the form's field
		// order; fields past the given values are left untouched.
		for (int i = 0; i < values.length; i++) {
			((EditText) fields.getChildAt(i)).setText(values[i]);
		}
		// Cleared so that a toast from an earlier submit can't end the wait.
		ShadowToast.reset();
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> form.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void loginFormSignsInAndOtherFormsArePosted() throws Exception {
		final XPSConfig config = XPSService.getInstance().getConfig();
		FormActivity form = formFromWeb();
		assertEquals("1", form.form.getGuid());
		// An empty password is reported by field name. A wrong password gets the server's message,
		// and the token stays null until the right one is given.
		submit(form, "reader", "");
		assertEquals("Please fill in Password", ShadowToast.getTextOfLatestToast());
		submit(form, "reader", "wrong");
		assertEquals("Wrong user or password", ShadowToast.getTextOfLatestToast());
		assertNull(config.getUserToken());
		submit(form, "reader", "secret");
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(36, config.getUserToken().length());

		form = formFromWeb();
		assertEquals("2", form.form.getGuid());
		submit(form, "Nice app");
		assertTrue(form.isFinishing());
		// Non-login forms are posted, and posts.txt in the folder records each post as its path
		// followed by its fields.
		assertTrue(new String(Files.readAllBytes(new File(folder(), "posts.txt").toPath())).contains("/form/feedback {message=Nice app}"));
	}
}
