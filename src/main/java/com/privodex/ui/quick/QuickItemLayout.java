/*
 * A reusable view for one item. setItem rebinds it, onQuickItemLayoutRemoved and destroy are hooks
 * the item bar calls, and getJumpAnimateWithCompletion builds a bounce on translationY.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * One item in the item bar. The bar reuses item layouts: setItem binds the item now shown, and
 * onQuickItemLayoutRemoved tells that the layout left the item it showed.
 */
public class QuickItemLayout<C, I> extends RefConstraintLayout {

    private static final long JUMP_DURATION_MILLIS = 300;
    private static final float JUMP_HEIGHT_RATIO = 0.15f;

    /**
     * Replaced on each rebind; this class keeps no other tie to the previous item.
     */
    protected I mItem;

    public QuickItemLayout(Context context) {
        super(context);
    }

    public QuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(I item) {
        mItem = item;
    }

    public I getItem() {
        return mItem;
    }

    /** The layout no longer shows its item (it scrolled out, or is bound to another one). */
    public void onQuickItemLayoutRemoved() {
    }

    /** Releases what the layout holds; the bar calls it when it is destroyed. */
    public void destroy() {
    }

    /**
     * A short jump: up by 15% of the height and back down. completion (may be null) runs when it
     * ends.
     */
    public Animator getJumpAnimateWithCompletion(final Runnable completion) {
        // Keyframes 0, minus 15% of the height, then 0: a 200-pixel-tall layout rises 30 pixels
        // and returns. Before layout the height is 0 and nothing moves.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, -getHeight() * JUMP_HEIGHT_RATIO, 0f);
        animator.setDuration(JUMP_DURATION_MILLIS);
        if (completion != null) {
            // onAnimationEnd also follows a cancel, so the completion runs whether the jump
            // finishes or is cancelled.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        // Returned unstarted; the caller starts it or plays it in a set.
        return animator;
    }
}
