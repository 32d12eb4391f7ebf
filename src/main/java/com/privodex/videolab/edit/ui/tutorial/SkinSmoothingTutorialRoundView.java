/*
 * Draws a looping tutorial hint from two stacked image views, an outer and an inner pointer
 * graphic, that both start fully transparent. startAnimation builds one AnimatorSet that fades
 * both views out from opaque while sliding them horizontally from an offset back to their rest
 * position, then restarts the set from its own end listener, so the cycle repeats. stopAnimation
 * must be used to break that loop: it removes the listener before ending the set and clears the
 * shared mAnimatorSet field.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.ArrayList;
import java.util.List;

public class SkinSmoothingTutorialRoundView extends ViewGroup {

    /**
     * Outer pointer graphic, added first so it draws beneath the foreground view.
     */
    private ImageView mBackgroundImageView;
    private ImageView mForegroundImageView;

    /**
     * Fixed size of the outer pointer; subclasses can override it, and only its width and height
     * are used.
     */
    protected Rect getDefaultBackgroundRect() {
        return new Rect(0,0, GlobalResource.getPxInt(56), GlobalResource.getPxInt(56));
    }

    /**
     * Size and rest position of the inner pointer; left and top become its initial x and y and the
     * end value of its slide.
     */
    protected Rect getDefaultForeGroundRect() {
        return new Rect(GlobalResource.getPxInt(0), GlobalResource.getPxInt(0), GlobalResource.getPxInt(56), GlobalResource.getPxInt(56));
    }

    public SkinSmoothingTutorialRoundView(Context context) {
        this(context, null);
    }

    public SkinSmoothingTutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinSmoothingTutorialRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDetails();
    }

    private void initDetails() {

        {
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(
                            getDefaultBackgroundRect().width(),
                            getDefaultBackgroundRect().height()
                    );

            mBackgroundImageView = new ImageView(getContext());
            mBackgroundImageView.setLayoutParams(layoutParams);
            mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_out"));
            mBackgroundImageView.setAlpha(0f);
            addView(mBackgroundImageView);
        }

        {
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(
                            getDefaultForeGroundRect().width(),
                            getDefaultForeGroundRect().height()
                    );

            mForegroundImageView = new ImageView(getContext());

            // Before layout the view's left is 0, so setting x and y here stores the rect's left
            // and top as translation offsets.
            mForegroundImageView.setX(getDefaultForeGroundRect().left);
            mForegroundImageView.setY(getDefaultForeGroundRect().top);

            mForegroundImageView.setLayoutParams(layoutParams);
            mForegroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));
            mForegroundImageView.setAlpha(0f);
            addView(mForegroundImageView);
        }
    }

    /**
     * Measures only this group; the children are never measured here and get fixed bounds in
     * onLayout instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Both children are pinned to the group's own origin at their default sizes, whatever bounds
     * the parent assigns.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // background image view.
        mBackgroundImageView.layout(0, 0, getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());

        // foreground image view.
        mForegroundImageView.layout(0, 0, getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
    }

    /**
     * Shared between startAnimation, its end listener and stopAnimation; null means no loop is
     * running.
     */
    private AnimatorSet mAnimatorSet;

    public void startAnimation(float outTranslationX) {

        if(null == mAnimatorSet) {
            mAnimatorSet = new AnimatorSet();
        }

        final GlobalAnimator.Interpolator.EaseType easeType = GlobalAnimator.Interpolator.EaseType.EaseInOut;
        final GlobalAnimator.Interpolator.CurveType curveType = GlobalAnimator.Interpolator.CurveType.Sine;

        List<Animator> animatorList = new ArrayList<>();

        {
            // Fades run for 1300 ms but the slides run for 1100 ms, so each view finishes its last
            // 200 ms of fading at rest.
            Animator backgroundImageOutAnimator = GlobalAnimator.createAlphaAnimator(mBackgroundImageView, 1f, 0f, null);
            backgroundImageOutAnimator.setDuration(1300);
            Animator backgroundImageOutInterpolateAnimator = GlobalAnimator.setAnimatorInterpolator(backgroundImageOutAnimator, easeType, curveType);

            Animator foregroundImageOutAnimator = GlobalAnimator.createAlphaAnimator(mForegroundImageView, 1f, 0f, null);
            foregroundImageOutAnimator.setDuration(1300);
            Animator foregroundImageOutInterpolateAnimator = GlobalAnimator.setAnimatorInterpolator(foregroundImageOutAnimator, easeType, curveType);

            Animator backgroundTranslationAnimator = GlobalAnimator.getObjectAnimator(mBackgroundImageView,
                    new PropertyValuesHolder[]{GlobalAnimator.getTranslationXHolder(outTranslationX, 0f)});
            backgroundTranslationAnimator.setDuration(1100);
            Animator backgroundTranslationInterpolateAnimator = GlobalAnimator.setAnimatorInterpolator(backgroundTranslationAnimator, easeType, curveType);

            // Slides from the offset plus the rest left back to the rest left; with
            // outTranslationX 100 and left 0 it moves from 100 to 0.
            Animator foregroundTranslationAnimator =  GlobalAnimator.getObjectAnimator(mForegroundImageView,
                    new PropertyValuesHolder[]{GlobalAnimator.getTranslationXHolder(outTranslationX + getDefaultForeGroundRect().left,
                            getDefaultForeGroundRect().left)});
            foregroundTranslationAnimator.setDuration(1100);
            Animator foregroundTranslationInterpolateAnimator = GlobalAnimator.setAnimatorInterpolator(foregroundTranslationAnimator, easeType, curveType);

            animatorList.add(backgroundImageOutInterpolateAnimator);
            animatorList.add(backgroundTranslationInterpolateAnimator);
            animatorList.add(foregroundImageOutInterpolateAnimator);
            animatorList.add(foregroundTranslationInterpolateAnimator);
        }

        mAnimatorSet.playTogether(animatorList);
        // Restarts the set every time it ends, producing the loop; the null check stops the
        // restart once stopAnimation has cleared the field.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(null != mAnimatorSet) {
                    mAnimatorSet.start();
                }
            }
        });
        // The delay applies to every restart too, so each cycle is preceded by a 200 ms pause.
        mAnimatorSet.setStartDelay(200);
        mAnimatorSet.start();
    }

    public void stopAnimation() {

        if(null == mAnimatorSet)
            return;

        // Listeners are removed first so that end() below cannot trigger the restart in
        // onAnimationEnd.
        mAnimatorSet.removeAllListeners();
        // end() jumps the animators to their final values, leaving both views transparent and back
        // at rest.
        mAnimatorSet.end();
        mAnimatorSet.cancel();
        mAnimatorSet = null;
    }
}
