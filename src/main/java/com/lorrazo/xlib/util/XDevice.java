/*
 * Gives the app a device id that is a random UUID, created on the first call and kept in shared
 * preferences so that later calls return the same value.
 */
package com.lorrazo.xlib.util;

import android.content.SharedPreferences;

import com.lorrazo.xlib.dataservice.XDataService;

import java.util.UUID;

/**
 * 设备信息：设备标识在第一次使用时生成并保存
 */
public final class XDevice {
	static final XDevice	instance	= new XDevice();

	public static XDevice getInstance() {
		return instance;
	}

	public String getDeviceId() {
		// The context comes from XDataService, so that service must already hold one when this
		// runs.
		final SharedPreferences prefs = XDataService.getInstance().getContext().getSharedPreferences("xdevice", 0);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString("id", id).commit();
		}
		return id;
	}
}
