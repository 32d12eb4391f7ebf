/*
 * Runs edge auto-scrolling for a timeline held in a horizontal scroll view and, optionally, a
 * vertical one. Touch code asks checkEdgeAutoScrolling (dragging a trimmer edge) or
 * checkDragAutoScrolling (dragging content) for a State, starts scrolling with startAutoScroll,
 * and calls autoScrolling on each move so speed follows the touch's nearness to the edge. Once
 * started, doFrameTime posts itself again through AppThread every frame, moves the view by a
 * velocity-based step, and reports the per-frame and total offset to the listener. The loop ends
 * when a scroll bound is reached or stopAutoScroll sets IDLE. The horizontal view must be set
 * before startAutoScroll.
 */
package com.privodex.ui.timeline.autoscroll;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.geometry.Size;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

public class TimelineAutoScrollHelper implements AppThread.FrameCallback {
    private static final String TAG = "TimelineAutoScrollHelper";

    public TimelineAutoScrollHelper() {

    }

    /**
     * Stops any running scroll, then drops the view and listener references. A frame callback
     * still queued returns early once mHorizontalScrollView is null.
     */
    public void destroy() {
        if (mState != State.IDLE) {
            stopAutoScroll();
        }

        mHorizontalScrollView = null;
        mVerticalScrollView = null;
        mListener = null;
    }

    // State Enum
    public enum State {
        IDLE,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,

        UNKNOWN
    }

    private HorizontalScrollView mHorizontalScrollView;
    private ScrollView mVerticalScrollView;

    private State mState = State.IDLE;

    /**
     * The default of 0.1 gives a step of (int)(0.1 * 10) = 1 px per frame. autoScrolling replaces
     * it from the touch distance, and stopAutoScroll restores it.
     */
    private double mVelocity = 0.1;
    /**
     * Scroll offset seen at the previous frame; each frame's change is measured from it.
     */
    private Point mCacheScrollOffset = Point.zero();
    private Point mChangingOffset = Point.zero();

    /**
     * Total distance scrolled since startAutoScroll, measured from mCacheInitialOffset.
     */
    private int mHorizontalDistance;
    private int mVerticalDistance;
    private Point mCacheInitialOffset = Point.zero();

    /**
     * Width in pixels of the edge zones that trigger and scale scrolling, vertical and horizontal.
     */
    protected final static int AUTO_SCROLL_MARGIN_VERTICAL = GlobalResource.getPxInt(15);
    protected final static int AUTO_SCROLL_MARGIN = GlobalResource.getPxInt(40);

    private TimelineAutoScrollHelperListener mListener;

    /**
     * When enabled, LEFT scrolling at scrollX 0 grows mAutoScrollMargin up to mAutoScrollMaxMargin
     * instead of stopping.
     */
    private boolean mAutoScrollMarginEnabled = false;
    private int mAutoScrollMaxMargin;
    private int mAutoScrollMargin = 0;

