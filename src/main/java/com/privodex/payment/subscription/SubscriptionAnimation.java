/*
 * The shared helper behind the subscription views' scale effects; callers choose only the delay,
 * the peak and the duration.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * The scale bounce the subscription parts share for their pop, pulse and bounce animations.
 */
class SubscriptionAnimation {

    /**
     * Scales the view from 1 to peak and back to 1 over duration ms, after delay ms; then runs
     * completion (if any).
     */
    static void bounce(View view, long delay, float peak, long duration, final Runnable completion) {
        // Both axes use the same three keyframes, so the view grows and shrinks evenly about its
        // pivot; for example, peak 1.1 over 400 ms reaches 110% at the 200 ms mark.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, peak, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, peak, 1.0f));
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs when the animator is cancelled, so completion still
                // fires then.
                if (completion != null) completion.run();
            }
        });
        animator.start();
    }
}
