/*
 * Keeps the header's page-number text in step with a ViewPager. Only page selection is handled,
 * and the zero-based position becomes a one-based label.
 */
package com.lorrazo.xps.activity;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.TextView;

import com.lorrazo.xps.ViewIds;

final class PageNumberListener implements OnPageChangeListener {

	PageNumberListener(final WP7Activity activity) {
		this.activity = activity;
	}

	final WP7Activity	activity;

	public final void onPageScrollStateChanged(final int state) {
	}

	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	public final void onPageSelected(final int position) {
		final TextView txtCur = (TextView) activity.headerView.findViewById(ViewIds.pageIndex);
		// Headers without a page-index view are skipped; position 0 shows "1", position 4 shows
		// "5".
		if (txtCur != null) {
			txtCur.setText(String.valueOf(position + 1));
		}
	}
}
