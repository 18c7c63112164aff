/*
 * Drives BookReader under Robolectric with native graphics, so text really lays out into lines and
 * sub-pages. Each test builds a book in a new temporary folder with book(), then opens it with
 * read(). read() creates the activity, lets loading run before layout, and waits until sub-pages
 * are counted or the reader is closing. Navigation uses click() on toolbar views and tap() on
 * parts of the screen. The asserts read the reader's page, sub-page and label fields directly. The
 * last test checks PageLoader on its own, with no activity.
 */
package com.lorrazo.xps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lorrazo.book.ReadRecord;
import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSDataArrayStore;
import com.lorrazo.xps.Fixture;
import com.lorrazo.xps.R;
import com.lorrazo.xps.dialog.ListDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives TextView real line metrics; the sub-page counts and the Layout line
 * ranges checked below depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest extends Fixture {
	/**
	 * Builds count numbered lines, each ending in a newline and long enough to wrap. For example
	 * lines(120) is 9 lines of 59 characters, 90 of 60 and 21 of 61, so 7,212 characters in all,
	 * which the text tests expect to split into three pages.
	 */
	static String lines(int count) {
		final StringBuilder text = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			text.append("Line ").append(i).append(" of the book, long enough to wrap on a small screen.\n");
		}
		return text.toString();
	}

	/**
	 * Each call makes a new temporary folder, so repeated books don't share files such as
	 * recent.dat. The content file is named content plus the format, for example content.txt. Null
	 * content leaves that file absent, which the missing-book case relies on.
	 */
	XPSBook book(String format, byte[] content) throws Exception {
		final XPSBook book = new XPSBook();
		book.title = "Book";
		book.format = format;
		book.path = Files.createTempDirectory(app.getFilesDir().toPath(), "b").toString();
		book.contentFile = "content" + format;
		if (content != null) {
			Files.write(new File(book.getFile()).toPath(), content);
		}
		return book;
	}

	BookReader read(XPSBook book) throws Exception {
		// loaded before it is laid out
		final ActivityController<BookReader> c = Robolectric.buildActivity(BookReader.class, intentFor(book)).create();
		// The sleep and idle come between create and start, so work the load posted has run before
		// the views are laid out.
		Thread.sleep(300);
		idle();
		final BookReader reader = c.start().resume().visible().get();
		// A failed or empty book never gets sub-pages, so the isFinishing check is what ends the
		// wait for those cases.
		waitFor(() -> reader.pageCount > 0 || reader.isFinishing());
		return reader;
	}

	/**
	 * Idles after the click so posted work and toasts are in place before the next assert.
	 */
	void click(BookReader reader, int id) {
		reader.findViewById(id).performClick();
		idle();
	}

	/**
	 * Sends only an ACTION_UP at y 10 and x equal to the root width times third; for a root 480
	 * wide, 0.9 gives x 432. The tests use 0.9 to move forward and 0.1 to move back.
	 */
	void tap(BookReader reader, float third) {
		final long now = SystemClock.uptimeMillis();
		reader.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, reader.rootView.getWidth() * third, 10, 0));
	}

	@Test
	public void textBookPagesForwardAndBack() throws Exception {
		// 120 lines give three pages, each laid out into pageCount sub-pages, and the label shows
		// the sub-page number plus one over that count.
		final BookReader reader = read(book(".txt", lines(120).getBytes()));
		assertEquals(3, reader.pages.size());
		final int subPages = reader.pageCount;
		assertTrue(subPages > 1);
		assertEquals("1/" + subPages, ((TextView) reader.findViewById(R.id.page_label)).getText().toString());

		// On the first sub-page of the first page, previous only shows a toast.
		click(reader, R.id.prev_page);
		assertEquals(reader.getString(R.string.first_page), ShadowToast.getTextOfLatestToast());
		// subPages - 1 right taps reach the last sub-page of page 0. Next then moves to page 1 at
		// sub-page 0, and a left tap there returns to the last sub-page of page 0.
		for (int i = 1; i < subPages; i++) {
			tap(reader, 0.9f);
		}
		assertEquals(subPages - 1, reader.currentSubPage);
		click(reader, R.id.next_page);
		assertEquals(1, reader.pageIndex);
		assertEquals(0, reader.currentSubPage);
		tap(reader, 0.1f);
		assertEquals(0, reader.pageIndex);
		assertEquals(subPages - 1, reader.currentSubPage);

		// The seek bar is one-based: progress 2 selects sub-page 1, and the label reads 2 over the
		// count.
		reader.seekBar.setProgress(2);
		assertEquals(1, reader.currentSubPage);
		assertEquals("2/" + subPages, ((TextView) reader.findViewById(R.id.page_label)).getText().toString());

		// Item 2 of the page list opens the third and last page; pressing next pageCount times
		// runs past its end, so the latest toast is the last-page one.
		click(reader, R.id.page_list);
		((ListDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, 2, 2);
		assertEquals(2, reader.pageIndex);
		for (int i = 0; i < reader.pageCount; i++) {
			click(reader, R.id.next_page);
		}
		assertEquals(reader.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookmarksPlacesAndSettingsHoldAcrossVisits() throws Exception {
		final XPSBook book = book(".txt", lines(120).getBytes());
		BookReader reader = read(book);
		// Two next clicks reach sub-page 2, where the bookmark is saved. The third click leaves
		// the place at sub-page 3, which the second read() must restore.
		click(reader, R.id.next_page);
		click(reader, R.id.next_page);
		click(reader, R.id.add_bookmark);
		assertEquals(reader.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
		click(reader, R.id.next_page);
		reader.finish();
		reader.onPause();

		reader = read(book);
		assertEquals(3, reader.currentSubPage);
		// Bookmark item 0 jumps back to sub-page 2, where it was saved.
		click(reader, R.id.bookmark_list);
		((ListDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, 0, 0);
		assertEquals(2, reader.currentSubPage);

		// nav_right starts the settings screen for a result. The test starts that intent itself
		// and picks options in the size, color and background rows.
		reader.findViewById(R.id.nav_right).performClick();
		final Intent settings = shadowOf(reader).getNextStartedActivityForResult().intent;
		final BookSettingActivity setting = start(BookSettingActivity.class, settings);
		final android.view.View content = setting.findViewById(R.id.content);
		content.findViewWithTag("size").findViewById(R.id.option3).performClick();
		content.findViewWithTag("color").findViewById(R.id.option2).performClick();
		content.findViewWithTag("bg").findViewById(R.id.option4).performClick();
		// The place is saved again here so that recent.dat holds the snippet at the place before
		// the settings result is delivered with result code 1.
		reader.onPause();
		final XPSDataArrayStore<ReadRecord> recent = new XPSDataArrayStore<ReadRecord>(book.path + "/recent.dat", app);
		recent.load();
		shadowOf(reader).receiveResult(settings, 1, null);
		idle();
		// option3 in the size row gives index 2, while option2 in the color row gives text_color2.
		assertEquals(2, BookReader.textSizeIndex);
		assertEquals(reader.getResources().getColor(R.color.text_color2), reader.textView.getCurrentTextColor());
		// the larger text shows the sub-page that holds the place
		final Layout layout = reader.textView.getLayout();
		final int first = reader.currentSubPage * reader.linesPerPage;
		final int last = Math.min(first + reader.linesPerPage, layout.getLineCount()) - 1;
		assertEquals(0, reader.pageIndex);
		assertTrue(reader.currentPage.getText().substring(layout.getLineStart(first), layout.getLineEnd(last)).contains(recent.get(0).snippet));
	}

	@Test
	public void pdfEpubMissingAndEmptyBooks() throws Exception {
		// The .pdf content is text split at form feeds. The trailing feed adds no empty fourth
		// page, and the newline before a feed stays with its page.
		BookReader reader = read(book(".pdf", "First page\fSecond page\n\fThird page\f".getBytes()));
		assertEquals(3, reader.pages.size());
		assertEquals("Second page\n", reader.pages.get(1).getText());

		// The manifest lists c2 first but the spine puts c1 first, so chapter one shows first. The
		// head's title is not part of the trimmed text.
		final XPSBook epub = book(".epub", null);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub.getFile()))) {
			final String[][] entries = { { "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\" /></rootfiles></container>" },
					{ "OEBPS/book.opf", "<package><manifest><item id=\"c2\" href=\"two.html\"/><item href=\"one.html\" id=\"c1\"/></manifest>"
							+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>" },
					{ "OEBPS/one.html", "<html><head><title>Head</title></head><body><p>Chapter one</p></body></html>" },
					{ "OEBPS/two.html", "<html><body><p>Chapter two</p></body></html>" } };
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes());
			}
		}
		reader = read(epub);
		assertEquals(2, reader.pages.size());
		assertEquals("Chapter one", reader.textView.getText().toString().trim());

		// With no content file, loading fails, a toast shows and the reader finishes.
		// Whitespace-only content gives the no-content toast instead.
		reader = read(book(".txt", null));
		assertEquals(reader.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
		reader = read(book(".txt", " \n".getBytes()));
		assertEquals(reader.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textPagesEndAtLineEnds() throws Exception {
		// Each page ends at a newline and the pages join back to the exact input. The first page
		// is at least PAGE_SIZE long, so pages run past PAGE_SIZE to a line end. A loader built
		// with true has null pages before any load.
		final PageLoader loader = new PageLoader(false);
		assertTrue(loader.load(book(".txt", lines(120).getBytes()).getFile()));
		String joined = "";
		for (com.lorrazo.book.Page page : loader.getPages()) {
			assertTrue(page.getText().endsWith("\n"));
			joined += page.getText();
		}
		assertTrue(loader.getPages().get(0).getText().length() >= PageLoader.PAGE_SIZE);
		assertEquals(lines(120), joined);
		assertNull(new PageLoader(true).getPages());
	}
}
