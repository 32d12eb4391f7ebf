/*
 * Premium button with a gradient pill background, a title, an icon and a pulse layer. After
 * inflation it walks its children once, keeps each one that matches both a view type and a
 * resource id, and styles it. Any child not found stays null, and its styling step is skipped.
 * animatePulse builds two staggered scale-and-fade animations on a background thread, starts them
 * on the main thread, and records them in animatorSets. allCancelPulseAnimator uses that list to
 * stop them and hide the pulse layer. Subclasses change the look by overriding the protected value
 * getters.
 */
package com.privodex.videolab.home.ui.premium;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class HomePremiumButton extends RefConstraintLayout {

    protected ImageView mAnimateView;
    protected RefConstraintLayout mBackgroundLayout;
    protected SingleLineTextView mTitleView;
    protected ImageView mIconView;

    /**
     * Created in onFinishInflate, so pulses started before inflation are not recorded.
     * allCancelPulseAnimator empties it.
     */
    protected ArrayList<AnimatorSet> animatorSets;

    public HomePremiumButton(@NonNull Context context) {
        super(context);
    }

    public HomePremiumButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePremiumButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /* Layout */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The pulse layer grows to as much as 1.6 times its height, so children must be allowed to
        // draw outside this view.
        setClipChildren(false);

        animatorSets = new ArrayList<>();

        // Each child must match on both type and id, so a view with the right id but a different
        // class is ignored.
        UIUtil.enumerateChild(this, (view, resId) -> {
            if (view instanceof SingleLineTextView
                    && resId == GlobalResource.getId("id", "home_premium_button_title")) {
                mTitleView = (SingleLineTextView) view;
            } else if (view instanceof ImageView
                    && resId == GlobalResource.getId("id", "home_premium_button_icon")) {
                mIconView = (ImageView) view;
            } else if (view instanceof ImageView
                    && resId == GlobalResource.getId("id", "home_premium_button_animation")) {
                mAnimateView = (ImageView) view;
            } else if (view instanceof RefConstraintLayout
                    && resId == GlobalResource.getId("id", "home_premium_button_background")) {
                mBackgroundLayout = (RefConstraintLayout) view;
            }
        });

        // The pulse layer gets the same drawable as the background, so a pulse looks like a copy
        // of the button expanding and fading.
        initAnimateView();

        initBackgroundDrawable();
        initTitle();
        initIcon();
    }

    public void initAnimateView() {
        if(mAnimateView == null) return;

        mAnimateView.setBackground(getBackgroundDrawable());
    }

    public void initBackgroundDrawable() {
        if(mBackgroundLayout == null) return;

        mBackgroundLayout.setBackground(getBackgroundDrawable());
    }

    private void initTitle() {
        if(mTitleView == null) return;

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitleView.setTypeface(getTypeface());
        mTitleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTitleView.setTextColor(Color.parseColor("#FFFFFF"));
        mTitleView.setText(GlobalResource.getString("iap_title"));

        // The width is set to the measured text width so the title hugs its string. This needs the
        // layout params created at inflation.
        ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
        params.width = mTitleView.getMeasureText();
        mTitleView.setLayoutParams(params);
    }

    private void initIcon() {
        if(mIconView == null) return;

        mIconView.setImageDrawable(GlobalResource.getDrawable("iap_go"));
    }

    /* Pressed */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Pressing dims the whole button to half opacity, and releasing restores full opacity.
        if (pressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    /* Drawable */

    protected GradientDrawable getBackgroundDrawable() {
        // Diagonal gradient from top-left to bottom-right across the two colours from
        // getBackgroundColors.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, getBackgroundColors());
        drawable.setCornerRadius(getCornerRadius());

        return drawable;
    }

    /* Value */

    protected int[] getBackgroundColors() {
        return new int[]{
                Color.parseColor("#BF28F6"),
                Color.parseColor("#6410D2")};
    }

    protected float getCornerRadius() {
        return GlobalResource.getPxInt(22.8f);
    }

    protected float getTextSize() {
        return GlobalFeature.getScreenType().isTablet() ? 15.0f : 12.5f;
    }

    protected Typeface getTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
    }

    /**
     * Plays two staggered pulse animations on the animate view.
     */
    public void animatePulse() {
        if(mAnimateView == null) return;

        // Shown before the animations are built, because allCancelPulseAnimator leaves it
        // INVISIBLE.
        mAnimateView.setVisibility(VISIBLE);
        AppThread.runAsync(() -> {
            final int pulseCount = 2;

            for (int i = 0; i < pulseCount; i++) {

                // Pulse i waits i seconds. The first starts at 0 ms and the second at 1000 ms,
                // just as the 1000 ms first pulse ends, so the two run back to back for about 2 s.
                long startDelay = i * 1000;

                ArrayList<Animator> animatorList = new ArrayList<>();

                // Each pulse scales X from 1.0 to 1.17 and Y from 1.0 to 1.6 while fading alpha
                // from 1 to 0, all over the same 1000 ms.
                Animator scaleXAnimator = GlobalAnimator.getObjectAnimator(mAnimateView,
                        GlobalAnimator.Property.SCALE_X, 1.0f, 1.17f);
                scaleXAnimator.setDuration(1000);
                animatorList.add(scaleXAnimator);

                Animator scaleYAnimator = GlobalAnimator.getObjectAnimator(mAnimateView,
                        GlobalAnimator.Property.SCALE_Y, 1.0f, 1.6f);
                scaleYAnimator.setDuration(1000);
                animatorList.add(scaleYAnimator);

                Animator alphaAnimator = GlobalAnimator.getObjectAnimator(mAnimateView,
                        GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
                alphaAnimator.setDuration(1000);
                animatorList.add(alphaAnimator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                animatorSet.setStartDelay(startDelay);
                // The animations are built on the background thread, but each one is started on
                // the main thread.
                AppThread.runAsyncOnMain(animatorSet::start);
                if(animatorSets != null) {
                    animatorSets.add(animatorSet);
                }
            }
        }, AppThread.Type.BACK);

    }

    public void allCancelPulseAnimator() {
        // With nothing recorded, the method returns before hiding the view, so the pulse layer
        // keeps its current visibility.
        if(animatorSets == null || animatorSets.size() == 0) return;

        if(mAnimateView != null) {
            mAnimateView.setVisibility(INVISIBLE);
        }
        for (AnimatorSet animatorSet: animatorSets) {
            animatorSet.cancel();
        }
        // Clearing the list lets the next animatePulse start from empty.
        animatorSets.clear();
    }
}
