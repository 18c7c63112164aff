/*
 * Re-exports view ids from R under the same names. The values are the generated ids, so each one
 * matches the id declared in whichever layout uses it.
 */
package com.lorrazo.xps;

/**
 * 视图标识
 */
public final class IdRes {
	public static final int	back	= R.id.back;
	public static final int	nav_bookmark_list	= R.id.nav_bookmark_list;
	public static final int	nav_add_bookmark	= R.id.nav_add_bookmark;
	public static final int	content	= R.id.content;
	public static final int	reader_text	= R.id.reader_text;
	public static final int	page_label	= R.id.page_label;
	public static final int	bottom_bar	= R.id.bottom_bar;
	/**
	 * sub_bar and toggle_sub_bar are separate ids, just as bottom_bar and toggle_bar are, so a
	 * view and its toggle can't be swapped for one another.
	 */
	public static final int	sub_bar	= R.id.sub_bar;
	public static final int	seek_bar	= R.id.seek_bar;
	public static final int	add_bookmark	= R.id.add_bookmark;
	public static final int	bookmark_list	= R.id.bookmark_list;
	public static final int	prev_page	= R.id.prev_page;
	public static final int	next_page	= R.id.next_page;
	public static final int	toggle_bar	= R.id.toggle_bar;
	public static final int	toggle_sub_bar	= R.id.toggle_sub_bar;
	public static final int	page_list	= R.id.page_list;
	/**
	 * option1 to option4 are four separate ids, numbered like the four color and background
	 * options in DrawableRes.
	 */
	public static final int	option1	= R.id.option1;
	public static final int	option2	= R.id.option2;
	public static final int	option3	= R.id.option3;
	public static final int	option4	= R.id.option4;
}
