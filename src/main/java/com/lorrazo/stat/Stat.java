/*
 * A process-wide recorder whose counters and queues live in SharedPreferences as integers, longs
 * and JSON array strings. Data visits are kept in memory by key between beginData and endData.
 * They are then collected in finished until endAllData appends them to the stored "queue".
 */
package com.lorrazo.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地统计：启动次数、使用时长、页面访问及时长、错误。
 * 记录保存在SharedPreferences "xstat"中，访问结束后进入上传队列 "queue"。
 */
public class Stat {
	static Stat							stat;
	static long							resumedAt	= 0;

	SharedPreferences					prefs;
	final HashMap<Integer, JSONObject>	visits		= new HashMap<Integer, JSONObject>();
	JSONArray							finished	= new JSONArray();

	public static synchronized Stat getStat(Context context) {
		if (stat == null) {
			stat = new Stat();
			// The preferences come from the application context of whichever context is passed
			// first.
			stat.prefs = context.getApplicationContext().getSharedPreferences("xstat", Context.MODE_PRIVATE);
		}
		return stat;
	}

	public static void onAppBegin(Context context) {
		final SharedPreferences p = getStat(context).prefs;
		p.edit().putInt("launches", p.getInt("launches", 0) + 1).commit();
	}

	public static void onResume(Context context) {
		resumedAt = System.currentTimeMillis();
	}

	/**
	 * 累计前台使用时长
	 */
	public static void onPause(Context context) {
		// Only a resume followed by a pause counts: a resume at 1000 and a pause at 4000 add 3000
		// ms, and the reset stops a second pause from counting again.
		if (resumedAt > 0) {
			final SharedPreferences p = getStat(context).prefs;
			p.edit().putLong("usage", p.getLong("usage", 0) + System.currentTimeMillis() - resumedAt).commit();
			resumedAt = 0;
		}
	}

	public static void statError(Context context, int code, String msg) {
		final JSONObject o = new JSONObject();
		try {
			o.put("code", code).put("msg", msg).put("time", System.currentTimeMillis());
		} catch (JSONException e) {
		}
		getStat(context).append("errors", o);
	}

	/**
	 * 开始访问一个数据
	 */
	public synchronized void beginData(int key, String type, String guid, String parentGuid) {
		final JSONObject o = new JSONObject();
		try {
			o.put("type", type).put("guid", guid).put("parent", parentGuid).put("begin", System.currentTimeMillis());
		} catch (JSONException e) {
		}
		// A key that is still open is overwritten, and its start is lost.
		visits.put(key, o);
	}

	/**
	 * 结束访问，记下时长
	 */
	public synchronized void endData(int key) {
		// An unknown or already ended key does nothing.
		final JSONObject o = visits.remove(key);
		if (o != null) {
			try {
				o.put("duration", System.currentTimeMillis() - o.getLong("begin"));
			} catch (JSONException e) {
			}
			finished.put(o);
		}
	}

	/**
	 * 已结束的访问交给上传队列
	 */
	public synchronized void endAllData() {
		for (int i = 0; i < finished.length(); i++) {
			append("queue", finished.opt(i));
		}
		finished = new JSONArray();
	}

	synchronized void append(String name, Object record) {
		try {
			// Reads the stored array, defaulting to "[]", appends the record and writes the array
			// back; a parse error drops the record.
			final JSONArray a = new JSONArray(prefs.getString(name, "[]"));
			prefs.edit().putString(name, a.put(record).toString()).commit();
		} catch (JSONException e) {
		}
	}
}
