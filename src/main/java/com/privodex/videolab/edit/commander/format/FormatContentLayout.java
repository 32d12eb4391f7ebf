/*
 * Gives the format commander its own ContentLayout type without adding behavior; each constructor
 * hands its arguments unchanged to the matching ContentLayout constructor.
 */
package com.privodex.videolab.edit.commander.format;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.ContentLayout;

public class FormatContentLayout extends ContentLayout {

    public FormatContentLayout(Context context) {
        super(context);
    }

    /**
     * Android's layout inflater looks up this (Context, AttributeSet) signature when building a
     * view from XML.
     */
    public FormatContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormatContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
