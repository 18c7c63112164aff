package com.lorrazo.lib;

import com.lorrazo.xlib.util.XException;

/**
 * 文件下载接口定义
 * 
 *
 */
public interface XPSDownloadable{

	//下载标识:未下载
	public final static int FLAG_NOT_DOWNLOAD = 0;
	//下载标识:下载成功
	public final static int FLAG_DOWNLOADED = 1;
	//下载标识:下载失败
	public final static int FLAG_DOWNLOAD_FAILED = 2;
	
	/**
	 * 获得下载标识
	 * @return
	 */
	public int getDownloadFlag();

	/**
	 * 取得下载文件的url地址
	 * @return
	 */
	public String getUrl();

	/**
	 * 取得下载文件保存的绝对路径
	 * @return
	 */
	public String getFile();

	/**
	 * 取得下载大小
	 * @return
	 */
	public int getDownloadSize();

	/**
	 * 设置下载大小
	 * @param size
	 */
	public void setDownloadSize(int size);

	/**
	 * 设置下载结果监听
	 * @param lis
	 */
	public void setDownloadListener(XPSDownloadListener lis);
	
	/**
	 * 取得下载结果监听
	 * @return
	 */
	public XPSDownloadListener getDownloadListener();
	
	/**
	 * 下载完成
	 */
	public void downloadFinish();
	
	/**
	 * 通知下载失败
	 * @param e
	 */
	public void downloadFail(XException e);

}
