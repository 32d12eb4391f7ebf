/*
 * A guideline view that keeps a logical shown flag apart from its visibility and alpha. The
 * visibility and alpha either change at once through setShown or fade through animateShown. Both
 * paths update the flag immediately, so the delayed hide scheduled by animateShown checks it and
 * is skipped if either method has shown the view since.
 */
package com.privodex.videolab.edit.commander.design.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privodex.GlobalAnimator;

import java.util.ArrayList;
import java.util.Arrays;

public class DesignCanvasGuidelineLayout extends FrameLayout {

    /**
     * Logical state that the parent reads to decide whether to animate; it can be false while a
     * fade-out is still running.
     */
    boolean mShown = false;

    public DesignCanvasGuidelineLayout(Context context) {
        super(context);
    }

    public DesignCanvasGuidelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesignCanvasGuidelineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DesignCanvasGuidelineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fades alpha over 180 ms. When hiding, it turns INVISIBLE 185 ms later, after the fade has
     * finished, unless it has been shown again by then.
     */
    public void animateShown(boolean shown) {
        float alpha = shown ? 1f : 0f;

        mShown = shown;

        final int duration_alpha = 180;
        final int gone_dealy = 185;

        // Visibility must be restored before fading in, because an INVISIBLE view would not draw
        // the rising alpha.
        if (shown) {
            setVisibility(VISIBLE);
        }

        ArrayList<Animator> animatorList = new ArrayList<>(Arrays.asList(
                GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha)
        ));

        AnimatorSet animator = new AnimatorSet();
        animator.setDuration(duration_alpha);
        animator.playTogether(animatorList);
        animator.start();

        if (!shown) {
            postDelayed(() -> {
                if (!mShown) setVisibility(INVISIBLE);
            }, gone_dealy);
        }
    }

    public void setShown(boolean shown) {
        float alpha = shown ? 1f : 0f;
        // INVISIBLE rather than GONE keeps the view in layout, so its size stays measurable while
        // it is hidden.
        int visibility = shown ? VISIBLE : INVISIBLE;

        mShown = shown;

        setAlpha(alpha);
        setVisibility(visibility);
    }

    public boolean getShown() {
        return mShown;
    }
}
