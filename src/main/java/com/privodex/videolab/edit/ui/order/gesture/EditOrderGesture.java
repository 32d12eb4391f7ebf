/*
 * Drives touch handling for the edit order strip. A press on an item lifts a scaled-up copy of it
 * into the parent view and hides the original. Dragging moves that copy, reorders items under the
 * finger and auto-scrolls near the edges, and release animates the copy back to the item's slot.
 * Dropping the copy over the delete button calls performDelete once the return animation ends,
 * while holding the delete button schedules the inherited long-press message and setLongPressed
 * calls performDeleteAll. onTouch feeds each event to the gesture detector before its own
 * bookkeeping, so the listener callbacks set flags that resetTouchEvent then reads on ACTION_UP or
 * ACTION_CANCEL.
 */
package com.privodex.videolab.edit.ui.order.gesture;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;
import com.privodex.ui.order.gesture.OrderGesture;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.edit.ui.order.EditOrderContentLayout;

import java.util.List;

public class EditOrderGesture extends OrderGesture {

    /**
     * Set in onScroll while the dragged copy overlaps the delete button, then read and cleared in
     * the end callback of the return animation, so the value at the animation's end decides the
     * delete.
     */
    protected boolean isDeleted;

    public EditOrderGesture(Context context, OrderContentLayout orderContentLayout) {
        super(context, orderContentLayout);
    }

    /* Long Press */

    @Override
    protected void setLongPressed() {
        // While this flag is set, onDown does not reschedule the long-press message; onTouch
        // clears it on release.
        isLongPressed = true;

        ((EditOrderContentLayout) mOrderContentLayout).performDeleteAll();
    }

    /* Touch Events */

