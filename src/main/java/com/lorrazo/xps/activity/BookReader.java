/*
 * Shows a book as pages of text in one TextView, with each page split into screen-sized sub-pages
 * that are reached by scrolling. onCreate starts a Loader thread that builds the page list and
 * posts message 1, 2 or 3 to handleMessage on the main thread. Message 1 measures lines per screen
 * for every text size, applies the saved settings and jumps to the last position. The position is
 * pageIndex plus currentSubPage: showPage lays out a page and counts its sub-pages, and showLine
 * scrolls to one of them. Taps, the seek bar, turnPage and the list dialogs all go through these
 * two.
 */
package com.lorrazo.xps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.book.Page;
import com.lorrazo.book.ReadRecord;
import com.lorrazo.info.XPSBook;
import com.lorrazo.info.XPSDataArrayStore;
import com.lorrazo.lib.XPSBookRecent;
import com.lorrazo.xlib.util.XLog;
import com.lorrazo.xps.DrawableRes;
import com.lorrazo.xps.IdRes;
import com.lorrazo.xps.LayoutRes;
import com.lorrazo.xps.StringRes;
import com.lorrazo.xps.applink.AppLinkManager;
import com.lorrazo.xps.base.BaseActivity;
import com.lorrazo.xps.base.BaseNavBar;
import com.lorrazo.xps.base.SelectionListener;
import com.lorrazo.xps.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the loader's messages on the main thread through handleMessage, and choices from the
 * page and bookmark dialogs through onSelected.
 */
