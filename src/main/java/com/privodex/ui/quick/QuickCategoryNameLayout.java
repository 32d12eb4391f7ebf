/*
 * Shows one category's name and its selected look. After inflation it finds its first TextView by
 * depth-first search. setCategory stores the category and writes its name there, and setSelected
 * forwards to setSelectedLayout, the hook that subclasses override to change the look.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * One category in the category bar: mTextView (the first TextView in the layout) shows the
 * category name. Unselected, the name is dimmed.
 */
public class QuickCategoryNameLayout extends RefConstraintLayout {

    private static final float UNSELECTED_TEXT_ALPHA = 0.5f;

    protected Object mCategory;
    protected String mCategoryName;
    protected TextView mTextView;

    public QuickCategoryNameLayout(Context context) {
        super(context);
    }

    public QuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = findTextView(this);
    }

    /**
     * Depth-first in child order, so a TextView nested in an earlier child group wins over a later
     * direct child. Returns null when there is none, and text and alpha updates are then skipped.
     */
    private static TextView findTextView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findTextView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stores the category and shows its string form; subclasses relabel it after this. */
    public void setCategory(Object category) {
        mCategory = category;
        // A null category gives the empty name instead of failing on toString.
        mCategoryName = category == null ? "" : category.toString();
        if (mTextView != null) {
            mTextView.setText(mCategoryName);
        }
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Runs after the view's own selected state has changed, so an override already sees the
        // new isSelected.
        setSelectedLayout(selected);
    }

    /** Shows the selection: full alpha name when selected. */
    protected void setSelectedLayout(boolean selected) {
        if (mTextView != null) {
            // With UNSELECTED_TEXT_ALPHA at 0.5, the unselected name is drawn at half opacity.
            mTextView.setAlpha(selected ? 1.0f : UNSELECTED_TEXT_ALPHA);
        }
    }
}
