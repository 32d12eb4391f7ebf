/*
 * Drives a loading overlay from inflated children. Every change to the shown value goes through
 * applyValue, which clamps it, updates the bar and text, and fires FINISH the first time it
 * reaches 100. setProgressingValue either applies a value at once or runs a ValueAnimator from the
 * current value, and each newer call cancels the older animator together with its listeners.
 * mFinished holds FINISH back until clearProgressingValue resets it. showHideProgressLayout fades
 * visibility separately, and the layout swallows touches.
 */
package com.privodex.ui.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The editor's loading screen: a bar and a percentage that move to the values given (0..100),
 * optionally animated over a duration in milliseconds, and a cancel button. It reports FINISH
 * once, when the shown value reaches 100, and CANCEL when cancel is tapped.
 */
public class EditorProgressLayout extends RefConstraintLayout {

    public enum Event {
        FINISH,
        CANCEL
    }

    public interface OnEventListener {
        void onProgressLayoutCanceled(EditorProgressLayout layout, Event event);
        void onProgressLayoutFinished(EditorProgressLayout layout, Event event);
    }

    public static final int MAX_VALUE = 100;

    private ProgressBar mProgressBar;
    private TextView mPercentTextView;
    private TextView mCancelTextView;

    /**
     * The value last shown, always within 0..100; animations start from it.
     */
    private int mValue;
    /**
     * Keeps FINISH from firing again on later values of 100.
     */
    private boolean mFinished;
    /**
     * Non-null only while an animation runs; cleared when it ends or by cancelAnimator.
     */
    private ValueAnimator mAnimator;

    private OnEventListener mOnEventListener;

    public EditorProgressLayout(Context context) {
        super(context);
    }

    public EditorProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain these three ids; the bar's max matches MAX_VALUE, so
        // values map one to one.
        mProgressBar = findViewById(R.id.uikit2_editor_progress_bar);
        mProgressBar.setMax(MAX_VALUE);
        mPercentTextView = findViewById(R.id.uikit2_editor_progress_text);
        mCancelTextView = findViewById(R.id.uikit2_editor_progress_cancel);
        // Only reports CANCEL; nothing here stops the animation or hides the layout.
        mCancelTextView.setOnClickListener(view -> {
            if (mOnEventListener != null) {
                mOnEventListener.onProgressLayoutCanceled(this, Event.CANCEL);
            }
        });

        applyValue(0);
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    //--------------------------------------------------
    // Value
    //--------------------------------------------------

    public void setProgressingValue(int value) {
        setProgressingValue(value, 0, false, null);
    }

    public void setProgressingValue(int value, int durationMs, boolean animated) {
        setProgressingValue(value, durationMs, animated, null);
    }

    /**
     * A new value replaces a running animation, whose completion is then dropped. The completion
     * runs once the value is shown.
     */
    public void setProgressingValue(int value, int durationMs, boolean animated, Runnable completion) {

        cancelAnimator();

        // Immediate path: applyValue reports FINISH (if the value reaches 100) before the
        // completion runs.
        if (!animated || durationMs <= 0) {
            applyValue(value);
            if (completion != null) {
                completion.run();
            }
            return;
        }

        // Runs from the value now shown, so a cut-off animation continues from where it stopped. A
        // target of 150 animates past 100 while applyValue shows 100 for the rest of the run.
        mAnimator = ValueAnimator.ofInt(mValue, value);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(animator -> applyValue((int) animator.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last update has already reported FINISH before this end callback runs the
                // completion.
                mAnimator = null;
                if (completion != null) {
                    completion.run();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Runs the value up to 100 over durationMs; reaching it reports FINISH.
     */
    public void finalizeProgressingValue(long durationMs) {
        setProgressingValue(MAX_VALUE, (int) durationMs, true, null);
    }

    /**
     * Back to 0, ready to report FINISH again.
     */
    public void clearProgressingValue() {
        cancelAnimator();
        mFinished = false;
        applyValue(0);
    }

    /**
     * True while the value is animating.
     */
    public boolean isProgressing() {
        return mAnimator != null;
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, so the cancelled animation's completion never
            // runs.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void applyValue(int value) {
        mValue = Math.max(0, Math.min(MAX_VALUE, value));
        mProgressBar.setProgress(mValue);
        mPercentTextView.setText(mValue + "%");

        if (mValue >= MAX_VALUE && !mFinished) {
            mFinished = true;
            if (mOnEventListener != null) {
                mOnEventListener.onProgressLayoutFinished(this, Event.FINISH);
            }
        }
    }

    //--------------------------------------------------
    // Show Hide
    //--------------------------------------------------

    public void showHideCancelButton(boolean show) {
        mCancelTextView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showHideProgressLayout(boolean show, boolean animated) {
        // Stops a fade in progress, whose end action then never runs, so a hide cut short by a
        // show does not end in GONE.
        animate().cancel();
        if (show) {
            // Made visible before fading in so the fade can be seen; a hide sets GONE only when
            // its fade ends.
            setVisibility(VISIBLE);
        }
        if (animated) {
            animate().alpha(show ? 1f : 0f).setDuration(300).withEndAction(() -> setVisibility(show ? VISIBLE : GONE));
        } else {
            setAlpha(show ? 1f : 0f);
            setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Blocks the editor underneath while loading.
        return true;
    }

}
