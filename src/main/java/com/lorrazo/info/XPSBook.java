/*
 * A downloadable book item, data type 3, built either from JSON or from rows of the SQLite "book"
 * table. Setting its URL takes the format from the extension and, when the JSON has no guid,
 * derives the guid from the URL. download() picks the storage directory, stores the row and queues
 * the book; the finish and fail callbacks update the flag and store the row again. The query
 * helpers rebuild books from rows and register each one with XPSService.
 */
package com.lorrazo.info;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrazo.lib.XPSDownloadListener;
import com.lorrazo.lib.XPSDownloadable;
import com.lorrazo.lib.XPSDownloader;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.data.XPShow;
import com.lorrazo.xlib.dataservice.XDataService;
import com.lorrazo.xlib.util.XException;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 图书，下载后保存在私有目录books/下，记录在数据库的book表中
 */
public class XPSBook extends XPSData implements XPSDownloadable {
	public String				author;
	/** 扩展名，如".txt", ".epub" */
	public String				format		= ".txt";
	/** 图书所在的目录 */
	public String				path;
	public String				contentFile;
	public int					downloadFlag;
	public int					sourceFlag;
	/**
	 * Built with the constructor's sequence guid; read, setUrl and query replace it once the real
	 * guid is known.
	 */
	public XPShow				xpShow		= new XPShow(guid);
	String						url;
	int							downloadSize;
	XPSDownloadListener			listener;

	@Override
	public int getDataTypeId() {
		return 3;
	}

	@Override
	protected void read(JSONObject o) {
		super.read(o);
		// Rebuilt because super.read may have replaced guid.
		xpShow = new XPShow(guid);
		author = o.optString("author", null);
		format = o.optString("format", format);
		path = o.optString("path", null);
		contentFile = o.optString("contentFile", null);
		sourceFlag = o.optInt("sourceFlag");
		// Runs after format is read, so an extension in the URL overrides the JSON format.
		if (o.has("url")) {
			setUrl(o.optString("url"));
		}
	}

	/**
	 * @return 2: 文本, 3: PDF（Constants.BOOK_TYPE_PDF），1: 其它
	 */
	public int getBookType() {
		// The format comparisons ignore case, so ".PDF" also gives 3.
		if (".pdf".equalsIgnoreCase(format)) {
			return 3;
		}
		return ".txt".equalsIgnoreCase(format) || ".epub".equalsIgnoreCase(format) ? 2 : 1;
	}

	public String getFile() {
		return path + File.separator + contentFile;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @param url 下载地址，可带"download:"前缀；格式取其扩展名。没有给出guid的图书以地址得出guid，重新启动后不变
	 */
	public void setUrl(String url) {
		this.url = resolve(url);
		// json is null when setUrl is called before any read.
		if (json == null || !json.has("guid")) {
			// A name-based UUID of the URL bytes, so the same URL gives the same guid on every
			// run.
			guid = "u" + UUID.nameUUIDFromBytes(this.url.getBytes());
			xpShow = new XPShow(guid);
		}
		final int dot = this.url.lastIndexOf('.');
		if (dot > this.url.lastIndexOf('/')) {
			format = this.url.substring(dot);
		}
	}

	/**
	 * @return 下载的HTTP地址：去掉"download:"前缀，相对地址以服务器地址补全
	 */
	static String resolve(String url) {
		// substring(9) drops the nine characters of "download:".
		return XDataService.getInstance().getConfig().getServerUrl(url.startsWith("download:") ? url.substring(9) : url);
	}

	/**
	 * 保存到数据库并加入下载队列
	 * @param again 是否重新下载已保存的图书
	 */
	public void download(boolean again) {
		// With again set, the stored path and contentFile are reused.
		if (!again) {
			path = XDataService.getInstance().getConfig().getPrivateStorePath() + "books" + File.separator + guid;
			contentFile = "content" + format;
		}
		new File(path).mkdirs();
		// The row is saved as not downloaded before the task is queued.
		downloadFlag = FLAG_NOT_DOWNLOAD;
		save();
		XPSDownloader.getInstance().addTask(this);
	}

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int size) {
		downloadSize = size;
	}

	public void setDownloadListener(XPSDownloadListener lis) {
		listener = lis;
	}

	public XPSDownloadListener getDownloadListener() {
		return listener;
	}

	public void downloadFinish() {
		downloadFlag = FLAG_DOWNLOADED;
		save();
	}

	public void downloadFail(XException e) {
		downloadFlag = FLAG_DOWNLOAD_FAILED;
		save();
	}

	void save() {
		final ContentValues v = new ContentValues();
		v.put("guid", guid);
		v.put("title", title);
		v.put("author", author);
		v.put("format", format);
		v.put("path", path);
		v.put("content_file", contentFile);
		v.put("url", url);
		v.put("icon", icon);
		v.put("download_flag", downloadFlag);
		v.put("source_flag", sourceFlag);
		v.put("size", xpShow.getFileSize());
		// With CONFLICT_REPLACE, a row that breaks a table constraint replaces the existing row
		// instead of failing.
		XDataService.getInstance().getDb().getWritableDatabase().insertWithOnConflict("book", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static ArrayList<XPSBook> query(String where, String arg) {
		final ArrayList<XPSBook> books = new ArrayList<XPSBook>();
		// arg binds the single placeholder in where.
		final Cursor c = XDataService.getInstance().getDb().getReadableDatabase().query("book", null, where, new String[] { arg }, null, null, null);
		while (c.moveToNext()) {
			final XPSBook b = new XPSBook();
			b.guid = c.getString(c.getColumnIndex("guid"));
			b.xpShow = new XPShow(b.guid);
			b.xpShow.setFileSize(c.getInt(c.getColumnIndex("size")));
			b.title = c.getString(c.getColumnIndex("title"));
			b.author = c.getString(c.getColumnIndex("author"));
			b.format = c.getString(c.getColumnIndex("format"));
			b.path = c.getString(c.getColumnIndex("path"));
			b.contentFile = c.getString(c.getColumnIndex("content_file"));
			b.url = c.getString(c.getColumnIndex("url"));
			b.icon = c.getString(c.getColumnIndex("icon"));
			b.downloadFlag = c.getInt(c.getColumnIndex("download_flag"));
			b.sourceFlag = c.getInt(c.getColumnIndex("source_flag"));
			// Each loaded book is registered so getData(3, guid) finds it; a later book with the
			// same guid replaces the entry.
			XPSService.getInstance().addData(b);
			books.add(b);
		}
		c.close();
		return books;
	}

	/**
	 * @return 这个地址已保存的图书，没有时为null
	 */
	public static XPSBook isExists(String url) {
		// The address is resolved the same way setUrl stores it, so it matches the url column.
		final ArrayList<XPSBook> books = query("url = ?", resolve(url));
		return books.isEmpty() ? null : books.get(0);
	}

	/**
	 * 已下载完成的图书
	 */
	static ArrayList<XPSBook> loadDownloaded() {
		return query("download_flag = ?", String.valueOf(FLAG_DOWNLOADED));
	}
}
