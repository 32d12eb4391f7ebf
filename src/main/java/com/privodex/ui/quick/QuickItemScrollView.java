/*
 * Recycles item views along a horizontal row of slots placed by position. Whenever the relay
 * reports a layout, onRelayLayoutFront lists the total indexes from getFrontIndex to just past the
 * right edge as decimal keys and hands them to the pool. The pool's refresher creates or rebinds
 * layouts, mBoundIndexes records which index each layout shows, and releaseUnboundLayouts hides
 * the rest. Clicks map back to total indexes through mBoundIndexes. Subclasses supply
 * getFrontIndex and getAdapterTotalWidth and customise binding through refreshNew and
 * refreshValue; setAdapter must run before any binding or positioning.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.ref.RefStyle;
import com.privodex.ui.relay.RelayHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The item bar: the adapter's items in one row, each shown by an item layout inflated from the
 * layout that ref_resourceId names. Item i sits at getPosition(i): ref_horizontal (the start
 * margin), then ref_width wide slots (the item layout width) spaced by ref_paddingWidth, with an
 * extra ref_length gap after each group; ref_marginEnd closes the row. Only the items near the
 * visible window have a layout: layouts that scroll out are reused for items that scroll in,
 * through a ReusablePool keyed by the total index in decimal.
 */