    @Override
    public void doFrameTime(Time frameTime) {

        if (mHorizontalScrollView == null) {
            return;
        }

        // Content width. RIGHT keeps going while the screen width plus scrollX is smaller than it.
        // Example: content 3000 and screen 1080 stop once scrollX reaches 1920.
        int scrollWidth = mHorizontalScrollView.getChildAt(0).getWidth();

        try {

            Thread.sleep(1);

            int scrollOffsetX = mHorizontalScrollView.getScrollX();
            int scrollOffsetY = 0;

            if (mVerticalScrollView != null) {
                scrollOffsetY = mVerticalScrollView.getScrollY();
            }

            Size screenSize = GlobalFeature.getScreenSize();
            // Example: a velocity of 2.0 gives 20 px per frame; any velocity below 0.1 gives 0.
            int distance = (int) (mVelocity * 10);

            if (mState == State.RIGHT || mState == State.LEFT) {

                if (mState == State.RIGHT && (screenSize.width + scrollOffsetX) < scrollWidth) {
                    scrollOffsetX += distance;
                } else if (mState == State.LEFT && scrollOffsetX > 0) {
                    scrollOffsetX -= distance;
                } else if (mState == State.LEFT && mAutoScrollMarginEnabled) {
                    if (isAutoScrolling()) {
                        mAutoScrollMargin += distance;

                        if (mAutoScrollMargin > mAutoScrollMaxMargin) {
                            mAutoScrollMargin = mAutoScrollMaxMargin;
                            stopAutoScroll();
                        }
                    }
                } else {
                    stopAutoScroll();
                }

                // A frame that has just stopped does not move the view.
                if (isAutoScrolling()) {
                    mHorizontalScrollView.scrollTo(scrollOffsetX, mHorizontalScrollView.getScrollY());
                }

            } else {

                if (mState == State.BOTTOM && mVerticalScrollView != null
                        && (mVerticalScrollView.getHeight() + scrollOffsetY) < mVerticalScrollView.getChildAt(0).getHeight()) {
                    scrollOffsetY += distance;
                } else if (mState == State.TOP && scrollOffsetY > 0) {
                    scrollOffsetY -= distance;
                } else {
                    stopAutoScroll();
                }

                if (isAutoScrolling() && mVerticalScrollView != null) {
                    mVerticalScrollView.scrollTo(mVerticalScrollView.getScrollX(), scrollOffsetY);
                }
            }

            Point changingOffset = new Point(
                    scrollOffsetX - mCacheScrollOffset.x,
                    scrollOffsetY - mCacheScrollOffset.y);

            mHorizontalDistance = (scrollOffsetX - mCacheInitialOffset.x);
            mVerticalDistance = (scrollOffsetY - mCacheInitialOffset.y);

            // Only reported while still active, so a frame that has just stopped is not reported.
            if (mListener != null && mState != State.IDLE) {
                mListener.onAutoScrollingChanged(mState, changingOffset, new Point(mHorizontalDistance, mVerticalDistance));
            }

            mChangingOffset = new Point(changingOffset);

            // The cache is read back from the views, so the next frame's change is measured from
            // where the view actually is.
            if (mVerticalScrollView != null) {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
            } else {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), 0);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 콜백이 호출되도록 수행시킴
        if (mState != State.IDLE) {
            AppThread.postFrameCallback(this);
        }
    }

    /**
     * Ignored unless IDLE, so changing direction needs stopAutoScroll first. Takes both a
     * per-frame snapshot and a total-distance snapshot of the offset, then posts the first frame.
     */
    public void startAutoScroll(State scrollState) {

        if (mState == State.IDLE) {

            mState = scrollState;

            if (mVerticalScrollView != null) {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
                mCacheInitialOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
            } else {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), 0);
                mCacheInitialOffset.set(mHorizontalScrollView.getScrollX(), 0);
            }

