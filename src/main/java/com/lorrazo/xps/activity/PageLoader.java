/*
 * Splits a UTF-8 file into Page objects. Plain text is cut into chunks of about PAGE_SIZE
 * characters, each ending at a line break, while PDF text is cut at each form feed. Each non-blank
 * chunk is numbered from 1 and, when a handler is set, reported to it as the chunk is added.
 */
package com.lorrazo.xps.activity;

import android.os.Handler;

import com.lorrazo.book.Page;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * 把文本图书分页：每页几千字，在行尾分开；PDF的文字在换页符处分开，一页一个PDF页
 */
public class PageLoader {
	static final int	PAGE_SIZE	= 3000;

	final boolean		pdf;
	Handler				handler;
	ArrayList<Page>		pages;

	public PageLoader(boolean pdf) {
		this.pdf = pdf;
	}

	/**
	 * 每分出一页，向handler发送消息4，arg1为已分出的页数
	 */
	public void setIndexingHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return false: 文件不能读
	 */
	public boolean load(String file) {
		final String text;
		try {
			// The whole file is read into memory at once.
			text = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		} catch (IOException e) {
			return false;
		}
		pages = new ArrayList<Page>();
		if (pdf) {
			for (String page : text.split("\f")) {
				addPage(page);
			}
		} else {
			int start = 0;
			while (start < text.length()) {
				// Searches for a newline starting one before the PAGE_SIZE mark. With start 0 and
				// a newline at 3050, end becomes 3051; if no newline is found, the rest of the
				// text becomes the last page.
				int end = text.indexOf('\n', Math.min(start + PAGE_SIZE, text.length()) - 1);
				end = end < 0 ? text.length() : end + 1;
				addPage(text.substring(start, end));
				start = end;
			}
		}
		return true;
	}

	/**
	 * 没有文字的页不计
	 */
	void addPage(String text) {
		if (text.trim().length() > 0) {
			// Numbers come from the current count, so skipped blank chunks leave no gaps in the
			// numbering.
			pages.add(new Page(pages.size() + 1, text));
			// handler is read once so that the null check and the send use the same value.
			final Handler h = handler;
			if (h != null) {
				h.sendMessage(h.obtainMessage(4, pages.size(), 0));
			}
		}
	}

	/**
	 * @return 没有文字时为null
	 */
	public ArrayList<Page> getPages() {
		return pages == null || pages.isEmpty() ? null : pages;
	}
}
