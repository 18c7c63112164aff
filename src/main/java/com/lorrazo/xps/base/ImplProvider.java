package com.lorrazo.xps.base;

/**
 * 有SettingsImpl的界面
 */
public interface ImplProvider {
	/**
	 * BaseActivity returns null here once the screen has finished.
	 */
	SettingsImpl getImpl();

	/**
	 * @return true: 界面自己准备了导航栏，不用默认标题
	 */
	boolean onPrepareNavBar();
}
