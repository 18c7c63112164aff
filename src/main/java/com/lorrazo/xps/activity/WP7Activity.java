/*
 * Shows a channel's items as pages of PAGE_SIZE titles in a ViewPager. Once the channel data
 * finishes loading, dataDidFinish builds one shared title list. Each pager page wraps its own
 * slice of that list in an XSubAdapter. PageNumberListener is told of page changes, and it is also
 * called once after the adapter is set, so it runs for the first page too.
 */
package com.lorrazo.xps.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.xlib.ui.adapter.XSubAdapter;
import com.lorrazo.xps.R;
import com.lorrazo.xps.base.BaseActivity;

import java.util.ArrayList;

/**
 * 频道的数据项，分页显示，每页PAGE_SIZE项
 */
public class WP7Activity extends BaseActivity {
	static final int	PAGE_SIZE	= 6;

	View				headerView;
	ItemList			itemList;
	ViewPager			pager;

	/**
	 * 数据项的标题列表
	 */
	final class ItemList extends ArrayAdapter<String> {
		ItemList(ArrayList<String> titles) {
			super(WP7Activity.this, android.R.layout.simple_list_item_1, titles);
		}

		/**
		 * @return 这一行在频道中的数据项
		 */
		int getItemIndex(int position) {
			// Rows map one to one to the channel's items, so the position is the item index.
			return position;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view setup when the base class left mImpl null.
		if (mImpl == null) {
			return;
		}
		setContentView(R.layout.wp7);
		showNavbar();
		headerView = findViewById(R.id.header);
		findViewById(R.id.settings).setOnClickListener(new SettingChannelClickListener(this));
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new PageNumberListener(this));
		// The indicator stays on while openData loads; the list itself is built in dataDidFinish.
		setUpdateIndicator(true);
		openData();
	}

	@Override
	public void dataDidFinish(int code) {
		super.dataDidFinish(code);
		final ArrayList<String> titles = new ArrayList<String>();
		for (XPSData item : ((XPSChannel) getData()).items) {
			titles.add(item.getTitle());
		}
		itemList = new ItemList(titles);
		// Rounds up: 14 titles give (14 + 5) / 6 = 3 pages, and no titles give 0.
		final int pages = (titles.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		((TextView) findViewById(R.id.page_count)).setText("/" + pages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ListView list = new ListView(WP7Activity.this);
				// Page 2 starts at row 12, and XSubAdapter clamps the last page, so with 14 titles
				// it shows 2 rows.
				list.setAdapter(new XSubAdapter(itemList, position * PAGE_SIZE, PAGE_SIZE));
				list.setOnItemClickListener(new ItemClickListener(WP7Activity.this));
				// The list is added to the container and also returned as the page key, because
				// isViewFromObject relies on both being the same object.
				container.addView(list);
				return list;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// A new listener is called directly for the current page, so the first page is handled
		// without waiting for a page change.
		new PageNumberListener(this).onPageSelected(pager.getCurrentItem());
	}
}
