/*
 * Shows a window of another list adapter by adding start to every position before passing item, id
 * and view calls through to it.
 */
package com.lorrazo.xlib.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 显示另一个Adapter中从start开始的count行
 */
public class XSubAdapter extends BaseAdapter {
	final ListAdapter	adapter;
	final int			start;
	final int			count;

	public XSubAdapter(ListAdapter adapter, int start, int count) {
		this.adapter = adapter;
		this.start = start;
		// Clamped once here against the wrapped adapter's size: 14 rows, start 12 and count 6 give
		// 2, and a start past the end gives 0. Later size changes in the wrapped adapter aren't
		// seen.
		this.count = Math.max(0, Math.min(count, adapter.getCount() - start));
	}

	/**
	 * @return 在整个列表中的行
	 */
	public int getItemPosition(int position) {
		// Maps a row of this window back to the wrapped adapter: row 1 with start 12 is row 13.
		return start + position;
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return adapter.getItem(start + position);
	}

	public long getItemId(int position) {
		return adapter.getItemId(start + position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(start + position, convertView, parent);
	}
}
