/*
 * Robolectric tests of book downloads through the stub server. Two downloads run in turn, land on
 * the shelf and open in the reader. A missing file fails with code 69632, and a removed task ends
 * as failed without a 65538 fail event. Request headers depend on the book's source flag. The
 * shared listener records each callback as an event name plus the book's title, or off-main when
 * the callback was not on the main thread, so checks on the event list also check the thread.
 */
package com.lorrazo.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSBookcase;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xps.Fixture;
import com.lorrazo.xps.activity.BookReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends Fixture {
	/** what the listener heard, each "event title", or "off-main" when not on the main thread */
	final List<String>	events	= new Vector<String>();

	final XPSDownloadListener	listener	= new XPSDownloadListener() {
		void add(String event, XPSDownloadable task) {
			events.add(Looper.myLooper() == Looper.getMainLooper() ? event + " " + ((XPSBook) task).title : "off-main");
		}

		public void onBookDownloadStart(XPSDownloadable task) {
			add("start", task);
		}

		public void onBookDownloadFinish(XPSDownloadable task) {
			add("finish", task);
		}

		public void onBookDownloadFail(XPSDownloadable task, XException e) {
			add("fail " + e.Code, task);
		}

		public void onBookDownloadProgress(int size, XPSDownloadable task) {
			add("progress", task);
		}
	};

	/**
	 * Starts the download and returns at once; callers wait on events or on downloadFlag.
	 */
	XPSBook download(String title, String url) {
		final XPSBook book = new XPSBook();
		book.title = title;
		book.setUrl(url);
		book.setDownloadListener(listener);
		book.download(false);
		return book;
	}

	@Test
	public void booksDownloadInTurnToTheShelfAndOpen() throws Exception {
		// Reads the static XPSData sequence by reflection so it can be set back after the first
		// book, which gives the second book the same sequence value as the first.
		final java.lang.reflect.Field sequence = com.lorrazo.info.XPSData.class.getDeclaredField("sequence");
		sequence.setAccessible(true);
		final Object started = sequence.get(null);
		final XPSBook tale = download("tale", "download:/books/tale.txt");
		// as after a restart: the data count begins again
		sequence.set(null, started);
		// A plain server path works too, and the book is later found under the download: form of
		// its URL.
		final XPSBook garden = download("garden", "/books/garden.txt");
		// both done before the main thread hears of them: progress still names its own book
		while (garden.downloadFlag != XPSDownloadable.FLAG_DOWNLOADED) {
			// Sleeping without idling keeps the main-thread callbacks queued until both downloads
			// have finished.
			Thread.sleep(20);
		}
		waitFor(() -> events.contains("finish garden"));
		assertTrue(events.contains("progress tale"));
		// The number of progress events varies, so they are dropped before the order is checked:
		// garden starts only after tale has finished.
		events.removeIf(e -> e.startsWith("progress"));
		assertEquals("[start tale, finish tale, start garden, finish garden]", events.toString());
		final byte[] content = Files.readAllBytes(new File(folder(), "books/tale.txt").toPath());
		assertArrayEquals(content, Files.readAllBytes(new File(tale.getFile()).toPath()));
		// The file size shown by the stored book equals the byte count of the served file.
		assertEquals(content.length, XPSBook.isExists(tale.getUrl()).xpShow.getFileSize());
		// No .tmp file is left beside the finished book.
		assertFalse(new File(tale.getFile() + ".tmp").exists());
		assertEquals(XPSDownloadable.FLAG_DOWNLOADED, XPSBook.isExists("download:/books/garden.txt").downloadFlag);

		final XPSBookcase shelf = (XPSBookcase) XPSService.getInstance().getData(1, "shelf");
		final int[] code = { -1 };
		shelf.open(0, c -> code[0] = c);
		waitFor(() -> code[0] == 0);
		// Code 0 from the shelf's open means its items are loaded, and the two downloaded books
		// are those items.
		assertEquals(2, shelf.items.size());
		// Opening the first shelf item starts BookReader, which must show a title and text without
		// finishing.
		final BookReader reader = (BookReader) open(shelf.items.get(0));
		waitFor(() -> reader.getTitle().length() > 0 && !reader.isFinishing() && ((android.widget.TextView) reader.findViewById(com.lorrazo.xps.R.id.reader_text)).getText().length() > 0);
	}

	@Test
	public void failuresCancelAndHeaders() throws Exception {
		final XPSBook missing = download("missing", "/books/none.txt");
		waitFor(() -> events.contains("fail 69632 missing"));
		assertFalse(new File(missing.getFile()).exists());
		assertEquals(XPSDownloadable.FLAG_DOWNLOAD_FAILED, XPSBook.isExists(missing.getUrl()).downloadFlag);

		final List<String> agents = new Vector<String>();
		httpServer().createContext("/slow", exchange -> {
			// Each request records its User-Agent and X-Client headers, joined by a bar.
			agents.add(exchange.getRequestHeaders().getFirst("User-Agent") + "|" + exchange.getRequestHeaders().getFirst("X-Client"));
			// Declares 400 blocks of 4096 bytes and sends them 5 ms apart, about 2 s in all, so a
			// download can be removed partway through.
			exchange.sendResponseHeaders(200, 400 * 4096);
			try {
				for (int i = 0; i < 400; i++) {
					exchange.getResponseBody().write(new byte[4096]);
					exchange.getResponseBody().flush();
					Thread.sleep(5);
				}
			} catch (Exception e) {
			}
			exchange.close();
		});
		final XPSBook slow = download("slow", "/slow");
		waitFor(() -> events.contains("progress slow"));
		// Removing the task mid-transfer ends it as failed, yet the listener must not hear a 65538
		// fail event and no callback may run off the main thread.
		XPSDownloader.getInstance().removeTask(slow);
		waitFor(() -> slow.downloadFlag == XPSDownloadable.FLAG_DOWNLOAD_FAILED);
		// Runs any callbacks still posted before the event list is checked.
		idle();
		assertFalse(events.toString().contains("fail 65538"));
		assertFalse(events.contains("off-main"));

		final XPSBook book = new XPSBook();
		book.setUrl("/slow");
		// With source flag 2000 the request carries a fixed User-Agent and no X-Client header,
		// unlike a default book.
		book.sourceFlag = 2000;
		book.download(false);
		waitFor(() -> agents.size() == 2);
		XPSDownloader.getInstance().removeTask(book);
		// The default book's User-Agent is not fixed, so only the trailing X-Client value xps is
		// checked, and the header itself is the failure message.
		assertTrue(agents.get(0), agents.get(0).endsWith("|xps"));
		assertEquals("Xtown XPS|null", agents.get(1));
		waitFor(() -> book.downloadFlag == XPSDownloadable.FLAG_DOWNLOAD_FAILED);
		// Removed so the handler does not stay on the server that later tests share.
		httpServer().removeContext("/slow");
	}
}
