/*
 * Shows a channel as two tabs, each tied to one of the channel's first two items, which must
 * themselves be channels. setButtonState marks the chosen tab and points weiboData at that tab's
 * channel. The channel is then opened with this activity as its listener, and dataDidFinish lists
 * its items as lines of text.
 */
package com.lorrazo.xps.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lorrazo.info.XPSArticle;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.xps.R;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.base.BaseActivity;

import java.util.ArrayList;

/**
 * 微博：两个标签，各是微博频道的一个子频道
 */
public class WeiboReader extends BaseActivity {
	XPSChannel	weiboData;
	int			selectedTabId;
	ListView	list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view setup when the base class left mImpl null.
		if (mImpl == null) {
			return;
		}
		setContentView(R.layout.weibo);
		showNavbar();
		list = (ListView) findViewById(R.id.weibo_list);
		final XPSChannel channel = (XPSChannel) getData();
		final TabClickListener listener = new TabClickListener(this);
		// Needs at least two items in the channel; tab i gets the title of item i.
		for (int i = 0; i < 2; i++) {
			final Button tab = (Button) findViewById(0 == i ? ViewIds.weiboTabFirst : ViewIds.weiboTabSecond);
			tab.setText(channel.items.get(i).getTitle());
			tab.setOnClickListener(listener);
		}
		// Must run before weiboData.open below, because it is what sets weiboData.
		setButtonState(ViewIds.weiboTabFirst);
		selectedTabId = ViewIds.weiboTabFirst;
		setUpdateIndicator(true);
		weiboData.open(0, this);
	}

	/**
	 * 选中标签，weiboData为这个标签的频道
	 */
	void setButtonState(int id) {
		findViewById(ViewIds.weiboTabFirst).setSelected(ViewIds.weiboTabFirst == id);
		findViewById(ViewIds.weiboTabSecond).setSelected(ViewIds.weiboTabSecond == id);
		// Casts the item to XPSChannel, so both tab items must be channels.
		weiboData = (XPSChannel) ((XPSChannel) getData()).items.get(ViewIds.weiboTabFirst == id ? 0 : 1);
	}

	@Override
	public void dataDidFinish(int code) {
		super.dataDidFinish(code);
		final ArrayList<String> posts = new ArrayList<String>();
		for (XPSData item : weiboData.items) {
			final String author = item instanceof XPSArticle ? ((XPSArticle) item).author : null;
			// Articles with an author show as author: title; everything else shows only the title.
			posts.add(author != null ? author + ": " + item.getTitle() : item.getTitle());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, posts));
	}
}
