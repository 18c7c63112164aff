/*
 * Holds the application-wide state: the context, the configuration, the root and setting channels,
 * the configured forms and a registry of data items keyed by type and guid. open must succeed
 * before the getters return anything useful. It reads assets/config.json, opens the data service,
 * then builds the channel trees and forms from the JSON.
 */
package com.lorrazo.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.info.XPSForm;
import com.lorrazo.xlib.dataservice.XDataService;
import com.lorrazo.xlib.dataservice.XStore;
import com.lorrazo.xlib.ui.Res;
import com.lorrazo.xlib.util.XLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用服务：配置、数据服务和已知的数据
 */
public final class XPSService {
	static final XPSService			instance	= new XPSService();

	Context							context;
	XPSConfig						config;
	XPSChannel						rootChannel;
	XPSChannel						settingChannel;
	final HashMap<String, XPSData>	known		= new HashMap<String, XPSData>();
	final HashMap<String, XPSForm>	forms		= new HashMap<String, XPSForm>();

	public static XPSService getInstance() {
		return instance;
	}

	/**
	 * 读取assets/config.json，打开数据服务和数据库
	 * @return 是否成功
	 */
	public boolean open(Context ctx) {
		try {
			final InputStream in = ctx.getAssets().open("config.json");
			final ByteArrayOutputStream buf = new ByteArrayOutputStream();
			XStore.copy(in, buf);
			in.close();
			final JSONObject json = new JSONObject(buf.toString("UTF-8"));

			context = ctx.getApplicationContext();
			config = new XPSConfig(context, json);
			// The data service is opened before any item is built, since building a book with a
			// URL resolves it through that service's configuration.
			XDataService.getInstance().open(context, config);
			// Both maps are cleared so that items from an earlier open are dropped before
			// rebuilding.
			known.clear();
			forms.clear();
			rootChannel = (XPSChannel) XPSData.fromJson(json.getJSONObject("root"), null);
			settingChannel = (XPSChannel) XPSData.fromJson(json.getJSONObject("setting"), null);
			final JSONArray a = json.optJSONArray("forms");
			for (int i = 0; a != null && i < a.length(); i++) {
				// fromJson also registers each form in the data registry.
				final XPSForm form = (XPSForm) XPSData.fromJson(a.getJSONObject(i), null);
				forms.put(form.getGuid(), form);
			}
			return true;
		} catch (Exception e) {
			XLog.getLog().error("XPSService.open", e);
			// Any failure clears config, so isOpened reports false.
			config = null;
			return false;
		}
	}

	public boolean isOpened() {
		return config != null;
	}

	public Context getContext() {
		return context;
	}

	public XPSConfig getConfig() {
		return config;
	}

	public XPSChannel getRootChannel() {
		return rootChannel;
	}

	public XPSChannel getSettingChannel() {
		return settingChannel;
	}

	public XPSForm getForm(String id) {
		return forms.get(id);
	}

	/**
	 * 记下一个数据，此后可按类型和标识取得
	 */
	public void addData(XPSData data) {
		// The key is the type id, a colon and the guid, e.g. "3:abc" for a book; the same key
		// replaces the earlier item.
		known.put(data.getDataTypeId() + ":" + data.getGuid(), data);
	}

	public XPSData getData(int type, String guid) {
		return known.get(type + ":" + guid);
	}

	/**
	 * 注销：去掉用户令牌
	 * @param notify 是否广播配置改变
	 */
	public void userLogout(boolean notify) {
		// A null token removes the stored value, so getUserToken then returns null.
		config.setUserToken(null);
		if (notify) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Res.ACTION_CONFIG_UPDATED));
		}
	}
}
