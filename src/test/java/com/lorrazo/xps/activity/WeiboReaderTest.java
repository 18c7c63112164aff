/*
 * Drives a WeiboReader opened on the "weibo" data through its two tabs, checking the list and the
 * nav_progress indicator. The first tab starts selected and, once its adapter arrives, shows
 * nothing. Clicking the second tab shows the indicator until its timeline loads. Clicking that tab
 * again leaves the indicator hidden.
 */
package com.lorrazo.xps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lorrazo.info.XPSChannel;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xps.Fixture;
import com.lorrazo.xps.R;
import com.lorrazo.xps.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboReaderTest extends Fixture {
	@Test
	public void tabsShowTheirTimelinesAndReloadOnlyOnChange() throws Exception {
		((XPSChannel) XPSService.getInstance().getData(1, "weibo1")).link = "/weibo/none.json";
		final WeiboReader reader = (WeiboReader) open(XPSService.getInstance().getData(1, "weibo"));
		final View indicator = reader.findViewById(R.id.nav_progress);
		final ListView list = (ListView) reader.findViewById(R.id.weibo_list);
		assertTrue(reader.findViewById(ViewIds.weiboTabFirst).isSelected());
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, indicator.getVisibility());

		reader.findViewById(ViewIds.weiboTabSecond).performClick();
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertTrue(reader.findViewById(ViewIds.weiboTabSecond).isSelected());
		waitFor(() -> indicator.getVisibility() == View.GONE);
		assertEquals("editors: Our picks for the weekend", list.getAdapter().getItem(0));

		reader.findViewById(ViewIds.weiboTabSecond).performClick();
		// A second click on the already selected tab must not start a reload, so the indicator
		// stays hidden.
		assertEquals(View.GONE, indicator.getVisibility());
	}
}
