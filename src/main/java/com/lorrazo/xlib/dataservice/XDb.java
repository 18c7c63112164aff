/*
 * Keeps a local SQLite database, created at schema version 1, with a single book table keyed by
 * guid, and lets callers write a data item's file size into that item's row.
 */
package com.lorrazo.xlib.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrazo.xlib.data.XPShow;

/**
 * 本地数据库
 */
public final class XDb extends SQLiteOpenHelper {
	XDb(Context context, String file) {
		// Passes a null cursor factory and version 1; onUpgrade does nothing, so raising the
		// version would leave the table exactly as it is.
		super(context, file, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE book (guid TEXT PRIMARY KEY, title TEXT, author TEXT, format TEXT, path TEXT,"
				+ " content_file TEXT, url TEXT, icon TEXT, download_flag INTEGER, source_flag INTEGER, size INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存数据项的文件大小
	 */
	public void saveBindId(XPShow show) {
		// Only changes an existing row: when no row has this guid, the UPDATE matches nothing and
		// no row is added.
		getWritableDatabase().execSQL("UPDATE book SET size = ? WHERE guid = ?", new Object[] { show.getFileSize(), show.getItemId() });
	}
}
