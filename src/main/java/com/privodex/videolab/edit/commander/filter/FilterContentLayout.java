/*
 * A filter-panel ContentLayout that keeps the parent's construction and style setup and changes
 * one thing: child views are no longer clipped to this layout's bounds.
 */
package com.privodex.videolab.edit.commander.filter;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.commander.ContentLayout;

public class FilterContentLayout extends ContentLayout {

    public FilterContentLayout(Context context) {
        super(context, null);
    }

    public FilterContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // This runs after super.initStyle, so it overrides any clipping value the parent set
        // there.
        setClipChildren(false);
    }
}
