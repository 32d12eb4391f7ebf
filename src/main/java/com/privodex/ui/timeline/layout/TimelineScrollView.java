package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.view.MotionEvent;

import com.privodex.ui.relay.RelayHorizontalScrollView;

/**
 * The timeline's horizontal scroll view. Trimmers find it by its class name to keep their content
 * in sight while scrolling.
 */
public class TimelineScrollView extends RelayHorizontalScrollView {

    private boolean mNotifying = true;

    public TimelineScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Scrolls to x. With notify false the scroll events of this call are marked as not to be
     * reported (see isNotifying); for an animated scroll, until it ends or a finger comes down.
     */
    public void setScrollX(int x, boolean animated, boolean notify) {
        mNotifying = notify;
        if (animated) {
            smoothScrollTo(x, getScrollY());
        } else {
            scrollTo(x, getScrollY());
            mNotifying = true;
        }
    }

    /**
     * False while a setScrollX(x, animated, false) is scrolling.
     */
    public boolean isNotifying() {
        return mNotifying;
    }

    @Override
    public void performEventFinish() {
        mNotifying = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mNotifying = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops a fling where it is.
     */
    public void stopFling() {
        fling(0);
    }
}
