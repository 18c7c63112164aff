/*
 * A plain Preference with the two-argument constructor that preference XML inflation calls.
 */
package com.lorrazo.xps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class XPreference extends Preference {
	public XPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
