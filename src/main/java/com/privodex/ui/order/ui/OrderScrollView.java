/*
 * Lays order items out as a horizontal strip inside a scroll view, and mItemList alone decides
 * slot order. Adding, removing, moving, resizing and gravity changes all end in
 * refreshItemLayouts, which sets each item's x from its index and widens the inner strip to fit.
 * Selection keeps one selected item, centres it by scrolling and moves the view to SELECTED.
 * setState records the state, runs the long-press hook and notifies the listener. OrderFeature
 * supplies the item views and the strip for mExtendedClassKey.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.order.OrderFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

/**
 * The horizontal strip of order items. Items sit in slots of getItemLayoutWidth plus
 * getItemSpacingLength, in list order; moving an item in the list moves it to its new slot. With
 * CENTER gravity a strip narrower than the view is centred.
 */
public class OrderScrollView extends HorizontalScrollView {

    public enum State {
        NORMAL, SELECTED, LONG_PRESSED
    }

    public enum Gravity {
        LEFT, CENTER
    }

    public interface OnOrderItemRemoveListener {
        /**
         * Before the item at index is removed; isFinal tells whether it is the last one.
         */
        void onOrderItemRemoving(int index, boolean isFinal);

        /**
         * After removal; null when all items were removed.
         */
        void onOrderItemRemoved(OrderItemLayout orderItemLayout);
    }

    public interface OnStateChangeListener {
        void onOrderScrollViewStateChange(OrderScrollView scrollView, State state);
    }

    protected String mExtendedClassKey;
    protected OrderScrollLayout mScrollLayout;
    /**
     * Slot order: index i here is slot i on the strip, whatever the child order inside
     * mScrollLayout.
     */
    protected ArrayList<OrderItemLayout> mItemList = new ArrayList<>();
    /**
     * Cleared when that item is removed, so it never points at a view that has left the strip.
     */
    protected OrderItemLayout mSelectedItemLayout;
    protected State mState = State.NORMAL;
    protected Gravity mGravity = Gravity.LEFT;
    private OnStateChangeListener mStateChangeListener;

    public OrderScrollView(Context context) {
        super(context);
        init();
    }

    public OrderScrollView(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }

    protected void init() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipChildren(false);
        mScrollLayout = OrderFeature.feature().getOrderScrollLayout(getContext(), mExtendedClassKey);
        // Starts 0 wide; refreshItemLayouts sets the real width once the items and the view width
        // are known.
        mScrollLayout.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollLayout);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    //region Items

    /**
     * Adds an item built from data, last or (reversed) first.
     */
    public void addItemLayout(HashMap<String, Object> data, boolean reversed) {
        OrderItemLayout itemLayout = OrderFeature.feature().getOrderItemLayout(getContext(), mExtendedClassKey);
        itemLayout.setLayoutParams(new FrameLayout.LayoutParams(getItemLayoutWidth(), getItemLayoutHeight()));
        itemLayout.setItemData(data);
        mScrollLayout.addView(itemLayout);
        // A reversed item goes to slot 0 in the list while its view is still appended last in the
        // strip; only the x that refreshItemLayouts sets places it.
        if (reversed) {
            mItemList.add(0, itemLayout);
        } else {
            mItemList.add(itemLayout);
        }
        refreshItemLayouts();
    }

    /**
     * Removes the item at index; the selection is dropped when it was the selected one.
     */
    public OrderItemLayout removeItemLayout(int index) {
        // An index outside 0..size-1 throws from ArrayList.remove before any view is touched.
        OrderItemLayout itemLayout = mItemList.remove(index);
        mScrollLayout.removeView(itemLayout);
        if (itemLayout == mSelectedItemLayout) mSelectedItemLayout = null;
        refreshItemLayouts();
        return itemLayout;
    }

    /**
     * Moves the item at from to index to; the others shift by one slot.
     */
    public void moveItemLayout(int from, int to) {
        // Equal or out-of-range indexes leave everything unchanged. Example: with items A B C D,
        // moving 0 to 2 gives B C A D.
        if (from == to || from < 0 || to < 0 || from >= mItemList.size() || to >= mItemList.size()) return;
        OrderItemLayout itemLayout = mItemList.remove(from);
        mItemList.add(to, itemLayout);
        refreshItemLayouts();
    }

    /**
     * The items in order, those that pass filter (all with null).
     */
    public ArrayList<OrderItemLayout> getItemList(Predicate<OrderItemLayout> filter) {
        ArrayList<OrderItemLayout> items = new ArrayList<>();
        for (OrderItemLayout item : mItemList) {
            if (filter == null || filter.test(item)) items.add(item);
        }
        return items;
    }

    public int getItemCount() {
        return mItemList.size();
    }

    public OrderItemLayout getItemLayoutAt(int index) {
        return index >= 0 && index < mItemList.size() ? mItemList.get(index) : null;
    }

    public int getItemLayoutIndex(OrderItemLayout itemLayout) {
        return mItemList.indexOf(itemLayout);
    }

    /**
     * The slot index at x of the strip, or -1 when x is on no item.
     */
    public int getItemLayoutIndex(float x) {
        // Only the item width counts, not the spacing. With leading padding 0, width 60 and
        // spacing 4, x 62 lies in the gap after slot 0 and yields -1, while x 64 yields 1.
        for (int i = 0; i < mItemList.size(); i++) {
            float left = getItemLayoutFixedOffsetX(i);
            if (x >= left && x < left + getItemLayoutWidth()) return i;
        }
        return -1;
    }

    /**
     * Where slot index begins on the strip.
     */
    public float getItemLayoutFixedOffsetX(int index) {
        // Example with width 60, spacing 4 and no padding: slot 2 starts at 2 * 64 = 128.
        return getLeadingPadding() + index * (getItemLayoutWidth() + getItemSpacingLength());
    }

    private int getContentLength() {
        int count = mItemList.size();
        // No spacing after the last item: three items of 60 with spacing 4 give 3 * 60 + 2 * 4 =
        // 188.
        return count == 0 ? 0 : count * getItemLayoutWidth() + (count - 1) * getItemSpacingLength();
    }

    private int getLeadingPadding() {
        // Only CENTER with spare room pads. A view width of 400 and content of 188 give (400 -
        // 188) / 2 = 106; LEFT, or content at least as wide as the view, gives 0.
        if (mGravity == Gravity.CENTER && getWidth() > getContentLength()) {
            return (getWidth() - getContentLength()) / 2;
        }
        return 0;
    }

    /**
     * Puts every item at its slot (its x) and sizes the strip.
     */
    public void refreshItemLayouts() {
        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).setX(getItemLayoutFixedOffsetX(i));
        }
        ViewGroup.LayoutParams params = mScrollLayout.getLayoutParams();
        // The strip is at least as wide as the view, and otherwise the content plus padding on
        // both sides; with the numbers above, max(400, 188 + 212) = 400.
        params.width = Math.max(getWidth(), getContentLength() + getLeadingPadding() * 2);
        mScrollLayout.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred with post, so the slots and the strip width are recomputed from the new width
        // after the current layout pass rather than inside it.
        post(this::refreshItemLayouts);
    }

    /**
     * Items are placed by their x, so the centre is taken from it.
     */
    @Override
    public void scrollToCenter(View view, boolean animated) {
        // Every item is a FrameLayout child with the same left edge; its slot lives in the
        // translation that setX sets, and getX includes it.
        int offsetX = getScrollOffsetXToDisplayCenter((int) view.getX(), view.getWidth());
        if (animated) {
            smoothScrollTo(offsetX, getScrollY());
        } else {
            scrollTo(offsetX, getScrollY());
        }
    }

    public OrderScrollLayout getScrollLayout() {
        return mScrollLayout;
    }

    //endregion

    //region Selection and state

    public OrderItemLayout getSelectedItemLayout() {
        return mSelectedItemLayout;
    }

    public void setSelectedState(View itemLayout) {
        setSelectedState(itemLayout, true);
    }

    /**
     * Selects the item, centres it and enters SELECTED.
     */
    public void setSelectedState(View itemLayout, boolean animated) {
        if (!(itemLayout instanceof OrderItemLayout)) return;
        // The old item is unselected only when a different item is chosen, so choosing the
        // selected item again keeps it selected and still re-centres and re-notifies.
        if (mSelectedItemLayout != null && mSelectedItemLayout != itemLayout) mSelectedItemLayout.setSelected(false);
        mSelectedItemLayout = (OrderItemLayout) itemLayout;
        mSelectedItemLayout.setSelected(true);
        scrollToCenter(itemLayout, animated);
        setState(State.SELECTED);
    }

    /**
     * Called on entering LONG_PRESSED; subclasses change the items' looks.
     */
    public void setLongPressedState() {
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        // The hook runs before the listener hears of LONG_PRESSED, and the listener is told on
        // every call, even when the state is unchanged.
        if (state == State.LONG_PRESSED) setLongPressedState();
        if (mStateChangeListener != null) mStateChangeListener.onOrderScrollViewStateChange(this, state);
    }

    public void setGravity(Gravity gravity) {
        mGravity = gravity;
        // Gravity only changes the leading padding, so all slots and the strip width are
        // recomputed.
        refreshItemLayouts();
    }

    //endregion

    //region Sizes

    public int getItemLayoutWidth() {
        // Slot positions, hit testing and the strip width all come from these three sizes from
        // GlobalResource.getPxInt.
        return GlobalResource.getPxInt(60);
    }

    public int getItemLayoutHeight() {
        return GlobalResource.getPxInt(60);
    }

    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(4);
    }

    //endregion
}
