/*
 * Turns raw touch events into a pinch reported to one OnListener as began, changed and ended
 * calls. Events go in through onTouchEvent to the ScaleGestureDetector, whose callbacks set
 * mPinching and forward the factor. endPinch clears the flag, so a pinch ends once whether the
 * detector or a null event ends it.
 */
package com.privodex.ui.timeline.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The timeline's pinch: it reports the change of the fingers' span as a scale factor. A null
 * event (a single finger again) ends a pinch in progress.
 */
public class TimelineGesture {

    public interface OnListener {
        void onPinchBegan();

        /**
         * factor is the span now divided by the span at the last report.
         */
        void onPinchChanged(float factor);

        void onPinchEnded();
    }

    private ScaleGestureDetector mDetector;
    private OnListener mListener;
    /**
     * Set in onScaleBegin and cleared only in endPinch, so onPinchEnded is never sent without a
     * pinch in progress.
     */
    private boolean mPinching;

    public TimelineGesture(Context context) {
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mPinching = true;
                if (mListener != null) mListener.onPinchBegan();
                // Returning true accepts the pinch, so the detector goes on to send onScale and
                // onScaleEnd.
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mListener != null) mListener.onPinchChanged(detector.getScaleFactor());
                // Returning true makes the detector measure the next factor from this span: spans
                // 100 then 120 report 1.2, then 132 reports 1.1.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                endPinch();
            }
        });
    }

    /**
     * Afterwards touch events return false and send nothing; a null event still clears mPinching,
     * quietly.
     */
    public void destroy() {
        mDetector = null;
        mListener = null;
    }

    public void setOnListener(OnListener listener) {
        mListener = listener;
    }

    public boolean isPinching() {
        return mPinching;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            endPinch();
            return false;
        }
        if (mDetector == null) return false;
        return mDetector.onTouchEvent(event);
    }

    private void endPinch() {
        if (!mPinching) return;
        mPinching = false;
        if (mListener != null) mListener.onPinchEnded();
    }
}
