/*
 * Lists the share targets named in the "share" config value as string resource ids, and hands out
 * a ShareTarget for an enabled id.
 */
package com.lorrazo.share;

import android.content.Context;

import com.lorrazo.lib.XPSService;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置（"share"）中启用的分享目标，以标题的字符串资源为标识
 */
public class ShareManager {
	final ArrayList<Integer>	targetIds	= new ArrayList<Integer>();

	public void init(Context context) {
		final String names = XPSService.getInstance().getConfig().getStrConfig("share");
		// Names are comma-separated and trimmed, so "a, b" looks up "share_a" and "share_b".
		for (String name : names != null ? names.split(",") : new String[0]) {
			final int id = context.getResources().getIdentifier("share_" + name.trim(), "string", context.getPackageName());
			// An id of 0 means no such resource, and the name is skipped.
			if (id != 0) {
				targetIds.add(id);
			}
		}
	}

	public boolean hasTargets() {
		return !targetIds.isEmpty();
	}

	public List<Integer> getTargetIds() {
		return targetIds;
	}

	public ShareTarget getTarget(Context context, int id) {
		return targetIds.contains(id) ? new ShareTarget(context.getSharedPreferences("share", Context.MODE_PRIVATE), id) : null;
	}
}