public abstract class QuickItemScrollView<C, I> extends RelayHorizontalScrollView
        implements View.OnClickListener, View.OnLongClickListener {

    private static final long SCROLL_DURATION_MILLIS = 300;

    /** Items bound beyond the visible window on the right, like the two before it (getFrontIndex). */
    private static final int EXTRA_SLOTS = 2;

    public interface OnEventListener {
        void onQuickItem(int totalIndex, QuickItemLayout itemLayout);

        void onQuickItemLongClick(int totalIndex, QuickItemLayout itemLayout);
    }

    protected RefStyle refStyle;
    protected QuickItemAdapter<I> mAdapter;
    protected ReusablePool mItemLayoutPool;
    protected int mLayoutWidth;

    private FrameLayout mContentLayout;
    private OnEventListener mOnEventListener;
    private boolean mAnimationScrolling;
    /**
     * Maps each layout to the total index it shows now; an entry stays only while the pool still
     * returns that layout for that index.
     */
    private final Map<QuickItemLayout, Integer> mBoundIndexes = new HashMap<>();

    private final ReusablePool.Refresher mRefresher = new ReusablePool.Refresher() {
        @Override
        public Object newValue(String key) {
            QuickItemLayout layout = inflateItemLayout();
            // New layouts join the row at the slot width; their left edge is the row's start, and
            // translationX places them later.
            mContentLayout.addView(layout, new FrameLayout.LayoutParams(mLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT));
            refreshNew(groupKeyOf(key), key, layout, optionsOf(key));
            return layout;
        }

        @Override
        public void refreshValue(String key, Object value) {
            QuickItemLayout layout = (QuickItemLayout) value;
            int index = Integer.parseInt(key);
            // A layout already in the map is leaving its previous item, so it gets
            // onQuickItemLayoutRemoved before it is rebound.
            if (mBoundIndexes.containsKey(layout)) {
                layout.onQuickItemLayoutRemoved();
            }
            mBoundIndexes.put(layout, index);
            layout.setTranslationX(getPosition(index));
            // Made visible again in case releaseUnboundLayouts set it GONE earlier.
            layout.setVisibility(VISIBLE);
            // Qualified because the refresher's own refreshValue hides the outer method of that
            // name, whatever the parameters.
            QuickItemScrollView.this.refreshValue(groupKeyOf(key), key, layout, optionsOf(key));
        }
    };

    public QuickItemScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public QuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        refStyle = new RefStyle(context, attrs);
        mLayoutWidth = refStyle.width;
        mItemLayoutPool = new ReusablePool();
        mContentLayout = new FrameLayout(context);
        // Lets item layouts draw outside the row, for example while the jump moves them above it.
        mContentLayout.setClipChildren(false);
        // The row starts 0 wide; refreshLayoutTotalWidth sizes it once there is an adapter.
        addView(mContentLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
        // Reached through the base constructor, so in a subclass it runs before that subclass's
        // own field initialisers.
        initStyle(context, attrs);
    }

    /** Runs once from the constructor, after refStyle is filled. */
    protected void initStyle(Context context, AttributeSet attrs) {
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public void setAdapter(QuickItemAdapter<I> adapter) {
        mAdapter = adapter;
        if (mLayoutWidth <= 0 && refStyle.resource.id != 0) {
            // No ref_width: take the width an item layout asks for.
            QuickItemLayout layout = inflateItemLayout();
            // UNSPECIFIED specs give the width the layout asks for on its own. With no resource
            // either, the width stays 0 and nothing is bound.
            layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mLayoutWidth = layout.getMeasuredWidth();
        }
        // Both steps read mAdapter, so they come after it is set.
        refreshLayoutTotalWidth();
        performRefresh();
    }

    private QuickItemLayout inflateItemLayout() {
        return (QuickItemLayout) LayoutInflater.from(getContext()).inflate(refStyle.resource.id, mContentLayout, false);
    }

    /** The first total index to give a layout when the bar is scrolled to scrollX; -1 with no adapter. */
    protected abstract int getFrontIndex(int scrollX);

    /** The width of the whole row of items. */
    public abstract int getAdapterTotalWidth();

    /** The x of item totalIndex in the row. */
    protected int getPosition(int totalIndex) {
        // Example with margin 16, width 60, padding 4, extra gap 20 and groups of 3 and 4: index 2
        // is at 16 + 64 * 2 = 144, and index 5, in group 1, is at 16 + 64 * 5 + 20 = 356.
        return getMarginStart() + (mLayoutWidth + refStyle.paddingWidth) * totalIndex + mAdapter.getGroupIndex(totalIndex) * getExtraCategoryPadding();
    }

    protected int getMarginStart() {
        return refStyle.horizontal;
    }

    protected int getExtraCategoryPadding() {
        return refStyle.length;
    }

    public int getLayoutWidth() {
        return mLayoutWidth;
    }

    public int getPaddingWidth() {
        return refStyle.paddingWidth;
    }

    /** Sizes the row to getAdapterTotalWidth, after the items changed. */
    public void refreshLayoutTotalWidth() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        params.width = mAdapter == null ? 0 : getAdapterTotalWidth();
        mContentLayout.setLayoutParams(params);
        // The scroll view measures its child to its content, not to its params: the row's width is its minimum.
        mContentLayout.setMinimumWidth(params.width);
    }

    /** Binds every item layout again, after the items changed. */
    public void performRefresh() {
        // The pool is refreshed with no keys and unbound layouts are hidden; then the window is
        // computed again from the current scroll and adapter.
        mItemLayoutPool.refreshKeys(null, null);
        releaseUnboundLayouts();
        onRelayLayoutFront(getLeft(), getTop(), getRight(), getBottom(), getScrollX(), getScrollY(), getWidth(), getHeight());
    }

    @Override
    public void onRelayLayoutFront(int l, int t, int r, int b, int scrollX, int scrollY, int visibleWidth, int visibleHeight) {
        super.onRelayLayoutFront(l, t, r, b, scrollX, scrollY, visibleWidth, visibleHeight);
        // Nothing is bound without an adapter, a slot width or a measured visible width.
        if (mAdapter == null || mLayoutWidth <= 0 || visibleWidth <= 0) {
            return;
        }
        // A front index of -1 (no adapter) is raised to 0.
        int frontIndex = Math.max(0, getFrontIndex(scrollX));
        // Example: scrollX 300, visible width 400, width 60 and padding 4 give endX 300 + 400 +
        // 128 = 828; items are bound while their x stays below that.
        int endX = scrollX + visibleWidth + (mLayoutWidth + refStyle.paddingWidth) * EXTRA_SLOTS;
        int count = mAdapter.getTotalItemCount();
        List<String> keys = new ArrayList<>();
        for (int i = frontIndex; i < count && getPosition(i) < endX; i++) {
            keys.add(String.valueOf(i));
        }
        mItemLayoutPool.refreshKeys(keys, mRefresher);
        releaseUnboundLayouts();
    }

    /** Hides the layouts the pool no longer binds to an item. */
    private void releaseUnboundLayouts() {
        // Iterates over a copy because entries are removed from the map inside the loop.
        for (QuickItemLayout layout : new ArrayList<>(mBoundIndexes.keySet())) {
            // A layout is kept only if the pool still returns it for the index recorded here.
            if (mItemLayoutPool.getValue(String.valueOf(mBoundIndexes.get(layout))) != layout) {
                mBoundIndexes.remove(layout);
                layout.setVisibility(GONE);
                layout.onQuickItemLayoutRemoved();
            }
        }
    }

    private String groupKeyOf(String key) {
        // Keys are total indexes in decimal; the group key is the adapter's group index in
        // decimal.
        return String.valueOf(mAdapter.getGroupIndex(Integer.parseInt(key)));
    }

    private OptionMap optionsOf(String key) {
        int totalIndex = Integer.parseInt(key);
        return new OptionMap("totalIndex", totalIndex, "item", mAdapter.getItem(totalIndex));
    }

    /**
     * A new item layout was made for the item with total index key (in decimal) of group
     * groupKey; options hold "totalIndex" and "item".
     */
    public void refreshNew(String groupKey, String key, QuickItemLayout itemLayout, OptionMap options) {
        itemLayout.setOnClickListener(this);
        // One listener pair per new layout; an override that skips super leaves the layout without
        // click handling.
        itemLayout.setOnLongClickListener(this);
    }

    /** itemLayout now shows that item: it is given the item. */
    public void refreshValue(String groupKey, String key, QuickItemLayout itemLayout, OptionMap options) {
        itemLayout.setItem(options.get("item"));
    }

    @Override
    public void onClick(View view) {
        // A layout bound to no index is ignored.
        Integer totalIndex = mBoundIndexes.get(view);
        if (totalIndex != null && mOnEventListener != null) {
            mOnEventListener.onQuickItem(totalIndex, (QuickItemLayout) view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Integer totalIndex = mBoundIndexes.get(view);
        if (totalIndex != null && mOnEventListener != null) {
            mOnEventListener.onQuickItemLongClick(totalIndex, (QuickItemLayout) view);
            // Consumes the long press only when it was reported; returning false lets the click
            // follow.
            return true;
        }
        return false;
    }

    /** Scrolls so that item totalIndex starts where the row starts (the start margin from the left). */
    public void scrollTo(int totalIndex, boolean animated) {
        // With the numbers from getPosition, index 5 gives 356 - 16 = 340, which leaves the item
        // 16 from the left edge.
        scrollToOffsetX(getPosition(totalIndex) - getMarginStart(), animated ? (int) SCROLL_DURATION_MILLIS : 0);
    }

    /** Scrolls so that item totalIndex is in the middle. */
    public void scrollToCenter(int totalIndex, boolean animated) {
        scrollToOffsetX(getCenterOffsetX(totalIndex), animated ? (int) SCROLL_DURATION_MILLIS : 0);
    }

    /** Scrolls to x over durationMillis (0 jumps). */
    public void scrollToOffsetX(int x, int durationMillis) {
        if (durationMillis <= 0) {
            // This two-int scrollTo is the view's own, not the item-index overload above.
            scrollTo(x, getScrollY());
        } else {
            getAnimatorScrollToOffsetX(x, durationMillis).start();
        }
    }

    private int getCenterOffsetX(int totalIndex) {
        // Example: x 356, width 60 and a 400-wide view give 356 + 30 - 200 = 186.
        return getPosition(totalIndex) + mLayoutWidth / 2 - getWidth() / 2;
    }

    public Animator getAnimatorScrollToCenter(int totalIndex, boolean animated) {
        return getAnimatorScrollToOffsetX(getCenterOffsetX(totalIndex), animated ? SCROLL_DURATION_MILLIS : 0);
    }

    private Animator getAnimatorScrollToOffsetX(int x, long durationMillis) {
        // Clamped to 0..row width minus view width, so items near either end stop at the row's
        // edge; a row narrower than the view gives 0.
        int maxScrollX = Math.max(0, mContentLayout.getLayoutParams().width - getWidth());
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), Math.max(0, Math.min(x, maxScrollX)));
        animator.setDuration(durationMillis);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only animators made here set and clear the flag; onAnimationEnd also runs after
                // a cancel, so the flag does not stay set.
                mAnimationScrolling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationScrolling = false;
            }
        });
        return animator;
    }

    /** True while a scroll started by this bar's animator runs. */
    public boolean getAnimationScrolling() {
        return mAnimationScrolling;
    }

    /** Unbinds and destroys every item layout; safe to call more than once. */
    public void destroy() {
        // Dropped first, so clicks on layouts after teardown are not reported.
        mOnEventListener = null;
        // Each layout's destroy runs before the pool is refreshed with no keys and the unbound
        // layouts are hidden.
        mItemLayoutPool.enumerateAllValues(value -> ((QuickItemLayout) value).destroy());
        mItemLayoutPool.refreshKeys(null, null);
        releaseUnboundLayouts();
    }
}
