/*
 * Re-exports three layout resource ids from R under the same names.
 */
package com.lorrazo.xps;

/**
 * 布局
 */
public final class LayoutRes {
	public static final int	book_reader	= R.layout.book_reader;
	public static final int	book_setting	= R.layout.book_setting;
	public static final int	setting	= R.layout.setting;
}
