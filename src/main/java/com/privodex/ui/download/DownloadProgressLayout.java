/*
 * Hosts a download progress view: a circular progress bar fed percentage values, and a cancel text
 * view that forwards taps to a listener. After inflation the children are found and styled, and
 * adding any child resets the layout to transparent and fades it in. Showing and hiding go through
 * one method. That method first cancels any fade or removal still pending, and an animated hide
 * detaches the layout from its parent once the 300 ms fade ends. Every touch landing on the layout
 * is consumed.
 */
package com.privodex.ui.download;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.progress.CircularProgressBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

/**
 * Download progress layout
 * Shows a circular progress bar with a cancel button
 */
public class DownloadProgressLayout extends RefConstraintLayout {

    /**
     * Holds the value exactly as last passed to a setter, so its scale depends on the overload
     * used: a fraction from the float and double versions, a percentage from the int one.
     */
    protected float mProgressingValue;

    protected CircularProgressBar mCircularProgressBar;

    protected RefTextView mCancelTextView;

    public interface DownloadProgressListener {

        void onDownloadCancelClicked(View view);

    }

    /**
     * Null until setListener is called, and cancel taps before that are ignored.
     */
    protected DownloadProgressListener mListener;

    protected AnimatorSet mAnimatorSet;

    protected Runnable mHideRunnable;

    public DownloadProgressLayout(Context context) {
        super(context);
    }

    public DownloadProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are matched by type, and the cancel view also by id, so a field stays null if
        // no such child exists; setProgressingValue needs the progress bar to have been found
        // here.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewTagEnumerable() {
            @Override
            public void enumerateView(View view, int index, String tag) {
                if (view instanceof CircularProgressBar) {
                    mCircularProgressBar = (CircularProgressBar) view;

                    mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(12));
                    mCircularProgressBar.setProgressColor(Color.WHITE);

                    mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(12));
                    mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));

                    mCircularProgressBar.useRoundedCorners(false);
                    // The percentage text is turned off, so the text color and size set below only
                    // take effect if showText is enabled later.
                    mCircularProgressBar.showText(false);
                    mCircularProgressBar.drawBackground(true);

                    mCircularProgressBar.setTextColor(Color.WHITE);
                    mCircularProgressBar.setTextSize(55);
                }
                if (view instanceof RefTextView && view.getId() == R.id.ui_progress_cancel_text_view) {
                    mCancelTextView = (RefTextView) view;

                    mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onDownloadCancelClicked(view);
                            }
                        }
                    });
                }
            }
        });

    }

    public void setListener(DownloadProgressListener listener) {
        mListener = listener;
    }

    public void setProgressingValue(int progressingValue) {
        mProgressingValue = progressingValue;
        mCircularProgressBar.setProgress(progressingValue);
    }

    public void setProgressingValue(float progressingValue) {
        mProgressingValue = progressingValue;
        // Fractions become whole percentages by truncation: 0.456 becomes 45.6 and then 45.
        mCircularProgressBar.setProgress((int) (progressingValue * 100));
    }

    public void setProgressingValue(double progressingValue) {
        mProgressingValue = (float) progressingValue;
        mCircularProgressBar.setProgress((int) (progressingValue * 100));
    }

    public float getProgressingValue() {
        return mProgressingValue;
    }

    public void showHideProgressLayout(final boolean show, final boolean animation) {
        float alpha;
        final int visibility;

        if (show) {
            alpha = 1f;
            visibility = VISIBLE;
        } else {
            alpha = 0f;
            visibility = GONE;
        }

        // A fade and a detach still pending from an earlier call give way to this one.
        if (mAnimatorSet != null) mAnimatorSet.cancel();
        removeCallbacks(mHideRunnable);

        // Runs after the cancellation, so a call that matches the current state still stops an
        // opposite fade and its pending detach.
        if (getAlpha() == alpha && getVisibility() == visibility)
            return;

        if (animation) {

            // Becoming visible first lets the fade-in be seen; for a hide, visibility only changes
            // after the fade, inside the delayed runnable.
            if (show)
                setVisibility(visibility);

            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

            AnimatorSet animatorSet = mAnimatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(animators);
            animatorSet.start();

            // Kept in a field so a later call can remove it; after 300 ms, matching the fade, a
            // hide sets GONE and detaches this layout from its parent, while a show does nothing
            // here.
            postDelayed(mHideRunnable = () -> {
                if (!show) {
                    setVisibility(visibility);
                    ((ViewGroup) getParent()).removeView(this);
                }
            }, 300);

        } else {
            setAlpha(alpha);
            setVisibility(visibility);
        }

    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Each added child, including those attached during inflation, restarts the fade-in from
        // fully transparent; INVISIBLE differs from VISIBLE, so the early-return check in
        // showHideProgressLayout does not skip the fade.
        setAlpha(0f);
        setVisibility(INVISIBLE);
        showHideProgressLayout(true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so it does not reach views behind the layout.
        return true;
    }

}
