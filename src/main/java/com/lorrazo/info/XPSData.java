/*
 * Base of all data items. It holds the title, guid, parent guid, icon and source JSON, builds the
 * subclass named by a JSON "type", and loads content in the background. fromJson sets the parent,
 * reads the fields and registers the item with XPSService; open runs load on a new thread and
 * reports back on the main thread.
 */
package com.lorrazo.info;

import android.os.Handler;
import android.os.Looper;

import com.lorrazo.lib.XPSService;
import com.lorrazo.lib.XPSStat;
import com.lorrazo.xlib.data.IXData;
import com.lorrazo.xlib.data.XDataListener;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xlib.util.XLog;

import org.json.JSONObject;

/**
 * 数据基类。类型：1 频道, 2 文章, 3 图书, 4 表单, 5 媒体
 */
public abstract class XPSData implements IXData {
	/**
	 * Numbers the default guids "x1", "x2" and so on, counting from the start of the process.
	 */
	static int		sequence	= 0;

	public String	title;
	String			guid;
	String			parentGuid;
	String			icon;
	JSONObject		json;
	/** 标识位，2: 已加载 */
	int				dataFlag	= 0;

	protected XPSData() {
		guid = "x" + (++sequence);
	}

	/**
	 * 按"type"建立数据，并记入已知数据
	 */
	public static XPSData fromJson(JSONObject o, String parentGuid) {
		XPSData d;
		switch (o.optInt("type")) {
		case 2:
			d = new XPSArticle();
			break;
		case 3:
			d = new XPSBook();
			break;
		case 4:
			d = new XPSForm();
			break;
		case 5:
			d = new XPSMedia();
			break;
		default:
			// Any other type, including none, gives a bookcase when "area" is present and a
			// channel otherwise.
			d = o.has("area") ? new XPSBookcase() : new XPSChannel();
		}
		d.parentGuid = parentGuid;
		// read runs before addData, so the registry key uses the guid from the JSON.
		d.read(o);
		XPSService.getInstance().addData(d);
		return d;
	}

	protected void read(JSONObject o) {
		json = o;
		// A missing key keeps the current value.
		title = o.optString("title", title);
		guid = o.optString("guid", guid);
		icon = o.optString("icon", icon);
	}

	public abstract int getDataTypeId();

	public String getDataType() {
		return getClass().getSimpleName();
	}

	public String getTitle() {
		return title;
	}

	public String getGuid() {
		return guid;
	}

	public String getDataId() {
		return guid;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setDataFlag(int flag, boolean on) {
		// Sets or clears bits: with dataFlag 2, setDataFlag(2, false) leaves 0.
		dataFlag = on ? (dataFlag | flag) : (dataFlag & ~flag);
	}

	/**
	 * 加载数据的内容
	 */
	protected void load() throws XException {
	}

	/**
	 * 在后台加载数据，已加载（标识2）时不再加载，失败计入错误统计；结束后在UI线程中回调listener
	 */
	public void open(final int flag, final XDataListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Bit 2 in either dataFlag or flag skips loading and reports code 0.
		if (((dataFlag | flag) & 2) != 0) {
			main.post(new Finish(listener, 0));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				try {
					load();
					// Only a load that returns normally marks the item as loaded, so a failed load
					// is retried the next time.
					setDataFlag(2, true);
				} catch (XException e) {
					XLog.getLog().error("open " + title, e);
					XPSStat.onError(e);
					code = e.Code;
				}
				main.post(new Finish(listener, code));
			}
		}).start();
	}

	static final class Finish implements Runnable {
		final XDataListener	listener;
		final int			code;

		Finish(XDataListener listener, int code) {
			this.listener = listener;
			this.code = code;
		}

		public void run() {
			if (listener != null) {
				listener.dataDidFinish(code);
			}
		}
	}
}
