/*
 * An article item, data type 2, that reads author and link on top of the base fields, each null
 * when absent.
 */
package com.lorrazo.info;

import org.json.JSONObject;

/**
 * 文章，在网页中显示
 */
public class XPSArticle extends XPSData {
	public String	author;
	public String	link;

	@Override
	public int getDataTypeId() {
		return 2;
	}

	@Override
	protected void read(JSONObject o) {
		super.read(o);
		author = o.optString("author", null);
		link = o.optString("link", null);
	}
}
