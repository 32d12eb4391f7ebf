/*
 * Process-wide singleton that forwards every call to one TimelineAutoScrollHelper, so all callers
 * share its scroll view, its listener and whether it is scrolling. The scroll view has to be set
 * before any scroll starts. The check methods return a State from the helper that a caller can
 * hand to startAutoScroll, and each start replaces the listener, so only the latest caller
 * receives frame offsets.
 */
package com.privodex.ui.timeline.model;

import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * The one auto scroller of the timeline's scroll view, shared by everything that drags on the
 * timeline. It is created on first use and set up by the timeline with its scroll view.
 */
public class TimelineScrollViewManager {

    private static TimelineScrollViewManager sManager;

    /**
     * Created on the first call and kept in the static field; nothing here ever clears or replaces
     * it.
     */
    public static TimelineScrollViewManager manager() {
        if (sManager == null) {
            sManager = new TimelineScrollViewManager();
        }
        return sManager;
    }

    private final TimelineAutoScrollHelper mHelper = new TimelineAutoScrollHelper();

    private TimelineScrollViewManager() {
    }

    public void setScrollView(HorizontalScrollView scrollView) {
        mHelper.setHorizontalScrollView(scrollView);
    }

    public boolean isAutoScrolling() {
        return mHelper.isAutoScrolling();
    }

    public void setAutoScrollMarginEnabled(boolean enabled, int autoScrollMax) {
        mHelper.setAutoScrollMarginEnabled(enabled, autoScrollMax);
    }

    /**
     * Starts scrolling in the state's direction; the listener gets every frame's offset.
     */
    public void startAutoScroll(TimelineAutoScrollHelper.State state, TimelineAutoScrollHelperListener listener) {
        // The listener is swapped before the start call, so the helper never starts with the
        // previous caller's listener still attached.
        mHelper.setAutoScrollHelperListener(listener);
        mHelper.startAutoScroll(state);
    }

    public void stopAutoScroll() {
        mHelper.stopAutoScroll();
    }

    public void autoScrolling(TrimmerTouchPoints points, PointF movePoint, Rect validRect) {
        mHelper.autoScrolling(points, movePoint, validRect);
    }

    public TimelineAutoScrollHelper.State checkDragAutoScrolling(TrimmerTouchPoints points, PointF offset, Rect validRect) {
        return mHelper.checkDragAutoScrolling(points, offset, validRect);
    }

    public TimelineAutoScrollHelper.State checkEdgeAutoScrolling(TrimmerTouchPoints points, Rect validRect, int minWidth, int maxWidth, TrimmerEdgeView.Position position) {
        return mHelper.checkEdgeAutoScrolling(points, validRect, minWidth, maxWidth, position);
    }

    /**
     * The distance scrolled since the auto scroll started.
     */
    public Point getAutoScrollDistance() {
        // Read from the helper, so it belongs to whichever caller started the current scroll.
        return mHelper.getDistance();
    }
}
