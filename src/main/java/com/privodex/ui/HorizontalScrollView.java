/*
 * Adds centring to the platform horizontal scroll view. getLeftInContent finds a descendant's
 * position in the content, getScrollOffsetXToDisplayCenter turns that span into a clamped scroll
 * x, and scrollToCenter applies it, animated or at once.
 */
package com.privodex.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * HorizontalScrollView that can bring a child (or a point of its content) to the display centre.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The scroll x that puts a span of the content (x from the content's left, width) in the middle
     * of this view, kept within 0 and the furthest the content can scroll. Example: view 100 wide,
     * content 500, span at 300 wide 20 gives 300 + 10 - 50 = 260.
     */
    public int getScrollOffsetXToDisplayCenter(int x, int width) {
        int offsetX = x + width / 2 - getWidth() / 2;
        int maxScrollX = 0;
        if (getChildCount() > 0) {
            // The furthest scroll is the child's width plus padding less this view's width; with
            // no child, or content narrower than the view, it is 0 and the result is always 0.
            maxScrollX = Math.max(0, getChildAt(0).getWidth() + getPaddingLeft() + getPaddingRight() - getWidth());
        }
        return Math.max(0, Math.min(offsetX, maxScrollX));
    }

    /** Scrolls smoothly so that view, a descendant of this, sits in the middle. */
    public void scrollToCenter(View view) {
        scrollToCenter(view, true);
    }

    public void scrollToCenter(View view, boolean animated) {
        int offsetX = getScrollOffsetXToDisplayCenter(getLeftInContent(view), view.getWidth());
        if (animated) {
            // Its own animator, as the item bars scroll: a scroller left running would take the next tap as a stop.
            ObjectAnimator.ofInt(this, "scrollX", getScrollX(), offsetX).setDuration(250).start();
        } else {
            scrollTo(offsetX, getScrollY());
        }
    }

    /** The view's left edge measured from the left of this view's content. */
    private int getLeftInContent(View view) {
        // Sums each ancestor's left up to, but not including, the direct child of this view.
        int left = 0;
        View current = view;
        while (current != null && current != this) {
            ViewParent parent = current.getParent();
            if (parent == this) {
                break;
            }
            // Example: an item at left 30 in a row at left 16 inside the direct child, which sits
            // at the left padding 8, gives 30 + 16 + 8 − 8 = 46.
            left += current.getLeft();
            current = parent instanceof View ? (View) parent : null;
        }
        // The direct child of this scroll view: its left is the content origin.
        return left + (current != null ? current.getLeft() - getPaddingLeft() : 0);
    }
}
