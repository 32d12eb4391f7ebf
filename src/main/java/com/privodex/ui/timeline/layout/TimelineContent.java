/*
 * Stacks the main row over the sub tracks in one frame. setMainLayoutHeight sizes the main row and
 * pushes the sub tracks down by the same height. The content's width comes from its own layout
 * params, not from what its children ask for.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * What the timeline scrolls: the main row of clips on top and the sub tracks under it.
 */
public class TimelineContent extends FrameLayout {

    private final MainLayout mMainLayout;
    private final SubLayout mSubLayout;

    public TimelineContent(Context context) {
        super(context);
        setClipChildren(false);
        mMainLayout = new MainLayout(context);
        mSubLayout = new SubLayout(context);
        addView(mMainLayout);
        // Added second, so the sub layout draws above the main row wherever they overlap.
        addView(mSubLayout);
    }

    /**
     * The scroll view measures its child with no width limit; the content keeps the width the
     * timeline gives it (see TimelineLayout.layoutContent), not the width its children ask for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout params with a pixel width must be set before the first measure; the children are
        // then measured against that exact width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public MainLayout getMainLayout() {
        return mMainLayout;
    }

    public SubLayout getSubLayout() {
        return mSubLayout;
    }

    /**
     * The main row takes mainHeight from the top; the sub tracks take the rest.
     */
    public void setMainLayoutHeight(int mainHeight) {
        mMainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mainHeight));
        LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Example: mainHeight 120 starts the sub tracks at y 120, and they fill the rest of the
        // height.
        subParams.topMargin = mainHeight;
        mSubLayout.setLayoutParams(subParams);
    }
}
