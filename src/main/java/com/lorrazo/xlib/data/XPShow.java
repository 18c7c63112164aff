/*
 * Pairs an item id, set once at construction, with a file size that can change and is zero until
 * set.
 */
package com.lorrazo.xlib.data;

/**
 * 数据项的绑定信息：数据项标识与文件大小
 */
public class XPShow {
	String	itemId;
	int		fileSize;

	public XPShow(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int size) {
		this.fileSize = size;
	}
}