    @Override
    protected void setShowPressed(MotionEvent event) {
        // Item Layout Selected
        OrderItemLayout itemLayout = mOrderContentLayout.getItemLayoutAt(event.getX() + mOrderContentLayout.getScrollViewScrollX());
        if (itemLayout != null) {
            // Reset selection
            for (OrderItemLayout item : mOrderContentLayout.getItems(null)) {
                // Clearing every returned item first leaves the pressed item as the only selected
                // one.
                item.setSelected(false);
            }

            // Item layout select
            mOrderContentLayout.setScrollViewItemSelected(itemLayout);

            // The clone is what the finger moves. The original stays in the list, hidden, so
            // sortItemList can move it between slots and resetTouchEvent can read its final
            // offset.
            mCachedItemLayout = itemLayout;

            isShowPressed = true;

            // Item layout create
            mDragItemLayout = mCachedItemLayout.clone();

            // Position
            Rect rect = PositionUtil.getRawRectOnParent(mCachedItemLayout, (View) mOrderContentLayout.getParent());
            // Placing the clone at the original's rect in the parent's coordinates makes it appear
            // exactly over the hidden item.
            mDragItemLayout.setX(rect.left);
            mDragItemLayout.setY(rect.top);

            // Selected
            mDragItemLayout.setSelected(true);

            // add with animate
            ((ViewGroup) mOrderContentLayout.getParent()).addView(mDragItemLayout);

            // visibility
            mCachedItemLayout.setVisibility(View.INVISIBLE);

            GlobalAnimator.AnimatorCallback animationCallback = new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.addAll(GlobalAnimator.getScaleXYHolder(1.2f, 1.2f));
                }
            };
            // Grows the clone by 20 percent to show that it has been lifted; resetTouchEvent
            // scales it back to 1.0.
            GlobalAnimator.animateView(mDragItemLayout, 0.2f, animationCallback);
        } else {
            isShowPressed = false;
        }
    }

    @Override
    protected void resetTouchEvent() {
        // Called from onTouch on ACTION_UP or ACTION_CANCEL. Without a drag copy there is nothing
        // to put back, so only the flags are cleared.
        isScrollViewTouch = false;
        isShowPressed = false;

        if (mDragItemLayout != null) {
            // Update order ended
            ((EditOrderContentLayout) mOrderContentLayout).setItemOrderEnded();

            // single tap
            if (isSingleTapped) {
                // visible recovery
                View dragItemView = mDragItemLayout;
                View cachedItemView = mCachedItemLayout;
                cachedItemView.setVisibility(View.VISIBLE);

                mCachedItemLayout = null;

                // Delete drag item view
                ((ViewGroup) dragItemView.getParent()).removeView(dragItemView);
                mDragItemLayout = null;

                isSingleTapped = false;
                return;
            }

            // final position
            int indexOfCachedItem = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);
            float cachedItemFixedOffsetX = mOrderContentLayout.getItemLayoutFixedOffsetX(indexOfCachedItem);
            Rect itemLayoutRect = PositionUtil.getRawRectOnParent(mCachedItemLayout, (View) mOrderContentLayout.getParent());

            View dragItemView = mDragItemLayout;
            View cachedItemView = mCachedItemLayout;

            // The target of the return animation is the item's fixed slot offset moved into the
            // parent's frame. Example: a slot offset of 300, a scroll of 120 and a scroll layout x
            // of 16 give a translationX of 196.
            final float translationX = cachedItemFixedOffsetX - mOrderContentLayout.getScrollViewScrollX() + mOrderContentLayout.getScrollLayoutX();
            final float translationY = itemLayoutRect.top;

            // Cleanup
            cachedItemView.setX(cachedItemFixedOffsetX);
            // The fields are cleared before the animation so a new press can start; the callbacks
            // keep local references to both views.
            mDragItemLayout = null;
            mCachedItemLayout = null;

            // Track
            GlobalAnimator.AnimatorCallback animationCallback = new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.addAll(GlobalAnimator.getTranslationXYHolder(translationX, translationY));
                    holders.addAll(GlobalAnimator.getScaleXYHolder(1.0f, 1.0f));
                }
            };
            // Only when the animation ends is the original shown, the copy removed and a pending
            // delete performed, so the delete happens after the copy is back in place.
            GlobalAnimator.animateView(dragItemView, 0.3f, animationCallback, () -> {
                // visible recovery
                cachedItemView.setVisibility(View.VISIBLE);

                // Delete drag item view
                ((ViewGroup) dragItemView.getParent()).removeView(dragItemView);

                if (isDeleted) {
                    EditOrderContentLayout editOrderContentLayout = (EditOrderContentLayout) mOrderContentLayout;
                    editOrderContentLayout.setDeleteButtonPressed(false);
                    editOrderContentLayout.performDelete();
                }
                isDeleted = false;
            });

        }
    }

    @Override
    protected void sortItemList(float transX) {

        // Sorting
        int changeItemLayoutIndex = mOrderContentLayout.getItemLayoutIndex(transX);
        if (changeItemLayoutIndex != -1) {
            int originsItemLayoutIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);

            Rect itemLayoutRect = mOrderContentLayout.getItemLayoutFixedRect(changeItemLayoutIndex);

            if (transX < itemLayoutRect.centerX()) {
                mOrderContentLayout.sortItemList(originsItemLayoutIndex, changeItemLayoutIndex);
            } else if (transX > itemLayoutRect.centerX()) {
                mOrderContentLayout.sortItemList(originsItemLayoutIndex, changeItemLayoutIndex);
            }

        }

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Running the detector first lets onDown, onSingleTapUp and onScroll update the flags
        // before the rest of this method reads them.
        boolean result = mGestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                mOrderContentLayout.containsScrollView(event.getX(), event.getY())) {
            // Remembers that the gesture began inside the scroll view. onDown has already run for
            // this event, so it tests containment by itself.
            isScrollViewTouch = true;
        }

        // Content Scroll
        if (isScrollViewTouch && !isShowPressed) {
            // Events go to the scroll view only while no item is lifted, so a gesture scrolls the
            // list until an item is pressed, after which it drags the item instead.
            mOrderContentLayout.mScrollView.onTouchEvent(event);
        }

        // Touch reset
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isLongPressed) {
                isLongPressed = false;
            }
            // Cancels any pending long press and edge auto-scroll before resetTouchEvent returns
            // the dragged copy.
            mLongPressHandler.removeMessages(LONG_PRESS_MESSAGE);
            mOrderContentLayout.stopAutoScroll();
            resetTouchEvent();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // True after any move and cleared on the next ACTION_DOWN; UP and CANCEL leave it
            // unchanged, and onSingleTapUp also clears it.
            mIsDragged = true;
        } else  {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsDragged = false;
            }
        }

        return result;
    }

    /* GestureDetector.OnGestureListener */

    @Override
    public boolean onDown(MotionEvent event) {

        // A touch on the delete button arms the long-press message for the time when both the tap
        // and long-press timeouts have passed since the down time. onSingleTapUp and moves beyond
        // the touch slop remove the message.
        if (mOrderContentLayout.containsView(((EditOrderContentLayout) mOrderContentLayout).mDeleteButton, event.getX(), event.getY()) && !isLongPressed) {
            mLongPressHandler.removeMessages(LONG_PRESS_MESSAGE);
            mLongPressHandler.sendEmptyMessageAtTime(LONG_PRESS_MESSAGE, event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
        }

        // When the strip is already in the SELECTED state, an item is lifted on touch down;
        // otherwise the lift waits for onShowPress.
        if (!isShowPressed &&
                mOrderContentLayout.getScrollViewState() == OrderScrollView.State.SELECTED &&
                mOrderContentLayout.containsScrollView(event.getX(), event.getY())) {
            setShowPressed(event);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        if (!isShowPressed && mOrderContentLayout.containsScrollView(event.getX(), event.getY())) {
            setShowPressed(event);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        // Counts as a tap only if the finger is released before the time the long-press message
        // was scheduled for.
        if (event.getEventTime() < event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT) {

            // resetTouchEvent runs after this on the same ACTION_UP, and this flag tells it to
            // drop the copy without animation.
            isSingleTapped = true;
            mIsDragged = false;

            mLongPressHandler.removeMessages(LONG_PRESS_MESSAGE);

            if (mOrderContentLayout.containsScrollView(event.getX(), event.getY())) {

                View itemLayout = mOrderContentLayout.getItemLayoutAt(event.getX() + mOrderContentLayout.getScrollViewScrollX());
                if (itemLayout != null) {
                    // Reset selection
                    for (OrderItemLayout item : mOrderContentLayout.getItems(null)) {
                        item.setSelected(false);
                    }

                    // Item layout select
                    mOrderContentLayout.setScrollViewItemSelected(itemLayout);

                    // Note: Update order ended
                    ((EditOrderContentLayout) mOrderContentLayout).setItemOrderEnded();
                }

            } else {
                // Taps outside the scroll view go to whichever content child contains the point,
                // if any.
                View childView = mOrderContentLayout.getContainsContentChildView(event.getX(), event.getY());
                if (childView != null) {
                    mOrderContentLayout.onContentChildViewSingleTapped(childView, event);
                }
                
                isLongPressed = false;
            }

        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Compares squared distance from the down point with the squared slop, so no square root
        // is needed. Example: deltas of 6 and 8 give 100; above mTouchSlopSquare, the long press
        // and single tap are cancelled.
        int deltaX = (int) (e2.getX() - e1.getX());
        int deltaY = (int) (e2.getY() - e1.getY());
        int distance = (deltaX * deltaX) + (deltaY * deltaY);

        if (distance > mTouchSlopSquare) {
            mLongPressHandler.removeMessages(LONG_PRESS_MESSAGE);
            isSingleTapped = false;
        }

        if (mDragItemLayout != null) {

            float x = mDragItemLayout.getX();
            float y = mDragItemLayout.getY();

            // Drag
            float transX = x - distanceX;
            float transY = y - distanceY;
            mDragItemLayout.setX(transX);
            mDragItemLayout.setY(transY);

            float viewWidth = mDragItemLayout.getWidth();
            float viewHeight = mDragItemLayout.getHeight();

            // Delete
            if (((EditOrderContentLayout) mOrderContentLayout).containsDeleteButton(new Rect((int) transX, (int) transY,
                    (int) transX + mDragItemLayout.getWidth(),
                    (int) transY + mDragItemLayout.getHeight()))) {

                isDeleted = true;
            } else {
                isDeleted = false;
            }
            ((EditOrderContentLayout) mOrderContentLayout).setDeleteButtonPressed(isDeleted);

            // Content Scroll
            float eventX = e2.getX();
            sortItemList(mOrderContentLayout.getScrollViewScrollX() + eventX);

            // Edge zones are 10% of the layout width. With width 1000, X < 100
            // scrolls left and X > 900 scrolls right.
            float dragOnOffsetX = mOrderContentLayout.getWidth() * 0.1f;
            if (dragOnOffsetX > eventX) {
                mOrderContentLayout.startAutoScroll(OrderAutoScrollHelper.State.LEFT);
            } else {
                if (mOrderContentLayout.getWidth() - dragOnOffsetX < eventX) {
                    mOrderContentLayout.startAutoScroll(OrderAutoScrollHelper.State.RIGHT);
                } else {
                    mOrderContentLayout.stopAutoScroll();
                }
            }
            mOrderContentLayout.onDragItem(mDragItemLayout);

            return true;
        }

        // Without a lifted copy, the scroll counts as handled only while an item is pressed.
        return isShowPressed;
    }

    /**
     * Left empty: the detector's own long-press callback is not used here.
     */
    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Flings are consumed and ignored.
        return true;
    }


}
