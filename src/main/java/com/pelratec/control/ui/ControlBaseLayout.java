/*
 * ViewGroup that always takes the full size its parent offers and centres every child in that
 * area. In FILL mode each child is measured to exactly that size, so centring places it at the
 * origin. In CENTER mode each child measures itself against the parent's specs. Changing the mode
 * requests a new layout.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that sizes its children to its own size (FILL) or centres them at their own sizes
 * (CENTER).
 */
public class ControlBaseLayout extends ViewGroup {

    public enum ViewAlignment {
        FILL,
        CENTER
    }

    private ViewAlignment mViewAlignment = ViewAlignment.FILL;

    public ControlBaseLayout(Context context) {
        super(context);
    }

    public void setViewAlignment(ViewAlignment viewAlignment) {
        mViewAlignment = viewAlignment;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec sizes whatever their mode, so an AT_MOST spec makes this layout as large
        // as it is allowed to be.
        setMeasuredDimension(width, height);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mViewAlignment == ViewAlignment.FILL) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Integer halving: a 300-wide layout with a 101-wide child puts the child at left 99.
            // A child wider than the layout gets a negative offset and overflows on both sides.
            int left = (width - child.getMeasuredWidth()) / 2;
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
