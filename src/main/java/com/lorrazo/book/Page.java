/*
 * Holds one numbered page of book text; its label is the number, then the trimmed text cut to 20
 * characters, with newlines turned into spaces.
 */
package com.lorrazo.book;

/**
 * 图书的一页
 */
public class Page {
	final int		number;
	final String	text;

	public Page(int number, String text) {
		this.number = number;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * 页列表中的标签：页号和开头的文字
	 */
	@Override
	public String toString() {
		final String start = text.trim();
		return number + ". " + (start.length() > 20 ? start.substring(0, 20) : start).replace('\n', ' ');
	}
}
