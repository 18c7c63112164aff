/*
 * Wraps a screen's navigation bar view. Each direct child except the title and the progress view
 * sends its clicks to one handler. The handler offers each click to an optional listener first and
 * finishes the activity on the back button when the listener declines or is absent. The title,
 * right button, back enabling and update indicator are set through views found by id under the
 * root.
 */
package com.lorrazo.xps.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrazo.xps.R;

/**
 * 导航栏：返回按钮、标题、更新指示和右按钮，以及布局中放在栏里的其它按钮
 */
public class BaseNavBar implements View.OnClickListener {
	public interface OnButtonClickListener {
		/**
		 * @return false: 执行默认处理，返回按钮关闭界面
		 */
		boolean onClick(View navbar, View btn, int id);
	}

	final Activity			activity;
	final View				root;
	final TextView			title;
	final TextView			right;
	OnButtonClickListener	listener;

	public BaseNavBar(View root, Activity activity) {
		this.activity = activity;
		this.root = root;
		this.title = (TextView) root.findViewById(R.id.nav_title);
		this.right = (TextView) root.findViewById(R.id.nav_right);
		// The root must be a ViewGroup, and only its direct children get the click handler, not
		// nested views.
		final ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			final View v = group.getChildAt(i);
			if (v != title && v.getId() != R.id.nav_progress) {
				v.setOnClickListener(this);
			}
		}
	}

	public void onClick(View v) {
		// A listener that returns true stops the default; for buttons other than back there is no
		// default, so nothing else happens.
		if ((listener == null || !listener.onClick(root, v, v.getId())) && v.getId() == R.id.back) {
			activity.finish();
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * @param icon 标题前的图标，0为没有
	 */
	public void setTitle(String text, int icon) {
		setTitle(text);
		title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

	/**
	 * @param text 按钮的文字，null时保留布局中的文字
	 * @param background 按钮的背景，0为默认
	 */
	public void setRightButton(String text, int background) {
		if (text != null) {
			right.setText(text);
		}
		if (background != 0) {
			right.setBackgroundResource(background);
		}
		// The button is shown even when both arguments leave it as in the layout.
		right.setVisibility(View.VISIBLE);
	}

	public void setBackEnabled(boolean enabled) {
		root.findViewById(R.id.back).setEnabled(enabled);
	}

	public void setUpdateIndicator(boolean on) {
		root.findViewById(R.id.nav_progress).setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public void setListener(OnButtonClickListener listener) {
		setOnButtonClickListener(listener);
	}
}
