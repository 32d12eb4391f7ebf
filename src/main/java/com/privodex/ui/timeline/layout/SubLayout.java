/*
 * Holds one SubContentLayout, created on first request to fill the width and wrap its height, and
 * passes destroy on to it. Children may draw past this layout's bounds.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.widget.FrameLayout;

import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * The timeline's area under the clips that holds the sub tracks (music, text, sticker).
 */
public class SubLayout extends FrameLayout {

    /**
     * The handle width of the sub tracks' trimmers.
     */
    public static int defaultHandleWidth() {
        return TrimmerEdgeView.defaultHandleWidth();
    }

    private SubContentLayout mContentLayout;

    public SubLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    /**
     * The tracks' layout; it is created on first use.
     */
    public SubContentLayout getContentLayout() {
        if (mContentLayout == null) {
            mContentLayout = new SubContentLayout(getContext());
            mContentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(mContentLayout);
        }
        return mContentLayout;
    }

    /**
     * Lets callers check for the tracks without creating them.
     */
    public boolean hasContentLayout() {
        return mContentLayout != null;
    }

    public void destroy() {
        if (mContentLayout != null) {
            mContentLayout.destroy();
            // Dropped so that the next getContentLayout builds and adds a fresh one.
            mContentLayout = null;
        }
    }
}
