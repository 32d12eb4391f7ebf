/*
 * A vertical, centred stack of a fixed icon and a title, with two animations that callers can
 * chain through their completions, since each one runs its Runnable when it ends.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

/**
 * The premium member's badge: an icon and a title, shown once premium is owned.
 */
public class SubscriptionPremiumMemberLayout extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public SubscriptionPremiumMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the title sits under the icon.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mIconView = new ImageView(context);
        mIconView.setImageDrawable(GlobalResource.getDrawable("iap_videolab"));
        int iconSize = GlobalResource.getPxInt(48.0f);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(GlobalResource.getColor("subscription_text"));
        mTitleView.setText(GlobalResource.getString("subscription_premium_member"));
        addView(mTitleView);
    }

    /**
     * Only the title scales, to 115% and back over 400 ms, while the icon stays still.
     */
    public void titleBounceAnimation(long delay, Runnable completion) {
        SubscriptionAnimation.bounce(mTitleView, delay, 1.15f, 400, completion);
    }

    /**
     * Turns the icon once around its vertical axis.
     */
    public void iconFlipAnimation(long delay, final Runnable completion) {
        // A full turn ends where it began, so the icon looks unchanged after 600 ms; at 180
        // degrees it shows mirrored.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mIconView, View.ROTATION_Y, 0.0f, 360.0f);
        animator.setStartDelay(delay);
        animator.setDuration(600);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the animator is cancelled, so a chained next step still runs.
                if (completion != null) completion.run();
            }
        });
        animator.start();
    }
}
