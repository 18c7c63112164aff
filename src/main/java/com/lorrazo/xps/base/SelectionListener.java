package com.lorrazo.xps.base;

/**
 * ListDialog calls this after dismissing itself, passing its dialog id as which.
 */
public interface SelectionListener {
	/**
	 * @param which 列表的标识
	 * @param position 选中的行
	 * @param data 选中的数据
	 */
	void onSelected(int which, int position, Object data);
}
