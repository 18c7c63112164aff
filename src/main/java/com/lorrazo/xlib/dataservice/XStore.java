/*
 * Copies files and streams through a 4096-byte buffer; copyFile opens the source file, hands both
 * streams to copy, and turns any failure into a logged false.
 */
package com.lorrazo.xlib.dataservice;

import com.lorrazo.xlib.util.XLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class XStore {
	/**
	 * 复制文件
	 * @return 是否成功
	 */
	public static boolean copyFile(String from, String to) {
		try {
			final InputStream in = new FileInputStream(from);
			try {
				// copy closes the output itself, so only the input needs closing here.
				copy(in, new FileOutputStream(to));
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			XLog.getLog().error("copyFile " + from, e);
			return false;
		}
	}

	/**
	 * 复制流，完成后关闭输出
	 */
	public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			final byte[] buf = new byte[4096];
			int n;
			// Each chunk is written with its actual length n, so a short final read doesn't write
			// stale buffer bytes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
