/*
 * A container item, data type 1, whose items come inline from its JSON or from its link as JSON.
 * Items are built through fromJson with this channel as their parent.
 */
package com.lorrazo.info;

import com.lorrazo.xlib.data.JsonPropSet;
import com.lorrazo.xlib.dataservice.XDataService;
import com.lorrazo.xlib.util.XException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道。uiType: 1 列表, 6 微博, 8 网页, 9 设置
 */
public class XPSChannel extends XPSData {
	public int						uiType;
	public String					link;
	public int						sourceType;
	public int						area;
	public JsonPropSet				uiParams;
	public final ArrayList<XPSData>	items	= new ArrayList<XPSData>();

	@Override
	public int getDataTypeId() {
		return 1;
	}

	@Override
	protected void read(JSONObject o) {
		super.read(o);
		uiType = o.optInt("uiType", 1);
		link = o.optString("link", null);
		sourceType = o.optInt("sourceType");
		area = o.optInt("area");
		final JSONObject p = o.optJSONObject("uiParams");
		// uiParams is never null; a missing object gives an empty set.
		uiParams = new JsonPropSet(p != null ? p : new JSONObject());
		if (o.has("items")) {
			readItems(o.optJSONArray("items"));
			// Inline items count as loaded only when there is no link; with a link, open still
			// fetches.
			setDataFlag(2, link == null);
		}
	}

	@Override
	protected void load() throws XException {
		if (link != null) {
			readItems(XDataService.getInstance().loadJson(link));
		}
	}

	/**
	 * @param json 数据项的数组，或有"items"数组的对象
	 */
	void readItems(Object json) {
		// Takes either a bare array or an object holding "items"; with neither, the list is left
		// empty.
		final JSONArray a = json instanceof JSONArray ? (JSONArray) json : ((JSONObject) json).optJSONArray("items");
		items.clear();
		for (int i = 0; a != null && i < a.length(); i++) {
			items.add(fromJson(a.optJSONObject(i), guid));
		}
	}
}
