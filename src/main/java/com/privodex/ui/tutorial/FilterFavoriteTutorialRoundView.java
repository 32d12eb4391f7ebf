/*
 * Draws a pulsing tutorial pointer from two stacked image views, an outer and an inner drawable,
 * both placed at the top-left corner at a fixed getPxInt(56) square whatever bounds the group
 * gets. readyAnimation starts a scale animator toward 1.2 on the whole group. startAnimation then
 * runs two endlessly repeating animators on the group, one fading alpha toward 0 and one built
 * from 1.2 and 0.6 scale values. destroy ends all three animators and drops the child references.
 */
package com.privodex.ui.tutorial;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.List;

public class FilterFavoriteTutorialRoundView extends ViewGroup {

    private ImageView mBackgroundImageView;
    private ImageView mForegroundImageView;

    private ObjectAnimator mDefaultAnimator;
    private ObjectAnimator mScaleAnimator;
    private ObjectAnimator mAlphaAnimator;


    /**
     * Each call builds a new Rect, so callers may modify the result freely.
     */
    protected Rect getDefaultBackgroundRect() {
        return new Rect(0, 0, GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(56.0f));
    }

    protected Rect getDefaultForeGroundRect() {
        return new Rect(GlobalResource.getPxInt(0.0f), GlobalResource.getPxInt(0.0f), GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(56.0f));
    }

    public FilterFavoriteTutorialRoundView(Context context) {
        this(context, null);
    }

    public FilterFavoriteTutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so both children exist whichever constructor inflation uses.
     */
    public FilterFavoriteTutorialRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDetails();
    }

    /**
     * The null checks let destroy run more than once, or before any animation has started.
     */
    public void destroy() {

        if (mScaleAnimator != null) {
            mScaleAnimator.end();
            mScaleAnimator = null;
        }

        if (mAlphaAnimator != null) {
            mAlphaAnimator.end();
            mAlphaAnimator = null;
        }

        if (mDefaultAnimator != null) {
            mDefaultAnimator.end();
            mDefaultAnimator = null;
        }

        mBackgroundImageView = null;
        mForegroundImageView = null;
    }

    /**
     * The background is added first, and children draw in add order, so the foreground image sits
     * on top.
     */
    private void initDetails() {

        // Details Init
        LayoutParams params = new LayoutParams(getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        mBackgroundImageView = new ImageView(getContext());
        mBackgroundImageView.setLayoutParams(params);
        mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_out"));
        addView(mBackgroundImageView);

        LayoutParams params2 = new LayoutParams(getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
        mForegroundImageView = new ImageView(getContext());
        mForegroundImageView.setLayoutParams(params2);
        mForegroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));

        addView(mForegroundImageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the bounds passed in, so both images stay at the top-left corner at their fixed
        // size even if the group is larger.
        mBackgroundImageView.layout(0, 0, getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        mForegroundImageView.layout(0, 0, getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
    }

    public void startAnimation() {

        // Both animators share the same timing arguments and a sine ease-in-out, so the fade and
        // scale pulse in step.
        mAlphaAnimator = (ObjectAnimator) GlobalAnimator.animateView(this, 1.5f, 1.0f, false, false, GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Sine, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }
        }, null);

        mScaleAnimator = (ObjectAnimator) GlobalAnimator.animateView(this, 1.5f, 1.0f, false, false, GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Sine, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                List<PropertyValuesHolder> scaleXYHolders = GlobalAnimator.getScaleXYHolder(1.2f, 1.2f, 0.6f, 0.6f);
                holders.add(scaleXYHolders.get(0));
                holders.add(scaleXYHolders.get(1));
            }
        }, null);

        // The repeat count is set before start, so both loops run until destroy ends them.
        mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAlphaAnimator.start();
        mScaleAnimator.start();
    }

    public void readyAnimation() {
        // default Scale Animator 세팅.
        mDefaultAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.getScaleXYHolder(1.2f, 1.2f));
        mDefaultAnimator.start();
    }
}
