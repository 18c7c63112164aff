package com.lorrazo.book;

import java.io.Serializable;

/**
 * 阅读记录（书签）
 */
public class ReadRecord implements Serializable {
	private static final long	serialVersionUID	= 1L;

	public int					pageIndex;
	public int					lineIndex;
	public int					textSizeIndex;
	public int					charOffset;
	public boolean				landscape;
	/** 所在位置开头的文字 */
	public String				snippet;

	/**
	 * 书签列表中的标签
	 */
	@Override
	public String toString() {
		return (pageIndex + 1) + "-" + (lineIndex + 1) + " " + snippet;
	}
}
