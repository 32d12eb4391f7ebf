/*
 * Builds the category bar as a horizontal LinearLayout of name views inside a scroll view.
 * setAdapter rebuilds every child from the adapter and resets the selection, and setSelectedIndex
 * moves the selected look from the previous child to the new one. getAnimatorScrollToCenter
 * returns an animator for the caller to start. Taps only notify the listener with the captured
 * index and category.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.ui.ref.RefHorizontalScrollView;

/**
 * The category bar: one category name layout per category of the adapter, in a row, inflated
 * from the layout that ref_resourceId names and spaced by ref_paddingWidth. A tap on a name is
 * reported as onCategory(index, category); the bar itself changes its selection only through
 * setSelectedIndex.
 */
public class QuickCategoryScrollView extends RefHorizontalScrollView {

    private static final long SCROLL_DURATION_MILLIS = 300;

    public interface OnEventListener {
        void onCategory(int index, Object category);
    }

    private LinearLayout mContentLayout;
    private QuickCategoryAdapter mAdapter;
    private OnEventListener mOnEventListener;
    /**
     * -1 means no selection, and any index without a child behaves the same.
     */
    private int mSelectedIndex = -1;

    public QuickCategoryScrollView(Context context) {
        super(context);
    }

    public QuickCategoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content, so its width, the sum of the name views and margins, is what
        // the bar scrolls over.
        addView(mContentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /** Builds one name layout per category; none is selected until setSelectedIndex. */
    public void setAdapter(QuickCategoryAdapter adapter) {
        mAdapter = adapter;
        mSelectedIndex = -1;
        mContentLayout.removeAllViews();
        // Without an adapter or a layout resource the bar stays empty.
        if (adapter == null || refStyle.resource.id == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Captured per child so each click listener reports its own index and category.
            final int index = i;
            final Object category = adapter.getCategory(i);
            View view = inflater.inflate(refStyle.resource.id, mContentLayout, false);
            if (view instanceof QuickCategoryNameLayout) {
                ((QuickCategoryNameLayout) view).setCategory(category);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Spacing goes only between names: three categories with paddingWidth 8 get two
            // 8-pixel margins and none at the ends.
            if (i > 0) {
                params.leftMargin = refStyle.paddingWidth;
            }
            mContentLayout.addView(view, params);
            // Each rebuilt child starts unselected, matching the reset of mSelectedIndex.
            view.setSelected(false);
            view.setOnClickListener(v -> {
                if (mOnEventListener != null) {
                    mOnEventListener.onCategory(index, category);
                }
            });
        }
    }

    public void setSelectedIndex(int index) {
        // Read before mSelectedIndex changes so the old child can be unselected; an out-of-range
        // index leaves nothing selected.
        View previous = getSelectedLayout();
        mSelectedIndex = index;
        View selected = getSelectedLayout();
        if (previous != null && previous != selected) {
            previous.setSelected(false);
        }
        if (selected != null) {
            selected.setSelected(true);
        }
    }

    /** The selected category's name layout, or null when none is selected. */
    public View getSelectedLayout() {
        return getLayoutAt(mSelectedIndex);
    }

    View getLayoutAt(int index) {
        if (index < 0 || index >= mContentLayout.getChildCount()) {
            return null;
        }
        return mContentLayout.getChildAt(index);
    }

    /** Scrolls the bar (over 300 ms when animated) so the category's name is in the middle. */
    public Animator getAnimatorScrollToCenter(int index, boolean animated) {
        View view = getLayoutAt(index);
        // getLeft is the child's place in the row; with no child at index, the animator runs from
        // scrollX to itself.
        int offsetX = view == null ? getScrollX() : getScrollOffsetXToDisplayCenter(view.getLeft(), view.getWidth());
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), offsetX);
        // The animator is returned unstarted; with animated false its duration is 0, and it still
        // needs start to jump.
        animator.setDuration(animated ? SCROLL_DURATION_MILLIS : 0);
        return animator;
    }
}
