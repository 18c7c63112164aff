/*
 * Skin attributes read from the wrapped JSON object, adding integer lookup and presence checks to
 * the string lookup of XAttributeSet.
 */
package com.lorrazo.xlib.ui;

import com.lorrazo.xlib.util.XAttributeSet;

import org.json.JSONObject;

/**
 * 界面皮肤属性
 */
public class XUiSkin extends XAttributeSet {
	public XUiSkin(JSONObject attrs) {
		super(attrs);
	}

	/**
	 * @return 整数属性值，没有时为0
	 */
	public int getInt(String name) {
		// Also gives 0 when the value can't be read as a number.
		return attrs.optInt(name, 0);
	}

	public boolean hasAttribute(String name) {
		return attrs.has(name);
	}
}