public class BookReader extends BaseActivity implements Handler.Callback,
		SelectionListener {
	XPSBook book = null;
	
	/**
	 * Static, so shared by every instance; it indexes BookSettingActivity.textSizes and
	 * pageLineCounts, so it must stay within 0..2.
	 */
	static int textSizeIndex = 1;
  /**
   * Index into BookSettingActivity.textColors, 0..3; onActivityResult compares it with the stored
   * value to decide whether to recolour.
   */
  private	static int textColorIndex = 0; 
  /**
   * Index into BookSettingActivity.backgrounds, 0..3, compared in the same way in
   * onActivityResult.
   */
  private static int bgIndex = 0;

	TextView textView = null;

	/**
	 * index: text size index
	 * value: lines per page
	 */
	int[] pageLineCounts = null;
	/**
	 * Written by the Loader thread before it posts message 1, and null until then.
	 */
	ArrayList<Page> pages = null;
	/**
	 * Created in onCreate before the Loader starts, and set to null by finish(), which tells the
	 * Loader and the layout listener to stop posting.
	 */
	Handler handler;
	Page currentPage = null;
	/**
	 * -1 means no page is shown; setting it to -1 forces the next showPage to lay out again, since
	 * showPage does nothing for the index already shown.
	 */
	int pageIndex = -1;
	/**
	 * Lines that fit on one screen at the current size, set by applyTextSize; it must be above
	 * zero before showPage divides by it.
	 */
	int linesPerPage = 0;
	int totalLines = 0;
	/**
	 * Counts the sub-pages of the current page, not of the book: for example, 95 lines at 29 per
	 * screen gives 4.
	 */
	int pageCount = 0;
	
	/**
	 * 当前页中的分页
	 */
	int currentSubPage = 0;
	/**
	 * Orientation when computePages last ran; onConfigurationChanged compares against it to detect
	 * a real rotation.
	 */
	boolean isPortrait = true;
	
	TextView pageLabel = null;
	SeekBar seekBar = null;
	View bottomBar = null, subBar = null;
	View rootView = null;
	
	/**
	 * Tracks the bottom bar for taps on the reader only; the toggle_bar button reads the view's
	 * visibility instead.
	 */
	private boolean navVisible = true;

	/**
	 * Loaded lazily on first use by saveRecord or showBookmarkList, then kept and shared with the
	 * bookmark dialog.
	 */
	XPSDataArrayStore<ReadRecord> bookmarks;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The Loader posts message 1 only with a non-null page list, and the layout listener
			// below posts it again; the check keeps an EPUB book without pages from being laid
			// out.
			if (!book.format.equalsIgnoreCase(".epub") || pages != null) {
				// computePages fails while the text view has no height yet; returning early keeps
				// the progress dialog up until the reposted message retries the whole step.
				if (!this.computePages()) {
					// the text view is not laid out yet: go on once it is
					textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
							// Removed first so the retry happens once per failed attempt, not on
							// every later layout.
							v.removeOnLayoutChangeListener(this);
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}
					});
					return true;
				}
				
				// Settings are applied only after computePages, because applyTextSize looks up
				// pageLineCounts, which computePages fills.
				SharedPreferences pref = BookSettingActivity.loadPreferences(this);
				if (pref != null) {
					// set text color
					textColorIndex = pref.getInt("text_color", 0);
					this.textView.setTextColor(this.getResources().getColor(BookSettingActivity.textColors[textColorIndex]));
					
					// set text size
					textSizeIndex = pref.getInt("text_size", 0);
					applyTextSize(textSizeIndex);

					// set bg
					bgIndex = pref.getInt("bg", 0);
          this.textView.setBackgroundResource(BookSettingActivity.backgrounds[bgIndex]);
          rootView.setBackgroundResource(BookSettingActivity.backgrounds[bgIndex]);
				}
				
				// 恢复上次的浏览位置
				String filePath = this.book.path + File.separator + "recent.dat";

				// Only the first record of recent.dat is used; with none, the book opens at the
				// first sub-page of page 0.
				XPSDataArrayStore<ReadRecord> recentRecords = new XPSDataArrayStore<ReadRecord>(filePath, this);
				recentRecords.load();
				if (recentRecords.size() > 0) {
					/*
					 * 根据文字位置，跳转到相应的页
					 */
					restorePosition(recentRecords.get(0));
				} else {
					showPage(0);
					showLine(0);
				}
			}
			// Reached for message 1 even when the branch above was skipped, so the loading dialog
			// closes either way.
			dismissDialog(90003);
			break;

		case 2:
			// Message 2 means the loader reported failure, and message 3 means it loaded but
			// returned no page list; both close the reader.
			Toast.makeText(this,	StringRes.load_failed,	Toast.LENGTH_SHORT).show();
			dismissDialog(90003);
			this.finish();
			break;

		case 3:
			Toast.makeText(this,	StringRes.no_content,	Toast.LENGTH_SHORT).show();
			dismissDialog(90003);
			this.finish();
			break;

		default:
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration	newConfig) {
		super.onConfigurationChanged(newConfig);

		// Starts true, so an orientation that is neither portrait nor landscape also counts as a
		// change. For example, isPortrait true with a new landscape orientation gives true, while
		// staying portrait gives false.
		boolean hasRotate = true;
		if (Configuration.ORIENTATION_LANDSCAPE == this.getResources()
				.getConfiguration().orientation) {
			hasRotate = isPortrait;
		} else if (Configuration.ORIENTATION_PORTRAIT == this.getResources()
				.getConfiguration().orientation) {
			hasRotate = !isPortrait;
		}

		// 文字区域大小有变化时，重新计算每页的行数
		if (hasRotate) {
			/*
			 * 延迟执行，当切横竖屏后，等待textview重新显示后再重新计算。
			 */
			textView.postDelayed(new Runnable() {
				public void run() {
					computePages();
					applyTextSize(textSizeIndex);
					
					// force the current page to be laid out again
					int index = pageIndex;
					// showPage skips an index equal to pageIndex, so it is cleared to make the
					// page be measured again with the new line count.
					pageIndex = -1;
					showPage(	index	);
					// The old sub-page may no longer exist after the new split; for example,
					// currentSubPage 3 on a page now split into 3 becomes 2.
					showLine(currentSubPage >= pageCount ? pageCount - 1 : currentSubPage);
				}
			}, 100);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes from the nav bar's settings button; the result code is not checked,
		// so the settings are reread after any return.
		if (1 == requestCode) {
			SharedPreferences pref = BookSettingActivity
					.loadPreferences(this);
			
			int newTextColor = pref.getInt("text_color", 0);
			int newTextSize = pref.getInt("text_size", 0);
			int newBgIndex = pref.getInt("bg", 0);
			
			// Text color change
			if (textColorIndex != newTextColor) {
				this.textView.setTextColor(getResources().getColor(
						BookSettingActivity.textColors[newTextColor]));
				textColorIndex = newTextColor;
			}
			
			// Bg change
			if (bgIndex != newBgIndex) {
        rootView.setBackgroundResource(BookSettingActivity.backgrounds[newBgIndex]);
				this.textView.setBackgroundResource(BookSettingActivity.backgrounds[newBgIndex]);
				bgIndex = newBgIndex;
			}
			
			// find current text position
			if (textSizeIndex != newTextSize) {
					// Larger text splits a page into more sub-pages, so isZoomIn makes
					// findLinePosition search forward from the recorded sub-page.
					boolean isZoomIn = (textSizeIndex < newTextSize);
					String filePath = this.book.path + File.separator + "recent.dat";
					XPSDataArrayStore<ReadRecord> recentRecords = new XPSDataArrayStore<ReadRecord>(filePath, this);
					recentRecords.load();

					// The new size and the move only happen when recent.dat holds a record; that
					// record, not the screen, supplies the page and the snippet to look for.
					if (recentRecords.size() > 0 ) {
						applyTextSize( newTextSize );
						/*
						 * 先计算出当前的页号
						 * 然后根据字符位置，从该页中找到字符所在的正确行号
						 */
	
						pageIndex = -1;
						this.	showPage(	recentRecords.get(0).pageIndex	);
						// findLinePosition reads the layout that showPage has just made, so it
						// must come second.
						showLine(	findLinePosition(recentRecords.get(0), isZoomIn)	);
					}
			}
		}
	}

	@Override
	public final void onSelected(int	which, int	position, Object data) {
		// which is the dialog id set in onCreateDialog: 3 for the page list and 2 for bookmarks.
		if (3	== which) {
			/*
			 * 跳转到指定页
			 */
			if (data == null)
				return;

			// indexOf gives -1 for an item not in pages, which showPage answers with the
			// first-page toast.
			showPage(	pages.indexOf(	data)	);
			showLine(0);
		} else if ( 2 == which) {
			// 根据书签，页跳转
			if (data == null)
				return;

			// restorePosition converts the bookmark's sub-page to the current text size.
			restorePosition(	(ReadRecord)data	);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// Without mImpl, or without a book from getData, the reader closes at once.
		if (mImpl == null) {
			finish();
			return;
		}

		if (this.getData() == null) {
			this.finish();
			return;
		}
		
    // Created before the Loader thread so that the thread has a handler to post to.
    handler = new Handler(this);

    this.book = (XPSBook) this.getData();
    int bt = book.getBookType();
    // Book types other than 2 and Constants.BOOK_TYPE_PDF are passed to AppLinkManager, and this
    // reader closes.
    if (2 != bt &&
        Constants.BOOK_TYPE_PDF != bt) {
      AppLinkManager.openFile(book.getFile(), this);
      this.finish();
      return;
    }
    
		XPSBookRecent.getInstance().addBookId(this.book.getDataId());
		
		this.setContentView(LayoutRes.book_reader);
		this.setTitle(book.title);
		
		this.showNavbar();
		this.getNavBar().setRightButton(null, DrawableRes.nav_button);
		// Back, the bookmark list and add-bookmark do the same as the bottom-bar buttons; any
		// other id opens the settings screen.
		this.getNavBar().setOnButtonClickListener(new BaseNavBar.OnButtonClickListener() {
      @Override
      public boolean onClick(View navbar, View	btn, int	id) {
        if (id == IdRes.back) {
          BookReader.this.finish();
          return false;
        } else if (id == IdRes.nav_bookmark_list) {
          BookReader.this.showBookmarkList();
        } else if (id == IdRes.nav_add_bookmark) {
          // 保存书签
          int msg;
          if (BookReader.this.saveRecord(false)) {
            msg = StringRes.bookmark_saved;
          } else {
            msg = StringRes.bookmark_save_failed;
          }
          Toast.makeText(BookReader.this, msg, Toast.LENGTH_SHORT).show();
        } else {
          // the right button: reader settings, read back in onActivityResult
          BookReader.this.startActivityForResult(new Intent(BookReader.this, BookSettingActivity.class), 1);
        }
        return true;
      }
    });
    
    rootView = findViewById(IdRes.content);
		textView = (TextView) rootView.findViewById(IdRes.reader_text);
		pageLabel = (TextView) this.findViewById(IdRes.page_label);

		bottomBar = this.findViewById(IdRes.bottom_bar);
		subBar = bottomBar
				.findViewById(IdRes.sub_bar);
		seekBar = (SeekBar) this.findViewById(IdRes.seek_bar);
		seekBar.setOnSeekBarChangeListener(this.seekListener);

		findViewById(IdRes.add_bookmark).setOnClickListener(
				clickListener);
		findViewById(IdRes.bookmark_list).setOnClickListener(
				clickListener);
		findViewById(IdRes.prev_page).setOnClickListener(
				clickListener);
		findViewById(IdRes.next_page).setOnClickListener(
				clickListener);
		findViewById(IdRes.toggle_bar).setOnClickListener(
				clickListener);
		findViewById(IdRes.toggle_sub_bar).setOnClickListener(
				clickListener);
		findViewById(IdRes.page_list).setOnClickListener(
				clickListener);

		// The progress dialog, id 90003, stays up until handleMessage dismisses it; cancelling it
		// finishes the reader.
		this.showDialog(90003);
		
		// Loading runs off the main thread, and its results come back only through handler.
		new Thread(new Loader(book)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		ListDialog ld = null;

		// The platform builds each managed dialog id once and reuses it on later showDialog calls,
		// so the page dialog is bound to the pages list present when it is first opened.
		switch (id) {
		case 3:
			// page selection dialog
			ld = new ListDialog(
					this,
					this.getResources().getString(
							StringRes.page_list_title),
					this.pages);
			dlg = ld;
			ld
					.setSelectionListener(this);
			ld
					.setDialogId(3);
			break;

		case 2:
			// book mark selection dialog
			ld = new ListDialog(
					this,
					this.getResources().getString(
							StringRes.bookmark_list_title),
					this.bookmarks);
			dlg = ld;
			ld
					.setSelectionListener(this);
			ld
					.setDialogId(2);
			break;

		case 90003:
			ProgressDialog pd = new ProgressDialog(this);
			dlg = pd;
			pd.setCancelable(true);
			pd.setTitle(this.getResources().getString(StringRes.loading_title));
			pd.setMessage(this.getResources().getString(
					StringRes.loading_message));
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          BookReader.this.finish();
        }
      });
			break;

		default:
			dlg = super.onCreateDialog(id);
		}

		return dlg;
	}

  @Override
  public void dataDidFinish(int code) {
  }

	@Override
	protected void onStart() {
		super.onStart();

		// 打开文件
		if (this.book != null) {
			this.openData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 保存阅读记录
		this.saveRecord(true);
	}

	@Override
	public void finish() {
		// Cleared before finishing so the Loader and the layout listener drop their messages
		// instead of working on a closed reader.
		handler = null;

		super.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			// The width is split into thirds by int division before the float: width 1080 gives w
			// 360, so x of 720 or more turns forward, x up to 360 turns back, and the middle
			// toggles the bottom bar.
			float w = this.rootView.getWidth() / 3;

			if (x >= w * 2) {
				turnPage(true);
				
				// Turning a page also hides the bottom bar if it was showing.
				if (this.navVisible) {
					this.bottomBar.setVisibility(View.GONE);
					this.navVisible = !this.navVisible ;
				}
			} else if (x <= w) {
				turnPage(false);
				
				if (this.navVisible) {
					this.bottomBar.setVisibility(View.GONE);
					this.navVisible = !this.navVisible ;
				}
			} else {
				// 显示/隐藏 底栏
				if (this.navVisible) {
					this.bottomBar.setVisibility(View.GONE);
					
				} else {
					this.bottomBar.setVisibility(View.VISIBLE);
				}
				this.navVisible = !this.navVisible ;
			}
		}
		
		return super.onTouchEvent(event);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Shares the bookmark actions with the nav bar buttons set in onCreate.
			if (id == IdRes.bookmark_list) {
				// 显示书签 列表
				BookReader.this.showBookmarkList();
			} else if (id == IdRes.add_bookmark) {
				// 保存书签
				int msg;
				if (BookReader.this.saveRecord(false)) {
					msg = StringRes.bookmark_saved;
				} else {
					msg = StringRes.bookmark_save_failed;
				}
				Toast.makeText(BookReader.this, msg, Toast.LENGTH_SHORT).show();
			} else if (id == IdRes.toggle_bar) {
				// 显示/隐藏 底栏
				if (BookReader.this.bottomBar.getVisibility() == View.VISIBLE) {
					BookReader.this.bottomBar.setVisibility(View.GONE);
				} else {
					BookReader.this.bottomBar.setVisibility(View.VISIBLE);
				}
			} else if (id == IdRes.toggle_sub_bar) {
				// 显示/隐藏 底栏右侧快捷按钮
				if (BookReader.this.subBar.getVisibility() == View.VISIBLE) {
					BookReader.this.subBar.setVisibility(View.GONE);
				} else {
					BookReader.this.subBar.setVisibility(View.VISIBLE);
				}
			} else if (id == IdRes.prev_page) {
				// 向前翻页
				BookReader.this.turnPage(false);
			} else if (id == IdRes.next_page) {
				// 向后翻页
				BookReader.this.turnPage(true);
			} else if (id == IdRes.page_list) {
				// 打开页列表
				BookReader.this.showDialog(3);
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		/*
		 * (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			/*
			 * 移动到i页
			 */
			showLine(progress - 1);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};


	/**
	 * 计算每种字体大小下每页的显示行数
	 * @return true/false
	 */
	final boolean	computePages() {
		
		boolean flag = true;
		this.isPortrait = (Configuration.ORIENTATION_PORTRAIT == this
				.getResources().getConfiguration().orientation);

		// One entry per text size, so pageLineCounts lines up with textSizes and textSizeIndex.
		int len = BookSettingActivity.textSizes.length;
		this.pageLineCounts = new int[len];

		// calc max lines per page
		int h = textView	.getHeight() - 4;
		
		flag = h > 0;
		
		if (flag) {
			for (int i = 0; i < len; i++) {
				// set text size
	      this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,	BookSettingActivity.textSizes[i]);
	
	      // computing
	      int textHeight = textView.getLineHeight();
	      // For example, h 1196 with a line height of 40 gives 29 lines.
	      pageLineCounts[i] = h / textHeight;
	      XLog.getLog().debug("BookReader page: " + pageLineCounts[i]);
			}
		}
		return flag;
	}

	/**
	 * 显示指定索引的页
	 * @param index
	 */
	private boolean	showPage(int index) {
		boolean flag = true;
		
		// An index equal to the one shown returns true without redrawing; callers set pageIndex to
		// -1 first when the layout must be redone.
		if (this.pageIndex == index) {
			flag = true;
		}else 	if (index >= this.pages.size()) {
			Toast.makeText(this,	StringRes.last_page,	Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (index < 0) {
			Toast.makeText(BookReader.this,	StringRes.first_page,	Toast.LENGTH_SHORT).show();
			flag = false;
		} else {
			this.pageIndex = index;
			this.currentPage = this.pages.get(index);
			
			textView.setText(this.currentPage.getText());
			// Measured at once with the view's exact width and an unspecified height, so
			// getLineCount gives the wrapped lines of the new text without waiting for a layout
			// pass.
			textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY), 0);
			/*
			 * show lines of current page
			 */
			totalLines = this.textView.getLineCount();
			
			/*
			 * and compute sub-page count of current page
			 */
			pageCount = totalLines / linesPerPage;
			if (totalLines % linesPerPage > 0) {
				pageCount++;
			}
			
			// The max is pageCount because showLine puts sub-page i at progress i + 1.
			seekBar.setMax(pageCount);
      seekBar.setProgress(0);
      seekBar.invalidate();
		}
		
		return flag;
	}

	/**
	 * 显示指定页中的某条线，不能跨页
	 * @param index 行
	 */
	final void	showLine(int index) {
		// A negative index becomes 0; an index past the last sub-page is not clamped here, but
		// displayRunnable caps the scroll line at the line count.
		if (index < 0) {
			index = 0;
		}

		/*
		 * move to line
		 */
		currentSubPage = index;
		this.seekBar.setProgress(index + 1);
		pageLabel.setText((index+1)+"/"+ this.pageCount);
		
		// Posted so the scroll runs after the view has laid out the text set by showPage.
		textView.post(this.displayRunnable);
	}
	
	Runnable displayRunnable = new Runnable() {
		@Override
		public void run() {
			Layout layout = textView.getLayout();
			if (layout != null) {
				
				// 显示对应的行
				int line = Math.min(currentSubPage * linesPerPage, layout.getLineCount());
				textView.scrollTo(0, layout.getLineTop(line));
			}
		}
	};

	/**
	 * Moves one sub-page; past either end it goes to the first sub-page of the next page or the
	 * last sub-page of the previous one. pageCount is read after showPage, so it belongs to the
	 * new page; if showPage refuses, nothing moves.
	 */
	private void turnPage(boolean isNext) {
		if (isNext) {
			int gotoLine = this.currentSubPage + 1;
			if (gotoLine >= this.pageCount) {
				if (!this.showPage(this.pageIndex + 1)) {
					return;
				}
				gotoLine = 0;
			}
			this.showLine(gotoLine);
		} else {
			int gotoLine = this.currentSubPage - 1;
			if (gotoLine < 0) {
				if (!this.showPage(this.pageIndex - 1)) {
					return;
				}
				gotoLine = this.pageCount - 1;
			}
			this.showLine(gotoLine);
		}
	}

	
  /**
   * Finds which sub-page of the current layout holds record.snippet, starting from
   * record.lineIndex and searching forward when isZoomIn, backward otherwise. Without a match the
   * recorded index is kept, capped at pageCount - 1, and without a layout it returns 0. showPage
   * must have laid out the page first.
   */
  private	int findLinePosition(ReadRecord record, boolean isZoomIn) {
    int gotoLine = 0;
    Layout layout = textView.getLayout();
    if (layout != null) {
      String text = record.snippet;
      gotoLine = record.lineIndex;
      
      if (isZoomIn) {
        /*
         * find next line index
         */
        // 大->小
        for (int i = gotoLine; i < this.pageCount; i++) {
          int start = layout.getLineStart(i * linesPerPage);
          int end = -1;
          if ((i + 1) * linesPerPage > totalLines - 1) {
            end = layout.getLineStart(totalLines - 1);
          } else {
            end = layout.getLineStart((i + 1) * linesPerPage);
          }
          
          String str = this.currentPage.getText().substring(start, end);
          if (str.contains(text)) {
            gotoLine = i;
            break;
          }
        }
      } else {
        /*
         * find pre line index
         */
        // 小->大
        if (gotoLine >= this.pageCount) {
          gotoLine = this.pageCount - 1;
        }
        
        for (int i = gotoLine; i >= 0; i--) {
          int start = layout.getLineStart(i * linesPerPage);
          int end = -1;
          if ((i + 1) * linesPerPage > totalLines - 1) {
            end = layout.getLineStart(totalLines - 1);
          } else {
            end = layout.getLineStart((i + 1) * linesPerPage);
          }
          
          String str = this.currentPage.getText().substring(start, end);
          if (str.contains(text)) {
            gotoLine = i;
            break;
          }
        }
      }
      
      // With no match, the recorded index can lie past the last sub-page of the new split.
      if (gotoLine >= this.pageCount) {
        gotoLine = this.pageCount - 1;
      }
    }
    
    return gotoLine;
	}

	/**
	 * Needs pageLineCounts from computePages; fixing the view at linesPerPage lines makes one
	 * screen show exactly one sub-page.
	 */
	private void applyTextSize(int newTextSize) {
		this.textSizeIndex = newTextSize;
		this.linesPerPage = this.pageLineCounts[this.textSizeIndex];
    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BookSettingActivity.textSizes[newTextSize]);
    this.textView.setLines(this.linesPerPage);
	}

	/**
	 * Opens the recorded page, then keeps the recorded sub-page if the text size matches;
	 * otherwise it finds the sub-page by snippet, searching backward when the current size is
	 * smaller and forward when it is larger.
	 */
	private void restorePosition(ReadRecord	record) {
		boolean isZoomIn = (this.textSizeIndex < record.textSizeIndex);
		this.showPage(record.pageIndex);
		
		int lineIndex = (this.textSizeIndex == record.textSizeIndex)
		? record.lineIndex
		: (isZoomIn ?
				findLinePosition(record, false) :
					findLinePosition(record, true));
		
		this.showLine(lineIndex);
	}
	
	/**
	 * 最后阅读记录条件，用于下次阅读。
	 * 当前界面隐藏或存取时自动调用。
	 * 
	 * @param saveRecent if <code>false</code> then save a book mark
	 */
	private boolean saveRecord(boolean saveRecent) {
		boolean flag = false;
		
		// Before any page is shown, nothing is saved and false is returned.
		if (this.pageCount > 0 && this.currentPage != null &&
				this.currentPage.getText() != null) {
			/*
			 * 页索引
			 * 行索引
			 * 横屏
			 * 字体大小
			 * 当前页前10个字符
			 */
			ReadRecord rr = new ReadRecord();
			rr.pageIndex = this.pageIndex;
			rr.lineIndex = this.currentSubPage;
			rr.textSizeIndex = this.textSizeIndex;
			// Holds the sub-page's first line number, for example 58 for sub-page 2 at 29 lines
			// per screen.
			rr.charOffset = this.currentSubPage * this.linesPerPage; 
			rr.landscape = !this.isPortrait;
			Layout layout = textView.getLayout();
			// The snippet is up to 10 characters from the start of that line: start 1200 in a
			// 1205-character text clamps end to 1205 and keeps 5 characters.
			int start = layout.getLineStart(this.currentSubPage * this.linesPerPage);
			int size = 10;
			int end = start + size;
			String text = this.currentPage.getText();
			if (end >= text.length()) {
				end = text.length();
				if (start >= end) {
					start = end;
				}
			}
			rr.snippet = text.substring(start, end);

			if (saveRecent) {
				// The recent store is not loaded before adding, unlike the bookmark store below,
				// so this record goes into a fresh list before saving.
				String filePath = book.path + File.separator + "recent.dat";
				XPSDataArrayStore<ReadRecord> recentRecords = new XPSDataArrayStore<ReadRecord>(filePath, this);
				recentRecords.add(	rr );
				flag = recentRecords.save();
			} else {
				// Bookmarks are loaded once and kept, so new ones join those already on file.
				if (null == this.bookmarks) {
					String filePath = book.path + File.separator + "bookmark.dat";
					this.bookmarks = new XPSDataArrayStore<ReadRecord>(filePath, this);
					this.bookmarks.load();
				}
				
				this.bookmarks.add(rr);
				flag = this.bookmarks.save();
			}
		}

		return flag;
	}

	/**
	 * 显示书签列表，没有书签时给出提示
	 */
	private void showBookmarkList() {
		if (null == this.bookmarks) {
			this.bookmarks = new XPSDataArrayStore<ReadRecord>(book.path + File.separator + "bookmark.dat", this);
			this.bookmarks.load();
		}
		// An empty store gives a toast instead of an empty dialog.
		if (this.bookmarks != null && this.bookmarks.size() > 0) {
			this.showDialog(2);
		} else {
			Toast.makeText(this, StringRes.no_bookmark, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Runs on a worker thread, writes the pages field and reports by message: 1 with pages, 3 when
	 * loading succeeded but gave no list, and 2 when loading failed.
	 */
	class Loader implements Runnable {
		XPSBook book;

		Loader( XPSBook book ) {
			this.book = book;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			
			Message msg = new Message();
			PageLoader loader = null;

      if (!book.format.equalsIgnoreCase(".epub")) {
        // Non-EPUB formats use PageLoader, which is told whether the book is of the PDF type.
        loader = new PageLoader(Constants.BOOK_TYPE_PDF == book.getBookType());
      } else {
        loader = new EpubPageLoader();
      }
			
			loader.setIndexingHandler(handler);
			if (loader.load(book.path + File.separator + book.contentFile)) {
				pages = loader.getPages();

        if (pages != null) {
          msg.what = 1;
        } else {
          msg.what = 3;
        }
			} else {
				msg.what = 2;
			}

			// finish() drops the handler: a closed reader gets no message
			final Handler h = handler;
			if (h != null) {
				h.sendMessage(msg);
			}
		}
	}
	
}