            AppThread.postFrameCallback(this);
        }

    }

    /**
     * Ends the frame loop, since doFrameTime only posts itself again when the state is not IDLE.
     */
    public void stopAutoScroll() {
        mState = State.IDLE;
        mVelocity = 0.1;

        resetOffsetValue();
    }

    /**
     * Velocity is the edge margin divided by the touch's distance to the edge, so scrolling speeds
     * up near the edge. Example: with AUTO_SCROLL_MARGIN at 40, screen 1080 and touch x 1060, dist
     * is 20, velocity is 2 and the step is 20 px. A zero distance keeps the previous velocity
     * instead of producing infinity.
     */
    public void autoScrolling(TrimmerTouchPoints touchPoints, PointF movePoint, Rect validRect) {

        if (mState == State.IDLE) {
            return;
        }

        if (mState == State.RIGHT || mState == State.LEFT) {

            float dist;

            if (mState == State.RIGHT) {
                dist = (int) (GlobalFeature.getScreenSize().width - touchPoints.getPoint().x);
            } else {
                dist = touchPoints.getPoint().x;
            }

            if (dist != 0) {
                mVelocity = AUTO_SCROLL_MARGIN / dist;
            }

        } else {

            float dist;

            if (mState == State.TOP) {
                dist = Math.abs(validRect.top() - movePoint.y);
            } else {
                dist = Math.abs(validRect.bottom() - movePoint.y);
            }

            if (dist != 0) {
                mVelocity = AUTO_SCROLL_MARGIN_VERTICAL / dist;
            }
        }
    }

    /**
     * Decides auto-scrolling for a dragged trimmer edge, whose position reverses which direction
     * grows validRect. When idle it starts only if the touch is inside an edge zone, moving toward
     * it, and validRect can still change by more than the margin before hitting minWidth or
     * maxWidth. While scrolling it returns IDLE once the touch leaves the zone or the width limit
     * is reached; otherwise it returns UNKNOWN.
     */
    public State checkEdgeAutoScrolling(TrimmerTouchPoints touchPoints, Rect validRect, int minWidth, int maxWidth, TrimmerEdgeView.Position position) {

        // Check Auto Scrolling
        PointF touchDistance = touchPoints.getDistance();

        if (position == TrimmerEdgeView.Position.RIGHT) {

            int scrollWidth = GlobalFeature.getScreenSize().width;

            // rightCheck > -margin means x < margin, the left screen edge. leftCheck < margin
            // means x > width - 2 * margin. Example: width 1080 and margin 40 give x > 1000.
            int rightCheck = (int) -touchPoints.getPoint().x;
            int leftCheck = (int) (scrollWidth - AUTO_SCROLL_MARGIN - touchPoints.getPoint().x);

            if (!isAutoScrolling()) {

                if (touchDistance.x > 0) {
                    if (leftCheck < AUTO_SCROLL_MARGIN) {
                        if (validRect.width() < maxWidth) {
                            int scrollLength = maxWidth - validRect.width();

                            if (scrollLength > AUTO_SCROLL_MARGIN) {
                                return State.RIGHT;
                            }
                        }
                    }

                } else {
                    if (rightCheck > -AUTO_SCROLL_MARGIN) {
                        if (validRect.width() > minWidth) {

                            int scrollLength = validRect.width() - minWidth;

                            if (scrollLength > AUTO_SCROLL_MARGIN) {
                                return State.LEFT;
                            }
                        }
                    }
                }

            } else if (mState == State.RIGHT) {
                if (leftCheck > AUTO_SCROLL_MARGIN) {
                    return State.IDLE;
                }

                if (validRect.width() >= maxWidth) {
                    return State.IDLE;
                }

            } else if (mState == State.LEFT) {
                if (rightCheck < -AUTO_SCROLL_MARGIN) {
                    return State.IDLE;
                }

                if (validRect.width() <= minWidth) {
                    return State.IDLE;
                }
            }

        } else {

            int scrollWidth = GlobalFeature.getScreenSize().width;

            // leftCheck < margin holds for 0 < x < 2 * margin. rightCheck > -margin holds for x >
            // width - 2 * margin.
            int leftCheck = (int) (Math.abs(AUTO_SCROLL_MARGIN - touchPoints.getPoint().x));
            int rightCheck = (int) (touchPoints.getPoint().x - (scrollWidth - AUTO_SCROLL_MARGIN));

            if (!isAutoScrolling()) {

                if (touchDistance.x > 0) {

                    if (rightCheck > -AUTO_SCROLL_MARGIN) {

                        if (validRect.width() > minWidth) {

                            int scrollLength = validRect.width() - minWidth;

                            if (scrollLength > AUTO_SCROLL_MARGIN) {
                                return State.RIGHT;
                            }
                        }
                    }

                } else {
                    if (leftCheck < AUTO_SCROLL_MARGIN) {

                        if (validRect.width() < maxWidth) {

                            int scrollLength = maxWidth - validRect.width();

                            if (scrollLength > AUTO_SCROLL_MARGIN) {
                                return State.LEFT;
                            }
                        }
                    }
                }

            } else if (mState == State.RIGHT) {

                if (rightCheck < -AUTO_SCROLL_MARGIN) {
                    return State.IDLE;
                }

                if (validRect.width() <= minWidth) {
                    return State.IDLE;
                }

            } else if (mState == State.LEFT) {

                if (leftCheck > AUTO_SCROLL_MARGIN) {
                    return State.IDLE;
                }

                if (validRect.width() >= maxWidth) {
                    return State.IDLE;
                }
            }

        }

        return State.UNKNOWN;
    }

    /**
     * A negative offset.y returns IDLE at once. When idle, horizontal zones are checked first, and
     * vertical zones only if a vertical view exists. While scrolling, only the current direction's
     * exit condition is tested.
     */
    public State checkDragAutoScrolling(TrimmerTouchPoints touchPoints, PointF offset, Rect validRect) {

        if (offset.y < 0) {
            return State.IDLE;
        }

        // Check Auto Scrolling
        PointF touchDistance = touchPoints.getDistance();

        // rightCheck < margin means offset.x is within the margin of validRect's right edge or
        // past it. The other three checks mirror this for their own edges.
        float rightCheck = validRect.right() - offset.x;
        float leftCheck = validRect.left() - offset.x;
        float topCheck = validRect.top() - offset.y;
        float bottomCheck = validRect.bottom() - offset.y;

        if (!isAutoScrolling()) {

            if (touchDistance.x > 0) {
                if (rightCheck < AUTO_SCROLL_MARGIN) {
                    return State.RIGHT;
                }
            } else {
                if (leftCheck > -AUTO_SCROLL_MARGIN) {
                    return State.LEFT;
                }
            }

            if (mVerticalScrollView != null) {
                if (touchDistance.y > 0) {
                    if (bottomCheck < AUTO_SCROLL_MARGIN_VERTICAL) {
                        return State.BOTTOM;
                    }
                } else {
                    if (topCheck > -AUTO_SCROLL_MARGIN_VERTICAL) {
                        return State.TOP;
                    }
                }
            }

        } else if (mState == State.RIGHT) {
            if (rightCheck > AUTO_SCROLL_MARGIN) {
                return State.IDLE;
            }
        } else if (mState == State.TOP && mVerticalScrollView != null) {
            if (topCheck < -AUTO_SCROLL_MARGIN_VERTICAL) {
                return State.IDLE;
            }
        } else if (mState == State.BOTTOM && mVerticalScrollView != null) {
            if (bottomCheck > AUTO_SCROLL_MARGIN_VERTICAL) {
                return State.IDLE;
            }
        } else if (mState == State.LEFT) {
            if (leftCheck < -AUTO_SCROLL_MARGIN) {
                return State.IDLE;
            }
        }

        return State.UNKNOWN;
    }

    /**
     * Zeroes all offsets and distances, so the next startAutoScroll measures from fresh values.
     */
    public void resetOffsetValue() {

        mChangingOffset = Point.zero();

        mCacheScrollOffset = Point.zero();
        mCacheInitialOffset = Point.zero();

        mHorizontalDistance = 0;
        mVerticalDistance = 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getter Setter
    ///////////////////////////////////////////////////////////////////////////

    public void setHorizontalScrollView(HorizontalScrollView scrollView) {
        mHorizontalScrollView = scrollView;
    }

    public void setVerticalScrollView(ScrollView scrollView) {
        mVerticalScrollView = scrollView;
    }

    public void setAutoScrollHelperListener(TimelineAutoScrollHelperListener l) {
        mListener = l;
    }

    /**
     * Enabling resets the accumulated margin to 0. Disabling keeps the value, but
     * getAutoScrollMargin then reports 0.
     */
    public void setAutoScrollMarginEnabled(boolean enabled, int autoScrollMax) {

        mAutoScrollMarginEnabled = enabled;
        mAutoScrollMaxMargin = autoScrollMax;

        if (mAutoScrollMarginEnabled) {
            mAutoScrollMargin = 0;
        }
    }

    public State getState() {
        return mState;
    }

    public boolean isAutoScrolling() {
        return mState != State.IDLE;
    }

    /**
     * Returns the stored instance; doFrameTime replaces it every frame rather than changing it in
     * place.
     */
    public Point getChangingOffset() {
        return mChangingOffset;
    }

    public Point getDistance() {
        return new Point(mHorizontalDistance, mVerticalDistance);
    }

    public int getAutoScrollMargin() {
        if (mAutoScrollMarginEnabled) {
            return mAutoScrollMargin;
        }

        return 0;
    }

}
