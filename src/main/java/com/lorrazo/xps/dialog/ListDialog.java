/*
 * Shows the given list in a dialog with one text row per item. A tap closes the dialog and then
 * passes the dialog id, the row and the item at that position of the same list to the
 * SelectionListener. notifyDataSetChanged at each start makes the rows show the items' current
 * content.
 */
package com.lorrazo.xps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrazo.xps.base.SelectionListener;

import java.util.List;

/**
 * 列表选择对话框，选中时调用onSelected(dialogId, position, item)
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
	final List<?>				items;
	final ArrayAdapter<Object>	adapter;
	SelectionListener			listener;
	/**
	 * Stays 0 until setDialogId is called.
	 */
	int							dialogId;

	@SuppressWarnings("unchecked")
	public ListDialog(Context context, String title, List<?> items) {
		super(context);
		this.items = items;
		setTitle(title);
		adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1, (List<Object>) items);
		final ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void setDialogId(int id) {
		this.dialogId = id;
	}

	/**
	 * 每次显示时列出当前的内容
	 */
	@Override
	protected void onStart() {
		super.onStart();
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the listener runs.
		dismiss();
		if (listener != null) {
			listener.onSelected(dialogId, position, items.get(position));
		}
	}
}
