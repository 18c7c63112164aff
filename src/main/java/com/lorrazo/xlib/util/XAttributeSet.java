/*
 * Base for attribute sets that read named values from one JSON object, which subclasses can reach
 * directly.
 */
package com.lorrazo.xlib.util;

import org.json.JSONObject;

/**
 * 属性集，属性保存在JSON对象中
 */
public class XAttributeSet {
	protected final JSONObject	attrs;

	public XAttributeSet(JSONObject attrs) {
		this.attrs = attrs;
	}

	/**
	 * @return 属性值，没有时为null
	 */
	public String getString(String name) {
		// has is checked first so that a missing key gives null rather than optString's default.
		return attrs.has(name) ? attrs.optString(name) : null;
	}
}
