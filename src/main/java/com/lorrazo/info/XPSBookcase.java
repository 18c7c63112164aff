/*
 * A channel that finds its configured definition by area. It loads either the downloaded books
 * from the database or a JSON list from its link or the configured search URL, with an optional
 * keyword.
 */
package com.lorrazo.info;

import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.dataservice.XDataService;
import com.lorrazo.xlib.util.XException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 书架。sourceType 11: 已下载的图书；其它从服务器加载，可带搜索关键字
 */
public class XPSBookcase extends XPSChannel {
	String	keyword;

	/**
	 * 取配置中这个区域的书架
	 * @return 是否找到
	 */
	public boolean loadByArea(int area) {
		final XPSBookcase found = find(XPSService.getInstance().getRootChannel(), area);
		if (found != null) {
			// Copies the found bookcase's JSON, so its fields and items replace this one's.
			read(found.json);
		}
		return found != null;
	}

	static XPSBookcase find(XPSChannel channel, int area) {
		// Depth first in item order: an item is checked before its children.
		for (XPSData d : channel.items) {
			if (d instanceof XPSBookcase && ((XPSBookcase) d).area == area) {
				return (XPSBookcase) d;
			}
			final XPSBookcase found = d instanceof XPSChannel ? find((XPSChannel) d, area) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public void setSearchKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	protected void load() throws XException {
		if (11 == sourceType) {
			items.clear();
			items.addAll(XPSBook.loadDownloaded());
			return;
		}
		String url = link != null ? link : XPSService.getInstance().getConfig().getStrConfig("searchUrl");
		if (keyword != null) {
			try {
				// With "list?c=1" the keyword joins as "&keyword=…", otherwise as "?keyword=…"; a
				// '?' at index 0 is treated as absent.
				url += (url.indexOf('?') > 0 ? "&" : "?") + "keyword=" + URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		readItems(XDataService.getInstance().loadJson(url));
	}
}
