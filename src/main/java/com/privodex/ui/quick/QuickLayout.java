/*
 * Keeps a category bar, an item bar and a content area in step, with mSelectedCategoryIndex as the
 * selection they all share. onFinishInflate must run first: it finds the children, adds a
 * guideline if needed, constrains the children and registers this layout as the listener of both
 * bars. A category tap goes through onCategory, which updates the selection, the item bar and the
 * content, then tells mOnEventListener. An item tap goes through onQuickItem to onItem.
 * Scroll-driven selection reads mEndItemOffsetXList, so it does nothing until
 * refreshEndItemOffsetXList has been called after the items are laid out.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A category bar over an item bar or a content area, split by a horizontal guideline (its own, at
 * defaultGuidelineRatio of the height, when the layout has none). The bars and the content area
 * are the layout's direct children of those types; this lays them out above and below the
 * guideline, full width. Choosing a category selects it, brings its first item to the start of
 * the item bar and its content into the content area; scrolling the items selects the category
 * of the item in the middle. Choices are reported through OnEventListener.
 */
public class QuickLayout<C, I> extends RefConstraintLayout
        implements QuickCategoryScrollView.OnEventListener, QuickItemScrollView.OnEventListener,
        RelayHorizontalScrollView.OnScrollEventListener {

    /**
     * Read only through defaultGuidelineRatio, and used only when no Guideline child exists; on a
     * 1000 px tall layout it puts the guideline at y = 300.
     */
    private static final double DEFAULT_GUIDELINE_RATIO = 0.3;

    /**
     * categoryIndex is the category adapter's index; itemLayoutIndex is the item's total index
     * across all groups, while itemIndex counts within its group.
     */
    public interface OnEventListener {
        void onCategory(Object category, int categoryIndex);

        void onItem(Object category, int categoryIndex, int itemIndex, Object item, int itemLayoutIndex);
    }

    protected QuickCategoryScrollView mCategoryBar;
    protected QuickItemScrollView mItemBar;
    protected Guideline mGuideline;
    protected QuickCategoryAdapter<C> mCategoryAdapter;
    protected QuickItemAdapter<I> mItemAdapter;
    /**
     * Starts at 0. Category taps, item taps, scrolling and scrollToCenterWithItemIndex write it.
     * onScrollEvent compares against it so the bar is re-selected and re-centred only when the
     * category actually changes.
     */
    protected int mSelectedCategoryIndex;

    private QuickContentLayout<C> mContentLayout;
    private OnEventListener mOnEventListener;
    /** For each category, the x in the item bar where its last item ends. */
    private final List<Integer> mEndItemOffsetXList = new ArrayList<>();

    public QuickLayout(Context context) {
        super(context);
    }

    public QuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Where the guideline goes, as a share of the height from the top. */
    protected double defaultGuidelineRatio() {
        return DEFAULT_GUIDELINE_RATIO;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the first child of each type is taken; any later child of the same type keeps its
        // own layout params. The else-if chain stops at the first type that matches.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mCategoryBar == null && child instanceof QuickCategoryScrollView) {
                mCategoryBar = (QuickCategoryScrollView) child;
            } else if (mItemBar == null && child instanceof QuickItemScrollView) {
                mItemBar = (QuickItemScrollView) child;
            } else if (mContentLayout == null && child instanceof QuickContentLayout) {
                mContentLayout = (QuickContentLayout<C>) child;
            } else if (mGuideline == null && child instanceof Guideline) {
                mGuideline = (Guideline) child;
            }
        }

        // A generated id lets the bars constrain against it. guidePercent is a float share of the
        // parent height.
        if (mGuideline == null) {
            mGuideline = new Guideline(getContext());
            mGuideline.setId(View.generateViewId());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.orientation = LayoutParams.HORIZONTAL;
            params.guidePercent = (float) defaultGuidelineRatio();
            addView(mGuideline, params);
        }

        if (mCategoryBar != null) {
            // The category bar spans from the parent top down to the guideline.
            mCategoryBar.setLayoutParams(sideParams(ConstraintLayout.LayoutParams.PARENT_ID, mGuideline.getId(), true));
            mCategoryBar.setOnEventListener(this);
            // This passes whatever setCategoryAdapter stored before inflation, which may still be
            // null, and reapplies the stored selection.
            mCategoryBar.setAdapter(mCategoryAdapter);
            mCategoryBar.setSelectedIndex(mSelectedCategoryIndex);
        }
        if (mItemBar != null) {
            mItemBar.setLayoutParams(sideParams(mGuideline.getId(), ConstraintLayout.LayoutParams.PARENT_ID, false));
            mItemBar.setOnEventListener(this);
            mItemBar.setOnScrollEventListener(this);
            // Unlike the category bar, the item bar gets an adapter only if one was already
            // stored.
            if (mItemAdapter != null) {
                mItemBar.setAdapter(mItemAdapter);
            }
        }
        if (mContentLayout != null) {
            // The content area gets the same constraints as the item bar, so the two overlap below
            // the guideline.
            mContentLayout.setLayoutParams(sideParams(mGuideline.getId(), ConstraintLayout.LayoutParams.PARENT_ID, false));
        }
    }

    /** Full width, between top and bottom (the parent or the guideline). */
    private static LayoutParams sideParams(int top, int bottom, boolean bottomIsGuideline) {
        // A size of 0 is match-constraint, so the width runs from the parent's start to end and
        // the height between the two vertical anchors.
        LayoutParams params = new LayoutParams(0, 0);
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        // The parent is matched top-to-top; a guideline has no height, so its bottom edge is the
        // line itself.
        if (top == LayoutParams.PARENT_ID) {
            params.topToTop = top;
        } else {
            params.topToBottom = top;
        }
        // Called as (PARENT_ID, guideline, true) this yields parent top to guideline; called as
        // (guideline, PARENT_ID, false) it yields guideline to parent bottom.
        if (bottomIsGuideline) {
            params.bottomToTop = bottom;
        } else {
            params.bottomToBottom = bottom;
        }
        return params;
    }

    public void setCategoryAdapter(QuickCategoryAdapter<C> adapter) {
        // Stored so that onFinishInflate can apply it when this is called earlier; after inflation
        // it goes straight to the bar. This does not recompute mEndItemOffsetXList.
        mCategoryAdapter = adapter;
        if (mCategoryBar != null) {
            mCategoryBar.setAdapter(adapter);
        }
    }

    public void setItemAdapter(QuickItemAdapter<I> adapter) {
        // Same as setCategoryAdapter; call refreshEndItemOffsetXList once the new items are laid
        // out.
        mItemAdapter = adapter;
        if (mItemBar != null) {
            mItemBar.setAdapter(adapter);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public QuickCategoryScrollView getCategoryBar() {
        return mCategoryBar;
    }

    public QuickItemScrollView getItemBar() {
        return mItemBar;
    }

    public QuickContentLayout<C> getContentLayout() {
        return mContentLayout;
    }

    /** The category the content area shows. */
    public C getContentCategory() {
        // Needs a QuickContentLayout child.
        return mContentLayout.getCategory();
    }

    /** A category was tapped in the category bar. */
    @Override
    @SuppressWarnings("unchecked")
    public void onCategory(int index, Object category) {
        // State changes first and the listener is called last, so the listener sees the new
        // selection and content.
        mSelectedCategoryIndex = index;
        mCategoryBar.setSelectedIndex(index);
        getAnimatorScrollToCenterCategory(index, true).start();
        if (mItemBar != null && mItemAdapter != null) {
            // With groups of 3 and 2 items, tapping category 1 scrolls to total index 3, its first
            // item.
            mItemBar.scrollTo(mItemAdapter.getGroupFirstTotalIndex(index), true);
        }
        if (mContentLayout != null) {
            mContentLayout.setCategory((C) category);
        }
        if (mOnEventListener != null) {
            mOnEventListener.onCategory(category, index);
        }
    }

    @Override
    public void onQuickItem(int totalIndex, QuickItemLayout itemLayout) {
        // With groups of 3 and 2 items, total index 4 maps to group 1.
        int groupIndex = mItemAdapter.getGroupIndex(totalIndex);
        // A tapped item's category becomes the selected one, the one onItem reads.
        if (mCategoryBar != null) {
            // No centring animation runs here, unlike in onCategory.
            mSelectedCategoryIndex = groupIndex;
            mCategoryBar.setSelectedIndex(groupIndex);
        }
        // Only the objects are passed on; onItem looks the indexes up again from the item.
        onItem(mCategoryAdapter.getCategory(groupIndex), mItemAdapter.getItem(totalIndex));
    }

    @Override
    public void onQuickItemLongClick(int totalIndex, QuickItemLayout itemLayout) {
        int groupIndex = mItemAdapter.getGroupIndex(totalIndex);
        // Resolves the category and item the same way as a tap, but leaves the selection
        // unchanged.
        onCategoryItemLongClick(mCategoryAdapter.getCategory(groupIndex), mItemAdapter.getItem(totalIndex));
    }

    /** An item was tapped; reported with its group, group item and total (item layout) indexes. */
    @SuppressWarnings("unchecked")
    public void onItem(Object category, Object item) {
        if (mOnEventListener != null) {
            // The item is looked up by value. With groups of 3 and 2 items, the fourth item gives
            // total 3, group 1 and group item 0.
            int totalIndex = mItemAdapter.totalItemIndexOf((I) item);
            int groupIndex = mItemAdapter.getGroupIndex(totalIndex);
            mOnEventListener.onItem(category, groupIndex, mItemAdapter.getGroupItemIndex(totalIndex), item, totalIndex);
        }
    }

    /** An item was long pressed; subclasses act on it. */
    public void onCategoryItemLongClick(Object category, Object item) {
    }

    /** While the items scroll (not by this layout's own animation), selects the middle item's category. */
    @Override
    public void onScrollEvent(View view, int l, int t, int oldl, int oldt, RelayHorizontalScrollView.EventState state) {
        // Skips the first event of a gesture, animated scrolls this layout started (so a tap's
        // selection is not overwritten partway through), a list that has not been refreshed, and a
        // missing category bar.
        if (state == RelayHorizontalScrollView.EventState.BEGAN || mItemBar.getAnimationScrolling()
                || mEndItemOffsetXList.isEmpty() || mCategoryBar == null) {
            return;
        }
        // l is the scroll x, so this is the content x under the middle of the visible bar: with l
        // = 500 and a width of 400 it is 700.
        int categoryIndex = getCategoryIndexAtOffsetX(l + mItemBar.getWidth() / 2);
        if (categoryIndex != mSelectedCategoryIndex) {
            mSelectedCategoryIndex = categoryIndex;
            mCategoryBar.setSelectedIndex(categoryIndex);
            getAnimatorScrollToCenterCategory(categoryIndex, true).start();
        }
    }

    /** Recomputes where each category's items end in the item bar, after the items changed. */
    public void refreshEndItemOffsetXList() {
        // endX carries over empty groups, so an empty category ends where the previous one does
        // and the strict < in getCategoryIndexAtOffsetX never picks it.
        mEndItemOffsetXList.clear();
        int endX = 0;
        int firstIndex = 0;
        for (int groupIndex = 0; groupIndex < mCategoryAdapter.getCount(); groupIndex++) {
            int count = mItemAdapter.getGroupItemCount(groupIndex);
            if (count > 0) {
                // The group's last total index plus the layout width. With counts 3, 0 and 2,
                // positions i*100 and width 100, the list becomes [300, 300, 500].
                endX = mItemBar.getPosition(firstIndex + count - 1) + mItemBar.getLayoutWidth();
            }
            mEndItemOffsetXList.add(endX);
            firstIndex += count;
        }
    }

    /** The first category whose items end after x; the last category past the end. */
    int getCategoryIndexAtOffsetX(int x) {
        // A linear scan. With [300, 300, 500], x = 320 gives 2 and x = 600 also gives 2 (past the
        // end). An empty list gives -1, which onScrollEvent guards against.
        for (int i = 0; i < mEndItemOffsetXList.size(); i++) {
            if (x < mEndItemOffsetXList.get(i)) {
                return i;
            }
        }
        return mEndItemOffsetXList.size() - 1;
    }

    public void scrollToCenterCategory(int categoryIndex, boolean animated) {
        getAnimatorScrollToCenterCategory(categoryIndex, animated).start();
    }

    /** Centres the item in the item bar, and selects and centres its category. */
    public void scrollToCenterWithItemIndex(int totalIndex, boolean animated) {
        // The item bar moves first, then the category selection follows; both use the same
        // animated flag.
        mItemBar.scrollToCenter(totalIndex, animated);
        mSelectedCategoryIndex = mItemAdapter.getGroupIndex(totalIndex);
        mCategoryBar.setSelectedIndex(mSelectedCategoryIndex);
        scrollToCenterCategory(mSelectedCategoryIndex, animated);
    }

    public Animator getAnimatorScrollToCenterCategory(int categoryIndex, boolean animated) {
        // The animator is returned unstarted, so callers can combine it or start it themselves.
        return mCategoryBar.getAnimatorScrollToCenter(categoryIndex, animated);
    }

    public Animator getAnimatorScrollToCenterItem(int totalIndex, boolean animated) {
        return mItemBar.getAnimatorScrollToCenter(totalIndex, animated);
    }

    /** Stops reporting; subclasses destroy the bars they hold. */
    public void destroy() {
        // After this, category taps stop reaching onCategory and onItem reports nothing. Item-bar
        // events still reach onQuickItem and onScrollEvent.
        mOnEventListener = null;
        if (mCategoryBar != null) {
            mCategoryBar.setOnEventListener(null);
        }
    }
}
