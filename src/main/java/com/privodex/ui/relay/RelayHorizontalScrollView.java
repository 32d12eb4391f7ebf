/*
 * Tracks whether a finger is down and, after it lifts, checks every END_CHECK_MILLIS until the
 * scroll offset stops changing. dispatchTouchEvent sends BEGAN and starts the end check on up or
 * cancel. onScrollChanged relays each move as DRAGGING or DECELERATING and restarts the check.
 * mEndCheck finally relays ENDED and calls performEventFinish. mTouching and mLastCheckScrollX are
 * the state these three share, all on the UI thread.
 */
package com.privodex.ui.relay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.ui.HorizontalScrollView;

/**
 * HorizontalScrollView that relays every scroll change to a listener together with the state of
 * the scroll event: BEGAN on touch down, DRAGGING while the finger moves it, DECELERATING while it
 * moves on its own (fling or scroll by code), ENDED once it has rested for END_CHECK_MILLIS after
 * the finger left. performEventFinish runs at each ENDED. After each layout and scroll change,
 * onRelayLayoutFront gets the visible part of the content, for subclasses that lay out only what
 * is visible.
 */
public class RelayHorizontalScrollView extends HorizontalScrollView {

    /**
     * Example: a fling that moves every frame keeps resetting this 50 ms wait, so ENDED comes 50
     * ms after the last change.
     */
    private static final long END_CHECK_MILLIS = 50;

    public enum EventState {
        BEGAN, DRAGGING, DECELERATING, ENDED;

        public boolean isEnded() {
            return this == ENDED;
        }
    }

    public interface OnScrollEventListener {
        void onScrollEvent(View view, int l, int t, int oldl, int oldt, EventState state);
    }

    private OnScrollEventListener mScrollEventListener;
    private boolean mTouching;
    /**
     * The scroll x at the moment the end check was posted; the check ends the event only if x
     * still equals it.
     */
    private int mLastCheckScrollX;

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            // A new touch began after the check was posted; that touch's own up posts a fresh
            // check.
            if (mTouching) {
                return;
            }
            // Only the horizontal offset is compared, since this view scrolls on x.
            if (getScrollX() != mLastCheckScrollX) {
                postEndCheck();
                return;
            }
            // ENDED carries the resting offset as both the old and the new position.
            relay(getScrollX(), getScrollY(), getScrollX(), getScrollY(), EventState.ENDED);
            performEventFinish();
        }
    };

    public RelayHorizontalScrollView(Context context) {
        super(context);
    }

    public RelayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelayHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollEventListener(OnScrollEventListener listener) {
        mScrollEventListener = listener;
    }

    /** Runs once each time a scroll event has ended. */
    public void performEventFinish() {
    }

    /** This view's frame (l, t, r, b) and the visible window of the content it scrolls. */
    public void onRelayLayoutFront(int l, int t, int r, int b, int scrollX, int scrollY, int visibleWidth, int visibleHeight) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        onRelayLayoutFront(l, t, r, b, getScrollX(), getScrollY(), getWidth(), getHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            // Drops a pending end check so the previous event does not end after this one has
            // begun.
            removeCallbacks(mEndCheck);
            relay(getScrollX(), getScrollY(), getScrollX(), getScrollY(), EventState.BEGAN);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            postEndCheck();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onRelayLayoutFront(getLeft(), getTop(), getRight(), getBottom(), l, t, getWidth(), getHeight());
        // The state depends only on whether a finger is down, so a scroll set by code while
        // touching counts as DRAGGING.
        relay(l, t, oldl, oldt, mTouching ? EventState.DRAGGING : EventState.DECELERATING);
        if (!mTouching) {
            // Each change while no finger is down pushes the end check back.
            postEndCheck();
        }
    }

    private void postEndCheck() {
        // Removing first keeps at most one check pending.
        removeCallbacks(mEndCheck);
        mLastCheckScrollX = getScrollX();
        postDelayed(mEndCheck, END_CHECK_MILLIS);
    }

    private void relay(int l, int t, int oldl, int oldt, EventState state) {
        if (mScrollEventListener != null) {
            mScrollEventListener.onScrollEvent(this, l, t, oldl, oldt, state);
        }
    }
}
