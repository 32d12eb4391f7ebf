/*
 * Draws a pointer from two full-size image layers and loops a slide-and-fade on the view itself.
 * startAnimation builds an AnimatorSet of translation and alpha animators that repeat forever.
 * initDefaultPositionX sets the offset shown before the loop runs, restartAnimation replays the
 * same set, and destroy ends the set and drops it. Only one set is held at a time, and each start
 * cancels the previous one.
 */
package com.privodex.ui.tutorial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;

/**
 * A round finger pointer (outer ring over inner dot) that slides from its start offset back to
 * its place and fades out, over and over, to show a pinch gesture.
 */
public class TutorialRoundView extends FrameLayout {

    private AnimatorSet mAnimatorSet;

    public TutorialRoundView(Context context) {
        this(context, null);
    }

    public TutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Added first, so the inner dot draws over the ring.
        ImageView backgroundImageView = new ImageView(context);
        backgroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_out"));
        addView(backgroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView foregroundImageView = new ImageView(context);
        foregroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));
        addView(foregroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Places the pointer at its start offset before the animation runs.
     */
    public void initDefaultPositionX(float translationX) {
        setTranslationX(translationX);
    }

    /**
     * Loops: slide from translationX to 0 in 1100 ms while fading from 1 to 0 in 1300 ms.
     */
    public void startAnimation(float translationX) {

        if (mAnimatorSet != null) {
            // Cancelled first, so that two sets never drive the same properties.
            mAnimatorSet.cancel();
        }

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, translationX, 0f);
        translationAnimator.setDuration(1100);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        // The durations differ, so the two loops drift apart. Example: at 1300 ms the fade
        // restarts at 1 while the slide is 200 ms into its second run.
        alphaAnimator.setDuration(1300);
        for (ValueAnimator animator : new ValueAnimator[]{translationAnimator, alphaAnimator}) {
            // With infinite repeats, the AnimatorSet never ends on its own; only cancel or end
            // stops it.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(translationAnimator, alphaAnimator);
        mAnimatorSet.start();
    }

    /**
     * Starts the loop again from its beginning.
     */
    public void restartAnimation() {
        if (mAnimatorSet != null) {
            // Cancel and then start replays both animators from their start values.
            mAnimatorSet.cancel();
            mAnimatorSet.start();
        }
    }

    public void destroy() {
        if (mAnimatorSet != null) {
            // end() jumps the animators to their end values before the set is released.
            mAnimatorSet.end();
            // Cleared so that restartAnimation does nothing until startAnimation builds a new set.
            mAnimatorSet = null;
        }
    }

}
