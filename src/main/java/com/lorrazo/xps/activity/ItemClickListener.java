/*
 * Handles taps in the channel's item list. It maps the tapped row to an index in the channel's
 * items, then starts the download flow for a book that is not yet downloaded, or opens the item in
 * its own screen.
 */
package com.lorrazo.xps.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.lib.XPSDownloadable;
import com.lorrazo.xlib.ui.adapter.XSubAdapter;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	ItemClickListener(final WP7Activity activity) {
		this.activity = activity;
	}

	final WP7Activity	activity;

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Adapter adapter = parent.getAdapter();
		int itemIndex;
		// With an XSubAdapter the row position is first translated by getItemPosition. Both paths
		// then go through the list's getItemIndex, because row positions and item indexes can
		// differ.
		if (adapter instanceof XSubAdapter) {
			final int pos = ((XSubAdapter) adapter).getItemPosition(position);
			itemIndex = activity.itemList.getItemIndex(pos);
		} else {
			itemIndex = activity.itemList.getItemIndex(position);
		}

		final XPSData item = ((XPSChannel) activity.getData()).items.get(itemIndex);
		if (item instanceof XPSBook && ((XPSBook) item).getDownloadFlag() != XPSDownloadable.FLAG_DOWNLOADED) {
			// 没有下载的图书：如同"download:"链接，下载或打开已下载的
			new UrlSchemeHandler(activity).handleUrl("download:" + ((XPSBook) item).getUrl(), item);
			return;
		}
		// Every other case, including books already downloaded, opens the item by its channel and
		// its index within that channel.
		final XPSDataIntent intent = new XPSDataIntent(activity, (XPSChannel) activity.getData(), itemIndex);
		intent.start(activity);
	}
}
