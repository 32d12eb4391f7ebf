/*
 * Turns a horizontal drag on this play layout into at most one swipe callback per touch gesture.
 * The touch listener is installed once inflation finishes and is removed in destroy(). On each
 * event it compares the current x with the x recorded at ACTION_DOWN. When the distance passes a
 * tolerance, it sets a latch and calls the weakly held listener's left or right method. The latch
 * is cleared on ACTION_UP or ACTION_CANCEL.
 */
package com.privodex.videolab.edit.commander.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.av.edit.ui.PlayLayout;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class FilterPlayLayout extends PlayLayout {

    /**
     * Held weakly, so this layout does not keep the listener alive; every callback checks both the
     * reference and its target before calling.
     */
    public WeakReference<OnFilterPlayListener> filterPlayListener;

    /**
     * X coordinate of the gesture's ACTION_DOWN, in the view's own pixel coordinates.
     */
    private int mFirstTouchedX;
    /**
     * Latch that stops a gesture from firing a second swipe; it stays true until the finger lifts
     * or the gesture is cancelled.
     */
    private boolean mSwipeEvented;

    /**
     * The drag distance must exceed this value, not just equal it, before a swipe fires.
     */
    private static final float TOUCH_TOLERANCE = 30f;

    // swipe listener.
    private OnTouchListener mSwipeListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {

            final int action = motionEvent.getAction();
            final int x = (int) motionEvent.getX();

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    // A DOWN that arrives while latched keeps the earlier start x.
                    if ( mSwipeEvented ) {
                        return true;

                    } else {
                        mFirstTouchedX = x;
                        return true;
                    }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Clearing the latch here lets the next gesture fire a new swipe.
                    mSwipeEvented = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    if ( mSwipeEvented ) {
                        return true;

                    } else {
                        // Positive when the finger moved left. For example, DOWN at 200 then MOVE
                        // to 160 gives 40, which is over 30, so swipeToLeft fires. A MOVE to 180
                        // gives 20, so nothing fires yet.
                        float moved = (mFirstTouchedX - x);
                        if ( Math.abs(moved) > TOUCH_TOLERANCE ) {
                            mSwipeEvented = true;

                            if ( moved > 0 ) {
                                if ( filterPlayListener != null && Objects.nonNull(filterPlayListener.get()) ) {
                                    filterPlayListener.get().swipeToLeft();
                                }

                            } else {
                                if ( filterPlayListener != null && Objects.nonNull(filterPlayListener.get()) ) {
                                    filterPlayListener.get().swipeToRight();
                                }
                            }
                        }
                    }
                    break;
            }

            // The listener consumes every event, including DOWN, so the rest of each gesture keeps
            // coming to it.
            return true;
        }
    };


    public FilterPlayLayout(Context context) { super(context); }

    public FilterPlayLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public FilterPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Installed after inflation so it replaces any touch listener set while the layout was
        // being built.
        setOnTouchListener(mSwipeListener);
    }

    @Override
    public void destroy() {
        super.destroy();

        setOnTouchListener(null);

        filterPlayListener = null;
        mSwipeListener = null;
    }

    // ----------------------------------------------------------------------------------------
    // interface.
    // ----------------------------------------------------------------------------------------

    public void setFilterPlayListener(OnFilterPlayListener filterPlayListener) {
        // Each call wraps the argument in a new reference. Passing null leaves get() returning
        // null, so swipes are ignored.
        this.filterPlayListener = new WeakReference<>(filterPlayListener);
    }

    // ----------------------------------------------------------------------------------------
    // interface.
    // ----------------------------------------------------------------------------------------

    public interface OnFilterPlayListener {

        void swipeToRight();

        void swipeToLeft();
    }

} // end class FilterPlayLayout
