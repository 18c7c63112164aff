package com.lorrazo.xlib.ui;

/**
 * 广播的动作
 */
public final class Res {
	/** 应用从后台回到前台 */
	public static final String	ACTION_TO_FOREGROUND	= "com.lorrazo.xlib.TO_FOREGROUND";
	/** 配置（用户登录状态等）已改变 */
	public static final String	ACTION_CONFIG_UPDATED	= "com.lorrazo.xlib.CONFIG_UPDATED";
}
