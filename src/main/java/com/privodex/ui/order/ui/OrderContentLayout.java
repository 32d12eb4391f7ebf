/*
 * Order panel: a horizontal strip of items in a ConstraintLayout, with an OrderGesture and an
 * OrderAutoScrollHelper. init builds the gesture, then the strip, then constraints from the margin
 * and height getters, then the auto scroller, and subclasses change each step by overriding it.
 * Item lookups take strip x and subtract getScrollLayoutX to reach the strip's own coordinates,
 * while hit tests take the parent's coordinates. Strip state changes are passed on to
 * OnEventListener, and removals are reported to the remove listener.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;
import com.privodex.ui.order.gesture.OrderGesture;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

/**
 * The order panel: a scroll view with the items, driven by an OrderGesture that gets every touch
 * through onTouch. Points given to the item lookups are x of this layout's parent plus the scroll
 * view's scroll x ("strip x": the strip's own x plus getScrollLayoutX).
 */
public class OrderContentLayout extends ConstraintLayout implements OrderScrollView.OnStateChangeListener {

    public enum EventType {
        CONFIRM, CANCEL
    }

    public interface OnEventListener {
        void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state);

        void onOrderContentLayoutEvent(OrderContentLayout contentLayout, EventType type);
    }

    /**
     * Chooses which strip and item subclasses the feature creates; it is null when the
     * one-argument constructor is used.
     */
    protected String mExtendedClassKey;
    protected ConstraintSet mSet;
    /**
     * Public so OrderGesture can forward touches straight to it.
     */
    public OrderScrollView mScrollView;
    protected OrderGesture mOrderGesture;
    protected OrderAutoScrollHelper mAutoScrollHelper;
    protected OnEventListener mEventListener;
    protected OrderScrollView.OnOrderItemRemoveListener mOnOrderItemRemoveListener;

    public OrderContentLayout(Context context) {
        super(context);
        init();
    }

    public OrderContentLayout(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }

    /**
     * The order matters. The strip must exist before the constraint set clones this layout and
     * before the auto scroller wraps it. The gesture is built first and only keeps a reference to
     * this layout.
     */
    private void init() {
        setClipChildren(false);
        initOrderGesture();
        initContentViews();
        mSet = new ConstraintSet();
        mSet.clone(this);
        initConstraintSet();
        // Applies the cloned constraints plus the strip's top, start, end and height connections.
        mSet.applyTo(this);
        mAutoScrollHelper = new OrderAutoScrollHelper(mScrollView);
    }

    protected void initOrderGesture() {
        mOrderGesture = new OrderGesture(getContext(), this);
    }

    protected void initContentViews() {
        // The feature returns the strip class for mExtendedClassKey, which is null when the
        // one-argument constructor was used.
        mScrollView = OrderFeature.feature().getOrderScrollView(getContext(), mExtendedClassKey);
        mScrollView.setId(View.generateViewId());
        mScrollView.setOnStateChangeListener(this);
        // As wide as its start and end constraints allow, so every item lies on the strip.
        addView(mScrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT));
    }

    protected void initConstraintSet() {
        mSet.connect(mScrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getScrollViewTopMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getScrollViewLeftMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getScrollViewRightMargin());
        // The strip is exactly one item tall.
        mSet.constrainHeight(mScrollView.getId(), getScrollViewHeight());
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setOnOrderItemRemoveListener(OrderScrollView.OnOrderItemRemoveListener listener) {
        mOnOrderItemRemoveListener = listener;
    }

    public void setOrderGravity(OrderScrollView.Gravity gravity) {
        mScrollView.setGravity(gravity);
    }

    @Override
    public void onOrderScrollViewStateChange(OrderScrollView scrollView, OrderScrollView.State state) {
        if (mEventListener != null) mEventListener.onOrderContentLayoutScrollViewStateChange(state);
    }

    //region Items

    public void addItemLayout(HashMap<String, Object> data, boolean reversed) {
        mScrollView.addItemLayout(data, reversed);
    }

    /**
     * Removes the item at index and then runs completion. The remove listener hears of it before
     * and after.
     */
    public void removeItemLayout(int index, boolean animated, Runnable completion) {
        if (mOnOrderItemRemoveListener != null) {
            // The second argument is true when this removal empties the strip.
            mOnOrderItemRemoveListener.onOrderItemRemoving(index, mScrollView.getItemCount() == 1);
        }
        OrderItemLayout removed = mScrollView.removeItemLayout(index);
        if (mOnOrderItemRemoveListener != null) mOnOrderItemRemoveListener.onOrderItemRemoved(removed);
        if (completion != null) completion.run();
    }

    /**
     * Removes every item and then runs completion.
     */
    public void removeAllItemLayout(boolean animated, Runnable completion) {
        // Removes from the end so the remaining indices never shift, and the remove listener is
        // not called.
        while (mScrollView.getItemCount() > 0) {
            mScrollView.removeItemLayout(mScrollView.getItemCount() - 1);
        }
        if (completion != null) completion.run();
    }

    public ArrayList<OrderItemLayout> getItems(Predicate<OrderItemLayout> filter) {
        return mScrollView.getItemList(filter);
    }

    public OrderItemLayout getItemLayoutAt(int index) {
        return mScrollView.getItemLayoutAt(index);
    }

    /**
     * The item at strip x, or null.
     */
    public OrderItemLayout getItemLayoutAt(float x) {
        return mScrollView.getItemLayoutAt(getItemLayoutIndex(x));
    }

    public int getItemLayoutIndex(OrderItemLayout itemLayout) {
        return mScrollView.getItemLayoutIndex(itemLayout);
    }

    /**
     * The slot index at strip x, or -1.
     */
    public int getItemLayoutIndex(float x) {
        // For example, with the strip at x 40 in the parent, a finger at 100 and a scroll of 300,
        // strip x is 400, and the strip's own x is 400 − 40 = 360.
        return mScrollView.getItemLayoutIndex(x - getScrollLayoutX());
    }

    /**
     * Where slot index begins, in the strip's own x.
     */
    public float getItemLayoutFixedOffsetX(int index) {
        return mScrollView.getItemLayoutFixedOffsetX(index);
    }

    /**
     * Slot index's rect in strip x and this layout's y.
     */
    public Rect getItemLayoutFixedRect(int index) {
        // Adds the strip's position back, so the left edge is in strip x. The top is the strip's
        // top in this layout, and the size is one item's width and height.
        int left = (int) (getItemLayoutFixedOffsetX(index) + getScrollLayoutX());
        int top = mScrollView.getTop();
        return new Rect(left, top, left + mScrollView.getItemLayoutWidth(), top + mScrollView.getItemLayoutHeight());
    }

    /**
     * Moves the item at from to index to.
     */
    public void sortItemList(int from, int to) {
        mScrollView.moveItemLayout(from, to);
    }

    public int getSelectedItemIndex() {
        return mScrollView.getItemLayoutIndex(mScrollView.getSelectedItemLayout());
    }

    public void setScrollViewItemSelected(View itemLayout) {
        mScrollView.setSelectedState(itemLayout);
    }

    public void scrollToCenter(View itemLayout, boolean animated) {
        if (itemLayout != null) mScrollView.scrollToCenter(itemLayout, animated);
    }

    public boolean isItemSelected() {
        // Reflects whether the gesture has lifted an item, not the strip's selected item.
        return mOrderGesture.isShowPressed();
    }

    public boolean isItemDragged() {
        return mOrderGesture.isDragged();
    }

    /**
     * Called while an item's copy is dragged; nothing here.
     */
    public void onDragItem(OrderItemLayout dragItemLayout) {
    }

    //endregion

    //region Scroll view

    public int getScrollViewScrollX() {
        return mScrollView.getScrollX();
    }

    /**
     * The strip's x in this layout's parent.
     */
    public float getScrollLayoutX() {
        // This layout's x in its parent plus the strip's x in this layout.
        return getX() + mScrollView.getX();
    }

    public OrderScrollView.State getScrollViewState() {
        return mScrollView.getState();
    }

    public void startAutoScroll(OrderAutoScrollHelper.State state) {
        mAutoScrollHelper.startAutoScroll(state);
    }

    public void stopAutoScroll() {
        mAutoScrollHelper.stopAutoScroll();
    }

    public int getScrollViewHeight() {
        return mScrollView.getItemLayoutHeight();
    }

    public int getScrollViewTopMargin() {
        // The three margins are 0 here and are read once, in initConstraintSet.
        return 0;
    }

    public int getScrollViewLeftMargin() {
        return 0;
    }

    public int getScrollViewRightMargin() {
        return 0;
    }

    //endregion

    //region Touch

    /**
     * x and y are in the parent's coordinates.
     */
    public boolean containsContentLayout(float x, float y) {
        // Left and top edges count as inside and right and bottom do not, so adjacent views never
        // both hold a point.
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }

    public boolean containsScrollView(float x, float y) {
        return containsView(mScrollView, x, y);
    }

    /**
     * Whether view's rect in the order layout (this layout's parent) holds (x, y).
     */
    public boolean containsView(View view, float x, float y) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // children never take touches.
        return view.isShown() && PositionUtil.getRawRectOnParent(view, (View) getParent()).contains((int) x, (int) y);
    }

    /**
     * The last-added child other than the scroll view that holds (x, y), or null.
     */
    public View getContainsContentChildView(float x, float y) {
        // Walks from the last child back, so the child drawn on top wins where children overlap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mScrollView && containsView(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * A tap on a child other than the strip; returns whether it was handled. Nothing here.
     */
    public boolean onContentChildViewSingleTapped(View childView, MotionEvent event) {
        return false;
    }

    public void onTouch(MotionEvent event) {
        mOrderGesture.onTouch(event);
    }

    //endregion
}
