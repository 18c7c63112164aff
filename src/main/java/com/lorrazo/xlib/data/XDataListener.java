package com.lorrazo.xlib.data;

/**
 * 数据加载结束的回调，在UI线程中调用
 */
public interface XDataListener {
	/**
	 * @param code 0为成功，否则为错误码
	 */
	void dataDidFinish(int code);
}
