/*
 * Handles the settings nav bar's right button. When the config lists more than one group, the
 * button shows the current group and opens a list dialog of all groups. Picking a different group
 * stores it and relaunches SettingActivity.
 */
package com.lorrazo.xps.activity;

import android.view.View;

import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xps.R;
import com.lorrazo.xps.base.BaseNavBar;
import com.lorrazo.xps.base.SelectionListener;
import com.lorrazo.xps.dialog.ListDialog;

import java.util.List;

/**
 * 设置的导航栏：返回关闭；配置有多个组时右按钮选组，选了另一个组后重新启动
 */
final class GroupSelectListener implements BaseNavBar.OnButtonClickListener, SelectionListener {
	final SettingActivity	activity;
	final List<String>		groups;

	GroupSelectListener(SettingActivity activity) {
		this.activity = activity;
		final XPSConfig config = XPSService.getInstance().getConfig();
		this.groups = config.getGroups();
		if (groups.size() > 1) {
			// With one group or none, the right button isn't set up here.
			activity.getImpl().getNavBar().setRightButton(config.getGroup(), 0);
		}
	}

	public boolean onClick(View navbar, View btn, int id) {
		// Returning true marks the click as handled; every other button returns false to the nav
		// bar.
		if (R.id.nav_right == id) {
			final ListDialog dialog = new ListDialog(activity, activity.getString(R.string.groupTitle), groups);
			dialog.setSelectionListener(this);
			dialog.show();
			return true;
		}
		return false;
	}

	public void onSelected(int which, int position, Object data) {
		final XPSConfig config = XPSService.getInstance().getConfig();
		// Choosing the group already in use does nothing, so no relaunch happens.
		if (!data.equals(config.getGroup())) {
			config.setGroup((String) data);
			SettingActivity.relaunch(activity);
		}
	}
}
