/*
 * Shows a web page for an article's link or a channel's link, resolved through the config's server
 * URL. onCreate wires the WebView to the page, title and toolbar handlers. It also turns on
 * JavaScript and applies the configured text zoom and image setting before loading. URLs can be
 * passed to interceptUrl, which hands them to UrlSchemeHandler together with the data being shown.
 */
package com.lorrazo.xps.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorrazo.info.XPSArticle;
import com.lorrazo.info.XPSChannel;
import com.lorrazo.info.XPSData;
import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.xlib.util.XLog;
import com.lorrazo.xps.R;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.base.BaseActivity;

/**
 * 网页：网页频道的链接或文章的链接
 */
public class WebActivity extends BaseActivity {
	/**
	 * Indexed by the font size setting, which must be 0, 1 or 2: 0 gives 85% and 2 gives 125%.
	 */
	static final int[]	TEXT_ZOOM			= { 85, 100, 125 };

	WebView				webView;
	/** 没有数据标题时用网页的标题 */
	boolean				useWebTitle;
	boolean				loading				= false;
	/** 导航栏的返回按钮跟随网页能否后退 */
	boolean				navBackEnabled		= false;
	ToolBar				toolBar;
	boolean				toolBarNavEnabled	= true;
	UrlBlocker			urlBlocker;
	UrlSchemeHandler	schemeHandler;

	/**
	 * 工具栏
	 */
	static final class ToolBar {
		final View	root;

		ToolBar(View root) {
			this.root = root;
		}

		void setItemEnabled(int id, boolean enabled) {
			// The id is looked up inside the toolbar's root view, so the item must belong to that
			// view.
			root.findViewById(id).setEnabled(enabled);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view setup when the base class left mImpl null.
		if (mImpl == null) {
			return;
		}
		setContentView(R.layout.web);
		showNavbar();
		final XPSData data = getData();
		// A null or empty data title means the page's own title is used instead.
		useWebTitle = data.getTitle() == null || data.getTitle().length() == 0;
		webView = (WebView) findViewById(R.id.webview);
		toolBar = new ToolBar(findViewById(R.id.tool_bar));
		webView.setWebViewClient(new WebPageClient(this, this));
		webView.setWebChromeClient(new TitleChromeClient(this));
		findViewById(ViewIds.btnBack).setOnClickListener(new BackClickListener(this));
		findViewById(ViewIds.btnForward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goForward();
			}
		});
		findViewById(R.id.btnForm).setOnClickListener(new FormClickListener(this));
		urlBlocker = new NetworkUrlBlocker(this);
		schemeHandler = new UrlSchemeHandler(this);

		final XPSConfig config = XPSService.getInstance().getConfig();
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setTextZoom(TEXT_ZOOM[config.getFontSize()]);
		// Network images are blocked only when the download image setting is 1.
		settings.setBlockNetworkImage(1 == config.getDownloadImage());
		// Anything that isn't an XPSArticle is cast to XPSChannel, so the data must be one of the
		// two.
		webView.loadUrl(config.getServerUrl(data instanceof XPSArticle ? ((XPSArticle) data).link : ((XPSChannel) data).link));
	}

	/**
	 * @return true: 由UrlSchemeHandler处理了这个地址
	 */
	boolean interceptUrl(String url) {
		// Returns whatever the handler reports for this URL and the data being shown.
		return schemeHandler.handleUrl(url, getData());
	}

	void onUrlLoading(String url) {
		XLog.getLog().debug("WebActivity load: " + url);
	}
}
