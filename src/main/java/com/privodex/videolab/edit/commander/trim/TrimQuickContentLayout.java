/*
 * A QuickContentLayout with String content that adds only the three standard view constructors;
 * the one-argument form passes a null attribute set.
 */
package com.privodex.videolab.edit.commander.trim;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.quick.QuickContentLayout;

public class TrimQuickContentLayout extends QuickContentLayout<String> {

	public TrimQuickContentLayout(Context context) {
		super(context, null);
	}
	
	public TrimQuickContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TrimQuickContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
