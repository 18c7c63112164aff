/*
 * Re-exports five view ids from R. WebActivity uses btnBack and btnForward, and WeiboReader uses
 * the two weibo tab ids.
 */
package com.lorrazo.xps;

/**
 * 视图标识
 */
public final class ViewIds {
	public static final int	pageIndex	= R.id.pageIndex;
	public static final int	weiboTabFirst	= R.id.weiboTabFirst;
	public static final int	weiboTabSecond	= R.id.weiboTabSecond;
	public static final int	btnBack	= R.id.btnBack;
	public static final int	btnForward	= R.id.btnForward;
}
