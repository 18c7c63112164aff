/*
 * A plain PreferenceCategory with the two-argument constructor that preference XML inflation
 * calls.
 */
package com.lorrazo.xps.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class XPreferenceCategory extends PreferenceCategory {
	public XPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
