/*
 * Holds the book type number 3, used for PDF books whose text has its pages split by form feeds.
 */
package com.lorrazo.xps.activity;

final class Constants {
	/** 图书类型：PDF，正文为PDF的文字，每页以换页符分开 */
	static final int	BOOK_TYPE_PDF	= 3;
}
