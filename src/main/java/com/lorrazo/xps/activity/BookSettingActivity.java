/*
 * Lets the user pick one of three text sizes, four text colours and four backgrounds for the
 * reader, and stores each choice at once in the "bookreader" preferences. BookReader shares
 * loadPreferences and uses the stored values to index the three static arrays. Each group of
 * option buttons sits under a view tagged "size", "color" or "bg". A single click listener finds
 * the group from the parent's tag, redraws every group to mark the selection, saves all three
 * values and sets a result for BookReader to reread.
 */
package com.lorrazo.xps.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.xps.ColorRes;
import com.lorrazo.xps.DrawableRes;
import com.lorrazo.xps.IdRes;
import com.lorrazo.xps.LayoutRes;
import com.lorrazo.xps.StringRes;
import com.lorrazo.xps.base.BaseActivity;

public class BookSettingActivity extends BaseActivity {
	/**
	 * Sizes in sp; BookReader keeps one line count per entry, so a stored size index must stay
	 * within 0..2.
	 */
	public	static	int[]	textSizes = {16, 20, 24};
	/**
	 * Stored colour and background indexes run from 0 to 3, matching the four option buttons.
	 */
	public	static	int[]	textColors = {ColorRes.text_color1,
			ColorRes.text_color2, ColorRes.text_color3, ColorRes.text_color4};
	public	static	int[]	backgrounds = {ColorRes.bg_color1,
			ColorRes.bg_color2, DrawableRes.reader_bg, ColorRes.bg_color4};

	/**
	 * Held here while the screen is open, and written back together with the other two on every
	 * change.
	 */
	int textSizeIndex = 1;
	int textColorIndex = 0;
	int bgIndex = 0;

	SharedPreferences prefs = null;
	
	/**
	 * If fewer than three entries are stored, all three keys are reset to the defaults of size 1,
	 * colour 0 and background 0, so a file holding only text_size 2 comes back as size 1.
	 */
	public static SharedPreferences loadPreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(
				"bookreader", MODE_PRIVATE);
		
