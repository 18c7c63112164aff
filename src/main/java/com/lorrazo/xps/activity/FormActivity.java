/*
 * Builds a form screen from an XPSForm, with one text box per field, labelled by the field's label
 * and tagged with its name. On submit every box must be non-empty. The values are then posted to
 * the form's action on a worker thread, and the answer is handed back to the UI thread in
 * submitted. A JSON answer without an error closes the screen with RESULT_OK, and the returned
 * token is stored when this form is the configured login form.
 */
package com.lorrazo.xps.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrazo.info.XPSForm;
import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.dataservice.XDataService;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xps.R;
import com.lorrazo.xps.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 表单：每个字段一个输入框，提交到表单的地址；登录表单的应答是用户的令牌
 */
public class FormActivity extends BaseActivity implements View.OnClickListener {
	XPSForm							form;
	final ArrayList<EditText>		inputs	= new ArrayList<EditText>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view setup when the base class left mImpl null.
		if (mImpl == null) {
			return;
		}
		setContentView(R.layout.form);
		showNavbar();
		form = (XPSForm) getData();
		final ViewGroup box = (ViewGroup) findViewById(R.id.fields);
		for (int i = 0; i < form.fields.length(); i++) {
			final JSONObject field = form.fields.optJSONObject(i);
			final EditText input = new EditText(this);
			input.setHint(field.optString("label"));
			// The tag carries the field name, which becomes the key of the posted value.
			input.setTag(field.optString("name"));
			// Fields marked password get masked text input; all others keep the default input
			// type.
			if (field.optBoolean("password")) {
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			box.addView(input);
			inputs.add(input);
		}
		findViewById(R.id.submit).setOnClickListener(this);
	}

	public void onClick(View v) {
		final HashMap<String, String> values = new HashMap<String, String>();
		for (EditText input : inputs) {
			final String value = input.getText().toString().trim();
			// Stops at the first box that is empty after trimming, so nothing is posted and only
			// that field is reported.
			if (value.length() == 0) {
				Toast.makeText(this, getString(R.string.formFieldEmpty, input.getHint()), Toast.LENGTH_SHORT).show();
				return;
			}
			// Fields that share a name collapse into one entry, and the later box's value wins.
			values.put((String) input.getTag(), value);
		}
		setUpdateIndicator(true);
		new Thread(new Runnable() {
			public void run() {
				Object answer;
				try {
					// An XException is passed on as the answer itself, so submitted receives
					// either the server's answer or the exception.
					answer = XDataService.getInstance().post(form.action, values);
				} catch (XException e) {
					answer = e;
				}
				final Object result = answer;
				// submitted updates views and shows toasts, so it is posted back to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						submitted(result);
					}
				});
			}
		}).start();
	}

	/**
	 * @param answer 服务器的应答，或XException
	 */
	void submitted(Object answer) {
		setUpdateIndicator(false);
		// A JSON answer counts as an error only when it has an error key. Any other answer is
		// turned into text and shown; an XException, for example, prints as code: message.
		final String error = answer instanceof JSONObject ? ((JSONObject) answer).optString("error", null) : String.valueOf(answer);
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return;
		}
		final XPSConfig config = XPSService.getInstance().getConfig();
		// The login form is recognised by comparing the configured login form with form_ followed
		// by this form's guid.
		if (config.getLoginForm().equals("form_" + form.getGuid())) {
			config.setUserToken(((JSONObject) answer).optString("token"));
		} else {
			Toast.makeText(this, R.string.formSent, Toast.LENGTH_SHORT).show();
		}
		// RESULT_OK is set both after a login and after an ordinary send.
		setResult(RESULT_OK);
		finish();
	}
}
