/*
 * Remembers the views it was given in two lists, so removing, hiding and shifting touch only those
 * and leave other children alone. Each add puts the view in the layout and in its list together;
 * each remove takes out every listed view and empties the list.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.ui.timeline.item.TimelineItem;

import java.util.ArrayList;

/**
 * The area between a trimmer's handles. It holds the views added as content or overlay; other
 * children (such as a clip's thumbnails) stay when those are removed. While the trimmer's left part
 * is scrolled out of sight, the added views are shifted so they stay in sight.
 */
public class TrimmerContentLayout extends FrameLayout {

    private final ArrayList<View> mContentViews = new ArrayList<>();
    private final ArrayList<View> mOverlayViews = new ArrayList<>();

    public TrimmerContentLayout(Context context) {
        super(context);
    }

    public TrimmerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addContentLayout(ViewGroup contentLayout) {
        // Appended after the existing children, so it draws over views added before it, such as
        // thumbnails.
        addView(contentLayout);
        mContentViews.add(contentLayout);
    }

    public void removeContentLayout() {
        for (View view : mContentViews) removeView(view);
        mContentViews.clear();
    }

    public void addOverlayLayout(ViewGroup overlayLayout) {
        addView(overlayLayout);
        mOverlayViews.add(overlayLayout);
    }

    public void removeOverlayLayout() {
        for (View view : mOverlayViews) removeView(view);
        mOverlayViews.clear();
    }

    public void showHideContentLayout(boolean show) {
        // Overlay views keep their visibility.
        for (View view : mContentViews) view.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Called when the trimmer's item has changed; the base shows nothing of the item.
     */
    public void refresh(TimelineItem item) {
    }

    /**
     * marginStart is where the visible part of the trimmer begins, counted from its left edge;
     * the content already starts after one handle, so the added views move by the rest.
     */
    public void refreshScroll(int marginStart, int handleWidth, int edgeHandleWidth) {
        // Example: marginStart 50 with 20-point handles gives a shift of 30; while marginStart is
        // at most the handle width the shift is 0. Content and overlays always move by the same
        // amount.
        float shift = Math.max(0, marginStart - handleWidth);
        for (View view : mContentViews) view.setTranslationX(shift);
        for (View view : mOverlayViews) view.setTranslationX(shift);
    }
}
