/*
 * Turns raw touches on the order panel into selection, scrolling and long-press state.
 * OrderContentLayout passes every event to onTouch, which first feeds the GestureDetector and then
 * updates the drag and strip-touch flags. Touches that began on the strip are also forwarded to
 * the scroll view so it scrolls itself. Up or cancel clears the long-press message, the long-press
 * flag and auto scroll, then calls resetTouchEvent. The detector's own long press is off: a
 * LONG_PRESS_MESSAGE arriving on the main-thread handler is what calls setLongPressed.
 */
package com.privodex.ui.order.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;

/**
 * The order strip's touch handling: a press on an item selects it, a scroll over the strip scrolls
 * it, and a long press held on the content (message LONG_PRESS_MESSAGE) calls setLongPressed.
 * Subclasses lift and drag items by overriding setShowPressed, sortItemList and resetTouchEvent.
 */
public class OrderGesture implements GestureDetector.OnGestureListener {

    protected static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    protected static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * The "what" value that the handler treats as a long press; other messages are ignored.
     */
    protected static final int LONG_PRESS_MESSAGE = 1000;

    protected OrderContentLayout mOrderContentLayout;
    protected GestureDetector mGestureDetector;
    protected Handler mLongPressHandler;
    protected int mTouchSlopSquare;

    /** The item under the finger, hidden while its copy is dragged. */
    protected OrderItemLayout mCachedItemLayout;
    /** The floating copy being dragged. */
    protected OrderItemLayout mDragItemLayout;

    protected boolean isShowPressed;
    protected boolean isLongPressed;
    protected boolean isSingleTapped;
    protected boolean isScrollViewTouch;
    protected boolean mIsDragged;

    public OrderGesture(Context context, OrderContentLayout orderContentLayout) {
        mOrderContentLayout = orderContentLayout;
        mGestureDetector = new GestureDetector(context, this);
        // The detector's own long press is off, so long press comes only from LONG_PRESS_MESSAGE
        // on the handler.
        mGestureDetector.setIsLongpressEnabled(false);
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Stored squared so it can be compared with a squared distance without taking a square
        // root.
        mTouchSlopSquare = touchSlop * touchSlop;
        mLongPressHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == LONG_PRESS_MESSAGE) setLongPressed();
            return true;
        });
    }

    /**
     * Whether the finger moved since it went down.
     */
    public boolean isDragged() {
        return mIsDragged;
    }

    /**
     * Whether an item is lifted under the finger.
     */
    public boolean isShowPressed() {
        return isShowPressed;
    }

    protected void setLongPressed() {
        isLongPressed = true;
    }

    /**
     * Selects the item under the event.
     */
    protected void setShowPressed(MotionEvent event) {
        // Event x is in the parent's coordinates. Adding the strip's scroll x gives the strip x
        // that the item lookup expects.
        View itemLayout = mOrderContentLayout.getItemLayoutAt(event.getX() + mOrderContentLayout.getScrollViewScrollX());
        if (itemLayout != null) {
            mOrderContentLayout.setScrollViewItemSelected(itemLayout);
            mCachedItemLayout = (OrderItemLayout) itemLayout;
        }
    }

    protected void resetTouchEvent() {
        isScrollViewTouch = false;
        isShowPressed = false;
        isSingleTapped = false;
        mCachedItemLayout = null;
    }

    /**
     * Moves the pressed item to the slot under transX.
     */
    protected void sortItemList(float transX) {
        int to = mOrderContentLayout.getItemLayoutIndex(transX);
        // A slot index of -1 means x is beside the strip, and with no pressed item there is
        // nothing to move, so both cases leave the order as it is.
        if (to != -1 && mCachedItemLayout != null) {
            mOrderContentLayout.sortItemList(mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout), to);
        }
    }

    public boolean onTouch(MotionEvent event) {
        // The detector runs before the flags below change, so on up its tap callback still sees
        // this touch's state before resetTouchEvent clears it.
        boolean result = mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsDragged = false;
            // Decided once per touch from where the finger went down; later moves off the strip
            // still go to the scroll view.
            isScrollViewTouch = mOrderContentLayout.containsScrollView(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mIsDragged = true;
        }
        if (isScrollViewTouch) {
            // The scroll view gets the same event object, in the coordinates this gesture
            // received.
            mOrderContentLayout.mScrollView.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Drops any pending long press so it cannot fire after the finger lifts.
            mLongPressHandler.removeMessages(LONG_PRESS_MESSAGE);
            isLongPressed = false;
            mOrderContentLayout.stopAutoScroll();
            resetTouchEvent();
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true claims the touch, so the detector keeps reporting the later tap and
        // scroll callbacks for it.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        // Runs once the finger has stayed down past the tap timeout without moving; only a press
        // on the strip selects an item.
        if (mOrderContentLayout.containsScrollView(event.getX(), event.getY())) {
            setShowPressed(event);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Set before resetTouchEvent clears it again at the end of the same up event.
        isSingleTapped = true;
        if (mOrderContentLayout.containsScrollView(event.getX(), event.getY())) {
            setShowPressed(event);
        } else {
            // A tap beside the strip goes to the topmost other child that holds the point, if any.
            View childView = mOrderContentLayout.getContainsContentChildView(event.getX(), event.getY());
            if (childView != null) mOrderContentLayout.onContentChildViewSingleTapped(childView, event);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
