/*
 * A list that reads and writes its whole contents as one serialized object in a file.
 */
package com.lorrazo.info;

import android.content.Context;

import com.lorrazo.xlib.util.XLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 保存在文件中的列表，元素须可序列化
 */
public class XPSDataArrayStore<T> extends ArrayList<T> {
	private static final long	serialVersionUID	= 1L;

	final String				file;

	public XPSDataArrayStore(String file, Context context) {
		this.file = file;
	}

	/**
	 * @return 是否读到了保存的列表
	 */
	@SuppressWarnings("unchecked")
	public boolean load() {
		try {
			// Any failure returns false. A missing file fails before clear and leaves the list as
			// it was, but a failure in readObject comes after clear and leaves the list empty.
			final ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				clear();
				addAll((Collection<T>) in.readObject());
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean save() {
		try {
			final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			// A plain ArrayList copy is written, so the stream holds the elements without this
			// subclass's file field.
			out.writeObject(new ArrayList<T>(this));
			out.close();
			return true;
		} catch (Exception e) {
			XLog.getLog().error("save " + file, e);
			return false;
		}
	}
}
