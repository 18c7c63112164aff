/*
 * A form item, data type 4, that reads its fields array and its action address, both null when
 * absent.
 */
package com.lorrazo.info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表单：字段（name, label, password）和提交地址
 */
public class XPSForm extends XPSData {
	public JSONArray	fields;
	public String		action;

	@Override
	public int getDataTypeId() {
		return 4;
	}

	@Override
	protected void read(JSONObject o) {
		super.read(o);
		fields = o.optJSONArray("fields");
		action = o.optString("action", null);
	}
}
