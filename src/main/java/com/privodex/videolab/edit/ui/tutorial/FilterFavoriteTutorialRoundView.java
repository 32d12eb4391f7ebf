/*
 * Draws a pulsing touch indicator from two images stacked at the top-left corner:
 * "tutorial_pointer_out" behind "tutorial_pointer_in", both sized by the 56-unit rects.
 * readyAnimation starts a scale animator with 1.2 values. startAnimation then runs two infinitely
 * repeating animators on the whole view: one fading alpha to 0, one scaling with 1.2 and 0.6
 * values. destroy ends all three animators and drops the image references.
 */
package com.privodex.videolab.edit.ui.tutorial;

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

    /* Default */

    private ObjectAnimator mAlphaAnimator;
    private ObjectAnimator mScaleAnimator;

    private ObjectAnimator mDefaultAnimator;

    private ImageView mBackgroundImageView;
    private ImageView mForegroundImageView;


    /**
     * Builds a new rect on each call; only its width and height are used, to size and place the
     * background image.
     */
    protected Rect getDefaultBackgroundRect() {
        return new Rect(0, 0, GlobalResource.getPxInt(56), GlobalResource.getPxInt(56));
    }

    protected Rect getDefaultForeGroundRect() {
        // Same size as the background rect, so the two images cover the same area; the left and
        // top values are never read.
        return new Rect(GlobalResource.getPxInt(0), GlobalResource.getPxInt(0), GlobalResource.getPxInt(56), GlobalResource.getPxInt(56));
    }

    /* End Of Default */


    /* LifeCycle */

    public FilterFavoriteTutorialRoundView(Context context) {
        this(context, null, 0);
    }

    public FilterFavoriteTutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterFavoriteTutorialRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children are created in the constructor, so they exist whichever constructor runs;
        // the other two constructors chain into this one.
        initDetails();
    }

    public void destroy() {
        if (mScaleAnimator != null) {
            // end() also stops an infinitely repeating animator, leaving the view at the
            // animator's end values.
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

    /* End Of Life Cycle */


    /* Initialize */

    private void initDetails() {
        // LayoutParams here resolves to ViewGroup.LayoutParams, inherited because this class
        // extends ViewGroup.
        LayoutParams layoutParams = new LayoutParams(getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());

        mBackgroundImageView = new ImageView(getContext());
        mBackgroundImageView.setLayoutParams(layoutParams);
        mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_out"));
        // The background is added first, so the foreground, added second, draws over it.
        addView(mBackgroundImageView);

        LayoutParams layoutParams_foreground = new LayoutParams(getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());

        mForegroundImageView = new ImageView(getContext());
        mForegroundImageView.setLayoutParams(layoutParams_foreground);
        mForegroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));
        addView(mForegroundImageView);

    }

    /* End Of Initialize */


    /* Ui */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures only this view from the parent's specs; the children are not measured here and
        // get their size from onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed at the origin with fixed sizes, regardless of the l, t, r, b
        // bounds given to this view.
        mBackgroundImageView.layout(0, 0, getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        mForegroundImageView.layout(0, 0, getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
    }

    /* End Of Ui */


    /* Event */

    public void startAnimation() {
        // Targets this whole view, not a child, so both images fade together.
        mAlphaAnimator = (ObjectAnimator) GlobalAnimator.animateView(this, 1.5f, 1.0f, false, false,
                GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Sine,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(GlobalAnimator.getAlphaHolder(0f));
                    }
                }, null);

        mScaleAnimator = (ObjectAnimator) GlobalAnimator.animateView(this, 1.5f, 1.0f, false, false,
                GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Sine,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        List<PropertyValuesHolder> scaleHolder = GlobalAnimator.getScaleXYHolder(1.2f, 1.2f, 0.6f, 0.6f);
                        holders.add(scaleHolder.get(0));
                        holders.add(scaleHolder.get(1));
                    }
                }, null);

        // INFINITE repeats keep both loops running until destroy ends them.
        mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mAlphaAnimator.start();
        mScaleAnimator.start();
    }

    public void readyAnimation() {
        // Kept in mDefaultAnimator so destroy can end it; it is separate from the looping
        // animators that startAnimation creates.
        mDefaultAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.getScaleXYHolder(1.2f, 1.2f));
        mDefaultAnimator.start();
    }

    /* End Of Event */


}
