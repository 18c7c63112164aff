package com.lorrazo.xps.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.lorrazo.info.XPSChannel;
import com.lorrazo.xlib.ui.adapter.XSubAdapter;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	ItemClickListener(final WP7Activity activity) {
		this.activity = activity;
	}

	final WP7Activity	activity;

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Adapter adapter = parent.getAdapter();
		int itemIndex;
		if (adapter instanceof XSubAdapter) {
			final int pos = ((XSubAdapter) adapter).getItemPosition(position);
			itemIndex = activity.itemList.getItemIndex(pos);
		} else {
			itemIndex = activity.itemList.getItemIndex(position);
		}

		final XPSDataIntent intent = new XPSDataIntent(activity, (XPSChannel) activity.getData(), itemIndex);
		intent.start(activity);
	}
};
