/*
 * Turns an EPUB zip into text pages. It finds the package file through META-INF/container.xml and
 * maps manifest item ids to hrefs. It then reads each spine itemref in order and adds that
 * document's HTML, reduced to plain text, as one page. Tags are parsed with regular expressions
 * through the static helpers read, tag and attr. Pages go through PageLoader.addPage, so blank
 * documents are dropped and the indexing handler hears of each page.
 */
package com.lorrazo.xps.activity;

import android.text.Html;

import com.lorrazo.book.Page;
import com.lorrazo.xlib.dataservice.XStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * epub图书：按OPF的spine顺序，每个文档一页，只取文字
 */
public class EpubPageLoader extends PageLoader {
	public EpubPageLoader() {
		// The pdf flag is false; this class replaces load, so the flag isn't read here.
		super(false);
	}

	@Override
	public boolean load(String file) {
		try {
			final ZipFile zip = new ZipFile(file);
			try {
				final String opf = attr(tag(read(zip, "META-INF/container.xml"), "rootfile"), "full-path");
				// Keeps the package file's directory with its trailing slash: OEBPS/content.opf
				// gives OEBPS/, and a path without a slash gives no prefix.
				final String base = opf.substring(0, opf.lastIndexOf('/') + 1);
				final String pkg = read(zip, opf);
				final HashMap<String, String> hrefs = new HashMap<String, String>();
				Matcher m = Pattern.compile("<item\\s[^>]*>").matcher(pkg);
				while (m.find()) {
					hrefs.put(attr(m.group(), "id"), attr(m.group(), "href"));
				}
				pages = new ArrayList<Page>();
				m = Pattern.compile("<itemref\\s[^>]*>").matcher(pkg);
				while (m.find()) {
					final String html = read(zip, base + hrefs.get(attr(m.group(), "idref")));
					// The head block is removed first, case-insensitively and across lines, so its
					// title and style text don't end up in the page.
					addPage(Html.fromHtml(html.replaceAll("(?is)<head.*?</head>", "")).toString());
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (Exception e) {
			// Any failure, including a missing container entry or rootfile, returns false.
			return false;
		}
	}

	static String read(ZipFile zip, String name) throws java.io.IOException {
		final InputStream in = zip.getInputStream(zip.getEntry(name));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		XStore.copy(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	static String tag(String xml, String name) {
		final Matcher m = Pattern.compile("<" + name + "\\s[^>]*>").matcher(xml);
		// Returns the first opening tag with this name; attr on the empty result then gives null.
		return m.find() ? m.group() : "";
	}

	static String attr(String tag, String name) {
		// The lookbehind stops a name from matching as the tail of a longer one, so id doesn't
		// match inside data-id. Only double-quoted values are found.
		final Matcher m = Pattern.compile("(?<![\\w-])" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : null;
	}
}
