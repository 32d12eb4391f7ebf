/*
 * Implements a list row that can be dragged sideways to reveal a second area beside its content.
 * onLayout places the visible children left to right, and the open position is the right edge of
 * the last child minus the row width. dispatchTouchEvent records where each gesture starts,
 * onInterceptTouchEvent takes horizontal drags away from the children, and onTouchEvent scrolls
 * the row by drag deltas and on release snaps it open or closed through toggle. Animated snaps run
 * on a Scroller that computeScroll advances each frame. Taps go to OnTouchEventListener and
 * open/closed changes go to OnStateChangeListener; onFinishInflate must run first because it
 * creates the Scroller and the slop values.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Size;
import com.privodex.ui.ref.RefConstraintLayout;

public class StudioProjectContentLayout extends RefConstraintLayout {

    /**
     * Found by id in onFinishInflate; the content wrapper is dimmed while pressed, and the delete
     * wrapper's width decides which taps count as clicks while the row is open.
     */
    private RefConstraintLayout mContentWrapLayout;
    private RefConstraintLayout mDeleteWrapLayout;

    private OnStateChangeListener mChangeListener;

    private OnTouchEventListener mTouchEventListener;

    /**
     * View-local point of the current down event, compared on release to tell a tap from a drag;
     * reset to zero after each release or cancel.
     */
    private PointF mBeginPoint;
    /**
     * Raw screen x at down; it is moved to the current x whenever a drag hits a scroll bound, so
     * the release slide distance is measured from there.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Raw x of the previous move event, used to compute each per-move scroll delta.
     */
    private float mLastX = 0f;

    /**
     * Becomes true once a drag passes the slop horizontally, and stays true until the gesture
     * ends.
     */
    private boolean mIsMoveVaild;
    /**
     * Set in onLayout from the first and last children; mRightBorder - mWidth is the scroll offset
     * of the fully open row.
     */
    private int mLeftBorder;
    private int mRightBorder;
    private int mDuration;

    private int mWidth;
    private int mHeight;

    private Scroller mScroller;

    /**
     * Current open state; toggle compares against it so listeners hear only real changes.
     */
    private boolean mIsOpen;

    private int mRangeTouchSlop; // 터치 범위.
    private int mRangeSlideSlop; // 삭제 슬라이드 범위.

    public StudioProjectContentLayout(Context context) {
        super(context);
    }

    public StudioProjectContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudioProjectContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContentWrapLayout = (RefConstraintLayout)findViewById(GlobalResource.getId("id", "studio_project_content_wrap_layout"));
        mDeleteWrapLayout = (RefConstraintLayout)findViewById(GlobalResource.getId("id", "studio_project_content_delete_wrap_layout"));

        mScroller = new Scroller(getContext());

        // Both slops are converted to pixels: 1 unit starts a horizontal drag and 45 units of
        // slide decide open or close on release.
        mRangeTouchSlop = GlobalResource.getPxInt(1.0f);
        mRangeSlideSlop = GlobalResource.getPxInt(45.0f);
        // Length of animated snaps in milliseconds.
        mDuration = 250;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached so the open offset can be computed during touch handling.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays children out as a horizontal row instead of calling the base layout, so constraints
        // are not applied to position them.
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int prevRight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) childView.getLayoutParams();

                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                // marginTop 적용.
                l = paddingTop + layoutParams.topMargin;
                t = prevRight + paddingLeft + layoutParams.leftMargin;
                childView.layout(t, l, t + childWidth, l + childHeight);

                // PaddingRight, marginRight 적용.
                prevRight = prevRight + paddingLeft + layoutParams.leftMargin + childWidth + layoutParams.rightMargin + getPaddingRight();
            }
        }

        // Borders are read from the first and last children whether or not they are visible; with
        // the example above, mRightBorder is 450 and a 360-wide row opens at scroll 90.
        mLeftBorder = getChildAt(0).getLeft();
        mRightBorder = getChildAt(childCount - 1).getRight();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Only the content wrapper is dimmed, not the revealed area.
        if (pressed) {
            mContentWrapLayout.setAlpha(0.5f);
        }
        else {
            mContentWrapLayout.setAlpha(1.0f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The down position is recorded before children see the event, and returning true keeps
        // the rest of the gesture coming to this row even if nothing consumed the down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            mTouchDownX = x;
            mLastX = x;
            mTouchDownY = y;
            mBeginPoint = new PointF(event.getX(), event.getY());

            super.dispatchTouchEvent(event);
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getRawX();
            float y = event.getRawY();

            // Intercepts once the finger has moved more than the touch slop horizontally and more
            // horizontally than vertically; the children then get a cancel and later moves come to
            // onTouchEvent.
            if (Math.abs(x - mTouchDownX) > mRangeTouchSlop && Math.abs(x - mTouchDownX) > Math.abs(y - mTouchDownY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        PointF currentPoint = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Down arrives here only when no child consumed it.
                mBeginPoint = new PointF(event.getX(), event.getY());

                setPressed(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 터치 범위에 따라 부모뷰가 가로채 스크롤이되거나 롱클릭 이벤트가 발생하여 필요.
                if (!mIsMoveVaild) {
                    // The same horizontal test as interception; passing it also stops ancestors
                    // from taking the rest of the gesture.
                    if (Math.abs(x - mTouchDownX) > mRangeTouchSlop && Math.abs(x - mTouchDownX) > Math.abs(y - mTouchDownY)) {
                        requestDisallowInterceptTouchEvent(true);
                        mIsMoveVaild = true;
                    }
                }

                if (mIsMoveVaild) {
                    // Positive when the finger moves left, which scrolls the content left.
                    // Example: mLastX 200 and x 190 give deltaX 10.
                    int deltaX = (int) (mLastX - x);
                    mLastX = x;

                    // Dragging past either bound snaps the row straight to closed or open instead
                    // of overscrolling.
                    if (getScrollX() + deltaX < 0) {
                        toggle(false, false);
                        mTouchDownX = x;
                    } else if (getScrollX() + deltaX > mRightBorder - mWidth) {
                        toggle(true, false);
                        mTouchDownX = x;
                    } else {
                        scrollBy(deltaX, 0);
                    }

                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setPressed(false);

                // A release within 3.5 units of the down point on both axes counts as a tap.
                float gapX = Math.abs(currentPoint.x - mBeginPoint.x);
                float gapY = Math.abs(currentPoint.y - mBeginPoint.y);

                if (gapX < GlobalResource.getPx(3.5f) && gapY < GlobalResource.getPx(3.5f)) {
                    if (mIsOpen) {
                        Size titleViewSize = new Size(this.getWidth(), this.getHeight());
                        // While open, only taps left of this line are reported. Example: row width
                        // 360 and delete width 90 report taps at x up to 270.
                        int deleteWrapLayoutPadding = titleViewSize.width - mDeleteWrapLayout.getWidth();

                        if (currentPoint.x <= deleteWrapLayoutPadding) {
                            if (mTouchEventListener != null) {
                                mTouchEventListener.onClickEvent(StudioProjectContentLayout.this);
                            }
                        }
                    } else {
                        if (mTouchEventListener != null) {
                            mTouchEventListener.onClickEvent(StudioProjectContentLayout.this);
                        }
                    }
                }

                // Cleared so the next gesture starts fresh from its own down.
                mBeginPoint = PointF.zero();

                if (mIsMoveVaild) {
                    // Example: down at x 300 and release at 240 slide -60, past -45, so the row
                    // opens; a slide within ±45 snaps back to the current state.
                    if (x - mTouchDownX < -mRangeSlideSlop) {
                        toggle(true, true);
                    } else if (x - mTouchDownX > mRangeSlideSlop) {
                        toggle(false, true);
                    } else {
                        toggle(mIsOpen, true);
                    }

                    // Returning before the base handler keeps a drag release from being treated as
                    // a click.
                    mIsMoveVaild = false;
                    return true;
                }

                break;
            }
            default: {

            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * The listener is called before mIsOpen changes, and only when the state differs. The target
     * is scroll 0 when closed or mRightBorder - mWidth when open, reached instantly or over
     * mDuration.
     */
    private void toggle(boolean isOpen, boolean isAnimation) {
        if (mIsOpen != isOpen) {
            if (mChangeListener != null) {
                mChangeListener.onChange(this, isOpen);
            }
        }

        mIsOpen = isOpen;

        if (isOpen) {
            if (isAnimation) {
                smoothScrollTo(mRightBorder - mWidth, mDuration);
            } else {
                scrollTo(mRightBorder - mWidth, 0);
            }
        } else {
            if (isAnimation) {
                smoothScrollTo(0, mDuration);
            } else {
                scrollTo(0, 0);
            }
        }
    }

    /**
     * Starts the Scroller from the current offset; invalidate leads to a redraw, which calls
     * computeScroll.
     */
    private void smoothScrollTo(int destX, int duration) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs; each step scrolls and
        // invalidates again to schedule the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }

    /**
     * Goes through toggle, so the state listener fires if the state changes.
     */
    public void setOpen(boolean open, boolean isSmooth) {
        toggle(open, isSmooth);
    }

    public void setOnTouchEventListener(OnTouchEventListener touchEventListener) {
        this.mTouchEventListener = touchEventListener;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public RefConstraintLayout getContentWrapLayout() {
        return mContentWrapLayout;
    }

    public interface OnStateChangeListener {
        void onChange(StudioProjectContentLayout layout, boolean isOpen);
    }

    public interface OnTouchEventListener {
        void onClickEvent(StudioProjectContentLayout layout);
    }
}
