/*
 * Callbacks for a download task's start, its progress in bytes, its finish and its failure, with
 * the failure carrying the exception.
 */
package com.lorrazo.lib;

import com.lorrazo.xlib.util.XException;

/**
 * 下载结果监听，在UI线程中调用
 */
public interface XPSDownloadListener {
	void onBookDownloadStart(XPSDownloadable task);

	void onBookDownloadFinish(XPSDownloadable task);

	void onBookDownloadFail(XPSDownloadable task, XException e);

	/**
	 * @param size 已下载的字节数
	 */
	void onBookDownloadProgress(int size, XPSDownloadable task);
}
