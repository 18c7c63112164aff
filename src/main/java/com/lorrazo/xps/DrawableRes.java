/*
 * Re-exports drawable resource ids from R under the same names. Apart from the first two, the ids
 * come in pairs: a plain drawable followed by its _selected counterpart. There are three text size
 * options, four color options and four background options.
 */
package com.lorrazo.xps;

/**
 * 图片
 */
public final class DrawableRes {
	public static final int	nav_button	= R.drawable.nav_button;
	public static final int	reader_bg	= R.drawable.reader_bg;
	/**
	 * The text size ids run small, medium, then large, and each is followed by its _selected
	 * variant.
	 */
	public static final int	text_size_small	= R.drawable.text_size_small;
	public static final int	text_size_small_selected	= R.drawable.text_size_small_selected;
	public static final int	text_size_medium	= R.drawable.text_size_medium;
	public static final int	text_size_medium_selected	= R.drawable.text_size_medium_selected;
	public static final int	text_size_large	= R.drawable.text_size_large;
	public static final int	text_size_large_selected	= R.drawable.text_size_large_selected;
	/**
	 * Color options are numbered 1 to 4, and each plain id is followed by its _selected id.
	 */
	public static final int	color_option1	= R.drawable.color_option1;
	public static final int	color_option1_selected	= R.drawable.color_option1_selected;
	public static final int	color_option2	= R.drawable.color_option2;
	public static final int	color_option2_selected	= R.drawable.color_option2_selected;
	public static final int	color_option3	= R.drawable.color_option3;
	public static final int	color_option3_selected	= R.drawable.color_option3_selected;
	public static final int	color_option4	= R.drawable.color_option4;
	public static final int	color_option4_selected	= R.drawable.color_option4_selected;
	/**
	 * Background options use the same 1 to 4 numbering and the same plain and _selected pairing as
	 * the color options.
	 */
	public static final int	bg_option1	= R.drawable.bg_option1;
	public static final int	bg_option1_selected	= R.drawable.bg_option1_selected;
	public static final int	bg_option2	= R.drawable.bg_option2;
	public static final int	bg_option2_selected	= R.drawable.bg_option2_selected;
	public static final int	bg_option3	= R.drawable.bg_option3;
	public static final int	bg_option3_selected	= R.drawable.bg_option3_selected;
	public static final int	bg_option4	= R.drawable.bg_option4;
	public static final int	bg_option4_selected	= R.drawable.bg_option4_selected;
}
