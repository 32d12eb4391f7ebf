/*
 * Tracks touches and scroll changes to tell callers whether the view is still moving. A finger
 * that scrolls it marks a drag until it lifts. Every scroll change, fling frames included,
 * restarts an idle window.
 */
package com.privodex.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ScrollView that tells whether it is scrolling: while a finger drags it, and until its scroll
 * position has rested for SCROLL_IDLE_MILLIS (a fling counts as scrolling).
 */
public class ScrollView extends android.widget.ScrollView {

    private static final long SCROLL_IDLE_MILLIS = 100;

    private boolean mTouching;
    private boolean mDragging;
    private long mLastScrollTime;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isScrolling() {
        // Example: a last scroll at 1,000 ms reads as scrolling at 1,050 and as still at 1,100.
        return mDragging || SystemClock.uptimeMillis() - mLastScrollTime < SCROLL_IDLE_MILLIS;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mLastScrollTime = SystemClock.uptimeMillis();
        // A touch becomes a drag only once the content actually moves, so a tap that scrolls
        // nothing never counts.
        if (mTouching) {
            mDragging = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The flags are set before super dispatches, so scroll changes caused by this event
        // already see them.
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            mDragging = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
