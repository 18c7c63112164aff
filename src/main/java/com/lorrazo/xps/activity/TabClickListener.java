/*
 * Switches the reader between tabs and reloads its data when the selected tab changes.
 */
package com.lorrazo.xps.activity;

import android.view.View;

import com.lorrazo.xps.ViewIds;

final class TabClickListener implements View.OnClickListener {
	TabClickListener(final WeiboReader reader) {
		this.reader = reader;
	}

	final WeiboReader	reader;

	public final void onClick(final View v) {
		if (ViewIds.weiboTabFirst == v.getId() || ViewIds.weiboTabSecond == v.getId()) {
			reader.setButtonState(v.getId());
		}

		// A click on the tab that is already selected changes nothing. A new tab turns on the
		// update indicator, clears a data flag and calls open on the reader's data.
		if (reader.selectedTabId != v.getId()) {
			reader.selectedTabId = v.getId();
			reader.setUpdateIndicator(true);

			reader.weiboData.setDataFlag(2, false);

			reader.weiboData.open(0, reader);
		}
	}
}