		if (pref.getAll().size() < 3) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("text_size", 1);
			editor.putInt("text_color", 0);
			editor.putInt("bg", 0);
			editor.commit();
		}
		return pref;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(LayoutRes.book_setting);
		this.showNavbar();
		this.getNavBar().setTitle(this.getResources().getString(StringRes.setting_title));

		this.prefs = BookSettingActivity.loadPreferences(this);
		this.textSizeIndex = this.prefs.getInt("text_size", 0);
		this.textColorIndex = this.prefs.getInt("text_color", 0);
		this.bgIndex = this.prefs.getInt("bg", 0);
		
		View root = this.findViewById(IdRes.content);

		// set text size icons
		int[] itemIds = new int[]{IdRes.option1, IdRes.option2,
				IdRes.option3, IdRes.option4};
		// The same four option ids are reused inside each group, so each group view is found by
		// its tag first.
		this.updateSizeButtons(root.findViewWithTag("size"), itemIds, textSizeIndex);

		// set text color icons
		this.updateColorButtons(root.findViewWithTag("color"), itemIds, textColorIndex);
		
		// set bg icons
		this.updateBgButtons(root.findViewWithTag("bg"), itemIds, bgIndex);
	}
	
	/**
	 * Only the first three ids are used, matching the three entries of textSizes; option4 in the
	 * size group gets no listener or icon here.
	 */
	final void updateSizeButtons(View p, int[] btns, int selected) {
		boolean isSelected;
		for (int i = 0; i < 3; i++) {
			isSelected = (i == selected);
			View view = p.findViewById(btns[i]);
			view.setOnClickListener(this.clickListener);
			
			switch (i) {
			case 0:
				view.setBackgroundResource(isSelected ? DrawableRes.text_size_small_selected : DrawableRes.text_size_small);
				break;
			case 1:
				view.setBackgroundResource(isSelected ? DrawableRes.text_size_medium_selected : DrawableRes.text_size_medium);
				break;
			default:
				view.setBackgroundResource(isSelected ? DrawableRes.text_size_large_selected : DrawableRes.text_size_large);
				break;
			}
		}
	}
	
	/**
	 * Four colour options, one per entry of textColors; only the selected index gets the selected
	 * icon.
	 */
	final void updateColorButtons(View p, int[] btns, int selected) {
		boolean isSelected;
		for (int i = 0; i < 4; i++) {
			isSelected = (selected == i);
			View view = p.findViewById(btns[i]);
			view.setOnClickListener(this.clickListener);
			
			switch (i) {
			case 0:
				view.setBackgroundResource(isSelected ? DrawableRes.color_option1_selected : DrawableRes.color_option1);
				break;
			case 1:
				view.setBackgroundResource(isSelected ? DrawableRes.color_option2_selected : DrawableRes.color_option2);
				break;
			case 2:
				view.setBackgroundResource(isSelected ? DrawableRes.color_option3_selected : DrawableRes.color_option3);
				break;
			default:
				view.setBackgroundResource(isSelected ? DrawableRes.color_option4_selected : DrawableRes.color_option4);
				break;
			}
		}
	}
	
  /**
   * Same pattern for the four backgrounds, one button per entry of backgrounds.
   */
  final void updateBgButtons(View p, int[] btns, int selected) {
    boolean isSelected;
    for (int i = 0; i < 4; i++) {
      isSelected = (selected == i);
      View view = p.findViewById(btns[i]);
      view.setOnClickListener(this.clickListener);
      
      switch (i) {
      case 0:
        view.setBackgroundResource(isSelected ? DrawableRes.bg_option1_selected : DrawableRes.bg_option1);
        break;
      case 1:
        view.setBackgroundResource(isSelected ? DrawableRes.bg_option2_selected : DrawableRes.bg_option2);
        break;
      case 2:
        view.setBackgroundResource(isSelected ? DrawableRes.bg_option3_selected : DrawableRes.bg_option3);
        break;
      default:
        view.setBackgroundResource(isSelected ? DrawableRes.bg_option4_selected : DrawableRes.bg_option4);
        break;
      }
    }
  }
	

	View.OnClickListener clickListener = new View.OnClickListener() {
		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			// index stays -1 for any other id, and then nothing is changed or saved.
			int index = -1;
			boolean isChanged = false;

			if (id == IdRes.option1) {
				index = 0;
			} else if (id == IdRes.option2) {
				index = 1;
			} else if (id == IdRes.option3) {
				index = 2;
			} else if (id == IdRes.option4) {
				index = 3;
			}

			// every group uses the same button ids, the group is told by the tag of the parent
			Object group = ((View) v.getParent()).getTag();
			if (index >= 0) {
				if ("size".equals(group)) {
					BookSettingActivity.this.textSizeIndex = index;
					isChanged = true;
				} else if ("color".equals(group)) {
					BookSettingActivity.this.textColorIndex = index;
					isChanged = true;
				} else if ("bg".equals(group)) {
					BookSettingActivity.this.bgIndex = index;
					isChanged = true;
				}
			}
			
			// All three groups are redrawn and all three values are saved, even when only one
			// changed.
			if (isChanged) {
				// rebuild buttons
				View root = BookSettingActivity.this.findViewById(IdRes.content);
				
				// set text size icons
				int[] itemIds = new int[]{IdRes.option1, IdRes.option2, IdRes.option3, IdRes.option4};
				BookSettingActivity.this.updateSizeButtons(root.findViewWithTag("size"), itemIds, textSizeIndex);
				
				// set text color icons
				BookSettingActivity.this.updateColorButtons(root.findViewWithTag("color"), itemIds, textColorIndex);
		   
		    // set bg icons
        BookSettingActivity.this.updateBgButtons(root.findViewWithTag("bg"), itemIds, bgIndex);
		            
				// save preferences
				SharedPreferences.Editor editor = BookSettingActivity.this.prefs.edit();
				editor.putInt("text_size", BookSettingActivity.this.textSizeIndex);
				editor.putInt("text_color", BookSettingActivity.this.textColorIndex);
        editor.putInt("bg", BookSettingActivity.this.bgIndex);
				// commit writes synchronously, so the values are stored before BookReader reads
				// them in onActivityResult.
				editor.commit();
				
				// BookReader checks only the request code, so this result code only signals that
				// something changed.
				BookSettingActivity.this.setResult(RESULT_FIRST_USER);
			}
		}
	};

	
}
