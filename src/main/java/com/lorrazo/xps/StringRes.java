/*
 * Re-exports string resource ids from R under the same names. These are ids, not text: the text
 * comes from resolving them, for example with Context.getString, so it follows the device's
 * resource configuration.
 */
package com.lorrazo.xps;

/**
 * 字符串
 */
public final class StringRes {
	public static final int	load_failed	= R.string.load_failed;
	public static final int	no_content	= R.string.no_content;
	public static final int	bookmark_saved	= R.string.bookmark_saved;
	public static final int	bookmark_save_failed	= R.string.bookmark_save_failed;
	public static final int	page_list_title	= R.string.page_list_title;
	public static final int	bookmark_list_title	= R.string.bookmark_list_title;
	public static final int	loading_title	= R.string.loading_title;
	public static final int	loading_message	= R.string.loading_message;
	public static final int	last_page	= R.string.last_page;
	public static final int	first_page	= R.string.first_page;
	public static final int	no_bookmark	= R.string.no_bookmark;
	/**
	 * setting_title and settingTitle are two different resources; the spelling decides which one
	 * is used.
	 */
	public static final int	setting_title	= R.string.setting_title;
	public static final int	settingTitle	= R.string.settingTitle;
	public static final int	loginCategory	= R.string.loginCategory;
	public static final int	shareCategory	= R.string.shareCategory;
	/**
	 * shareBound and shareUnbound are separate strings with separate ids.
	 */
	public static final int	shareBound	= R.string.shareBound;
	public static final int	shareUnbound	= R.string.shareUnbound;
	public static final int	shareSmsText	= R.string.shareSmsText;
	public static final int	shareEmailSubject	= R.string.shareEmailSubject;
	public static final int	shareEmailBody	= R.string.shareEmailBody;
	public static final int	versionName	= R.string.versionName;
	public static final int	buildName	= R.string.buildName;
	/**
	 * aboutPrefix and aboutSuffix are two separate strings.
	 */
	public static final int	aboutPrefix	= R.string.aboutPrefix;
	public static final int	aboutSuffix	= R.string.aboutSuffix;
	public static final int	downloadStarted	= R.string.downloadStarted;
	public static final int	downloadExists	= R.string.downloadExists;
	public static final int	payMissingTradeNo	= R.string.payMissingTradeNo;
	public static final int	payMissingSubject	= R.string.payMissingSubject;
	public static final int	payMissingFee	= R.string.payMissingFee;
	public static final int	calendarEventAdded	= R.string.calendarEventAdded;
	/**
	 * ok and cancel are plain ids like the rest and are resolved the same way.
	 */
	public static final int	ok	= R.string.ok;
	public static final int	cancel	= R.string.cancel;
}
