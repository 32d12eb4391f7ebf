/*
 * Progress steps pass from any thread through a ConcurrentLinkedQueue to a main-looper Handler,
 * which runs playNextStep. Only one ValueAnimator runs at a time, and its end pulls the next step.
 * Steps therefore play in order, each over STEP_DURATION, starting from wherever the ring is. When
 * the queue is empty, the ring is at 1 and a finalize completion is stored, that completion is
 * posted after its delay. releaseProgressingAnimationQueue stops all of this, and
 * showHideProgressLayout fades the screen in or out.
 */
package com.privodex.ui.save;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privodex.R;
import com.privodex.ui.progress.CircularProgressBar;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The export screen: a ring with the percentage, the time reached and a cancel button. The
 * encoder queues progress (0..1) from its own thread; the main thread animates to each queued
 * value in turn. finalizeProgress queues the end (1) and runs its completion once the ring has
 * reached it.
 */
public class SaveProgressLayout extends RefConstraintLayout {

    public enum Event {
        CANCEL
    }

    public interface OnEventListener {
        void onCancelProgressEvent(SaveProgressLayout saveProgressLayout, Event event);
    }

    /** Animation time for one queued step, in milliseconds. */
    private static final long STEP_DURATION = 100;

    private static class Step {
        final float progress;
        final String timeText;

        Step(float progress, String timeText) {
            this.progress = progress;
            this.timeText = timeText;
        }
    }

    private final ConcurrentLinkedQueue<Step> mQueue = new ConcurrentLinkedQueue<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ValueAnimator mAnimator;
    /**
     * The ring's value in 0..1 as last animated; each new step animates from here.
     */
    private float mProgress;

    /**
     * Set by finalizeProgress and used once, in playNextStep, when the ring reaches 1.
     */
    private Runnable mFinalizeCompletion;
    private int mFinalizeDelay;

    private CircularProgressBar mProgressBar;
    private TextView mTimeTextView;

    private OnEventListener mOnEventListener;

    public SaveProgressLayout(Context context) {
        super(context);
    }

    public SaveProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mProgressBar = findViewById(R.id.uikit2_save_progress_bar);
        mTimeTextView = findViewById(R.id.uikit2_save_progress_time);
        findViewById(R.id.uikit2_save_progress_cancel).setOnClickListener(view -> onCancelProcessButton());
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Reports the cancel request; the listener stops the export.
     */
    public void onCancelProcessButton() {
        if (mOnEventListener != null) {
            mOnEventListener.onCancelProgressEvent(this, Event.CANCEL);
        }
    }

    //--------------------------------------------------
    // Queue
    //--------------------------------------------------

    /**
     * Callable from any thread.
     */
    public void setProgressingQueue(float progress, String timeText) {
        mQueue.add(new Step(progress, timeText));
        // Each add posts one playNextStep; posts that arrive while a step runs return at once, and
        // the running step's end picks up the queue.
        mHandler.post(this::playNextStep);
    }

    /**
     * Queues the end; completion runs delayMs after the ring reaches it.
     */
    public void finalizeProgress(int delayMs, Runnable completion) {
        // Stored before the final step is queued, so the completion is in place when that step
        // ends.
        mFinalizeDelay = delayMs;
        mFinalizeCompletion = completion;
        setProgressingQueue(1f, null);
    }

    /**
     * Drops queued steps, the running step and a pending finalize completion.
     */
    public void releaseProgressingAnimationQueue() {
        mQueue.clear();
        // Removes pending playNextStep posts and any completion already scheduled with
        // postDelayed.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimator != null) {
            // Listeners come off before cancel because cancel ends the animation, and
            // onAnimationEnd would otherwise start the next step.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mFinalizeCompletion = null;
    }

    private void playNextStep() {
        if (mAnimator != null) {
            // The running step plays the next one when it ends.
            return;
        }

        Step step = mQueue.poll();
        if (step == null) {
            // Example: after finalizeProgress(500, r) the 1f step ends, playNextStep finds the
            // queue empty with the ring at 1, and posts r to run 500 ms later.
            if (mFinalizeCompletion != null && mProgress >= 1f) {
                Runnable completion = mFinalizeCompletion;
                // Cleared before posting so later empty-queue calls do not post it again.
                mFinalizeCompletion = null;
                mHandler.postDelayed(completion, mFinalizeDelay);
            }
            return;
        }

        // The final step carries null text, so the last time label stays on screen.
        if (step.timeText != null) {
            mTimeTextView.setText(step.timeText);
        }

        mAnimator = ValueAnimator.ofFloat(mProgress, step.progress);
        mAnimator.setDuration(STEP_DURATION);
        mAnimator.addUpdateListener(animator -> {
            mProgress = (float) animator.getAnimatedValue();
            // The bar takes whole percent: 0.456 shows as 45.
            mProgressBar.setProgress((int) (mProgress * 100));
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                playNextStep();
            }
        });
        mAnimator.start();
    }

    //--------------------------------------------------
    // Show Hide
    //--------------------------------------------------

    public void showHideProgressLayout(boolean show, boolean animated) {
        // Cancels a running fade so its end action cannot undo this call.
        animate().cancel();
        if (show) {
            // Made visible before fading in; otherwise the fade would not be seen.
            setVisibility(VISIBLE);
        }
        if (animated) {
            // When hiding, the view stays VISIBLE, and keeps taking touches, until the 300 ms fade
            // ends; then it goes GONE.
            animate().alpha(show ? 1f : 0f).setDuration(300).withEndAction(() -> setVisibility(show ? VISIBLE : GONE));
        } else {
            setAlpha(show ? 1f : 0f);
            setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps touches from reaching the editor while exporting.
        return true;
    }

}
