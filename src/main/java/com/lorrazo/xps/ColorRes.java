/*
 * Re-exports color resource ids from R under the same names, so other code can refer to these
 * colors through this class.
 */
package com.lorrazo.xps;

/**
 * 颜色
 */
public final class ColorRes {
	public static final int	text_color1	= R.color.text_color1;
	public static final int	text_color2	= R.color.text_color2;
	public static final int	text_color3	= R.color.text_color3;
	public static final int	text_color4	= R.color.text_color4;
	public static final int	bg_color1	= R.color.bg_color1;
	public static final int	bg_color2	= R.color.bg_color2;
	public static final int	bg_color4	= R.color.bg_color4;
}
