/*
 * Screens built on this class take their data from the service, using the intent's x_type and
 * x_guid extras, and pass the navigation bar, statistics, close broadcast and dialogs to a
 * SettingsImpl created in onCreate. If the service is not opened, onCreate starts Launch and
 * finishes before mImpl is set, so each later hook checks mImpl for null. finish clears mImpl
 * after onFinish, so getNavBar returns null once the screen has closed. openData loads the data
 * with this screen as listener, and dataDidFinish hides the update indicator.
 */
package com.lorrazo.xps.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.lorrazo.info.XPSData;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.data.XDataListener;
import com.lorrazo.xps.activity.Launch;

/**
 * 界面基类，数据来自打开界面的XPSDataIntent；服务没有打开时回到Launch
 */
public class BaseActivity extends Activity implements XDataListener, ImplProvider {
	protected SettingsImpl	mImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no opened service there is no data to show, and returning here leaves mImpl null.
		if (!XPSService.getInstance().isOpened()) {
			startActivity(new Intent(this, Launch.class));
			finish();
			return;
		}
		mImpl = new SettingsImpl(this, getData());
		mImpl.init();
	}

	public SettingsImpl getImpl() {
		return mImpl;
	}

	public boolean onPrepareNavBar() {
		return false;
	}

	public XPSData getData() {
		// x_type is 0 when the extra is missing; openData and SettingsImpl both handle a null
		// result.
		return XPSService.getInstance().getData(getIntent().getIntExtra("x_type", 0), getIntent().getStringExtra("x_guid"));
	}

	public void showNavbar() {
		mImpl.initNavBar();
	}

	/**
	 * @return 界面关闭后为null
	 */
	public BaseNavBar getNavBar() {
		return mImpl != null ? mImpl.getNavBar() : null;
	}

	public void setUpdateIndicator(boolean on) {
		if (getNavBar() != null) {
			getNavBar().setUpdateIndicator(on);
		}
	}

	/**
	 * 加载界面的数据，结束后调用dataDidFinish
	 */
	public void openData() {
		final XPSData data = getData();
		if (data != null) {
			data.open(0, this);
		}
	}

	public void dataDidFinish(int code) {
		setUpdateIndicator(false);
	}

	@Override
	protected void onPause() {
		if (mImpl != null) {
			mImpl.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mImpl != null) {
			mImpl.onResume();
		}
		super.onResume();
	}

	@Override
	public void finish() {
		if (mImpl != null) {
			mImpl.onFinish();
			// Cleared so that callbacks arriving after finish skip the SettingsImpl and onFinish
			// runs only once.
			mImpl = null;
		}
		super.finish();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (mImpl != null) {
			mImpl.onStartActivity(intent);
		}
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = mImpl != null ? mImpl.createDialog(id) : null;
		return dialog != null ? dialog : super.onCreateDialog(id);
	}
}
