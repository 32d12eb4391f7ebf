/*
 * Scrolls a HorizontalScrollView by STEP on each animation frame while the state is LEFT or RIGHT.
 * startAutoScroll posts one self-reposting frame runnable and later calls only change direction.
 * stopAutoScroll sets IDLE and removes the pending frame, and setOnScrolled registers a callback
 * that runs after every frame that really moved the view.
 */
package com.privodex.ui.order.gesture;

import android.widget.HorizontalScrollView;

import com.privodex.GlobalResource;

/**
 * Scrolls the order strip on every animation frame while an item is dragged at an edge.
 */
public class OrderAutoScrollHelper {

    public enum State {
        IDLE, LEFT, RIGHT
    }

    /** Points scrolled per frame. */
    public static final int STEP = GlobalResource.getPxInt(6);

    private final HorizontalScrollView mScrollView;
    private State mState = State.IDLE;
    private Runnable mOnScrolled;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // A frame that finds IDLE ends the loop without reposting.
            if (mState == State.IDLE) return;
            int before = mScrollView.getScrollX();
            mScrollView.scrollBy(mState == State.LEFT ? -STEP : STEP, 0);
            // The scroll view clamps at its ends, so at an edge the position stays the same and
            // onScrolled is not run.
            if (mScrollView.getScrollX() != before && mOnScrolled != null) mOnScrolled.run();
            // Reposts itself for the next frame, so one post keeps scrolling until the state
            // becomes IDLE.
            mScrollView.postOnAnimation(this);
        }
    };

    public OrderAutoScrollHelper(HorizontalScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * onScrolled runs after each frame that moved the strip.
     */
    public void setOnScrolled(Runnable onScrolled) {
        mOnScrolled = onScrolled;
    }

    /**
     * Starting while running only changes the direction.
     */
    public void startAutoScroll(State state) {
        boolean running = mState != State.IDLE;
        mState = state;
        // Posts only when going from IDLE to moving, so repeated starts never queue a second frame
        // loop, which would double the speed.
        if (!running && state != State.IDLE) mScrollView.postOnAnimation(mFrame);
    }

    public void stopAutoScroll() {
        mState = State.IDLE;
        // Removes the already-posted frame so no further frame runs after stopping.
        mScrollView.removeCallbacks(mFrame);
    }

    public State getState() {
        return mState;
    }
}
