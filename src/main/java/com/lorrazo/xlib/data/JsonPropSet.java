/*
 * A UI parameter set read from a JSON object through XUiSkin.
 */
package com.lorrazo.xlib.data;

import com.lorrazo.xlib.ui.XUiSkin;

import org.json.JSONObject;

/**
 * 数据的界面参数
 */
public class JsonPropSet extends XUiSkin {
	public JsonPropSet(JSONObject attrs) {
		super(attrs);
	}
}
