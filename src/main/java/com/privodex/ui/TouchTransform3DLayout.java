/*
 * Tracks a touch gesture as a running Transform3D. An accepted ACTION_DOWN starts tracking and
 * reports BEGAN. Each ACTION_MOVE builds a delta from how the pointer centroid, span and angle
 * changed since the last stored snapshot, folds it into mResult and reports CHANGED. UP or CANCEL
 * reports ENDED. Pointer down and up events only retake the snapshot, so adding or lifting a
 * finger causes no jump. The mLast* fields are that snapshot and mean something only while
 * mTracking is true.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.privodex.lang.transform.Transform3D;

/**
 * Turns touches into transforms: one finger moves, two fingers pinch (scale) and turn (rotate).
 * Each step is reported as the change since the last step (delta, translation in view pixels with
 * y down, angle in degrees counter-clockwise) and the whole change since the gesture began
 * (result). A gesture starts only on a touch inside the canvas, centred in this layout, whose size
 * the CanvasSizeAdapter gives; with no adapter the whole layout counts.
 */
public class TouchTransform3DLayout extends FrameLayout {

    public enum Event {
        BEGAN, CHANGED, ENDED
    }

    public interface OnEventListener {
        void onTouchTransform3D(TouchTransform3DLayout touchTransform3DLayout, Event eventState, Transform3D delta, Transform3D result);
    }

    public interface CanvasSizeAdapter {
        Transform3D.Size getCanvasSize();
    }

    private OnEventListener mOnEventListener;
    private CanvasSizeAdapter mCanvasSizeAdapter;

    /**
     * True from an accepted ACTION_DOWN until UP or CANCEL; every other action is ignored while it
     * is false.
     */
    private boolean mTracking;
    /**
     * Accumulated change since BEGAN; listeners always get mResult.clone(), never this field
     * itself.
     */
    private Transform3D mResult;
    private float mLastX;
    private float mLastY;
    /**
     * Span and angle between the first two remaining fingers; these keep stale values when fewer
     * than two remain, which is why onMove also checks mLastPointerCount.
     */
    private float mLastSpan;
    private float mLastDegree;
    /**
     * Fingers in the snapshot, not counting one that is being lifted.
     */
    private int mLastPointerCount;

    public TouchTransform3DLayout(Context context) {
        super(context);
    }

    public TouchTransform3DLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTransform3DLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public void setCanvasSizeAdapter(CanvasSizeAdapter adapter) {
        mCanvasSizeAdapter = adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means this view receives none of the rest of this gesture.
                if (!isInsideCanvas(event.getX(), event.getY())) {
                    return false;
                }
                mTracking = true;
                mResult = new Transform3D();
                readPointers(event, -1);
                // BEGAN carries a freshly constructed Transform3D as its delta.
                report(Event.BEGAN, new Transform3D());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (mTracking) {
                    // The finger set changes: start the next step from the remaining fingers.
                    int leaving = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                    // On POINTER_UP the lifting finger is still in the event, so its index is
                    // skipped. With three fingers and index 1 lifting, the centroid is taken over
                    // indices 0 and 2.
                    readPointers(event, leaving);
                }
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    onMove(event);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    report(Event.ENDED, new Transform3D());
                }
                return true;
        }
        // Any other action is consumed only while a gesture is being tracked.
        return mTracking;
    }

    private boolean isInsideCanvas(float x, float y) {
        if (mCanvasSizeAdapter == null) {
            return true;
        }
        Transform3D.Size size = mCanvasSizeAdapter.getCanvasSize();
        // The canvas is centred in the layout. With a 1080-wide layout and an 800-wide canvas,
        // left is 140 and x is accepted from 140 to 940; the edges count as inside.
        float left = (float) ((getWidth() - size.width) / 2);
        float top = (float) ((getHeight() - size.height) / 2);
        return x >= left && x <= left + size.width && y >= top && y <= top + size.height;
    }

    private void onMove(MotionEvent event) {
        Transform3D delta = new Transform3D();
        float x = centerX(event, -1);
        float y = centerY(event, -1);
        delta.translate.x = x - mLastX;
        delta.translate.y = y - mLastY;
        // Scale and turn need two fingers both now and in the snapshot; otherwise the delta is
        // translation only. Angle example: a snapshot at 170 and a current angle of -175 give a
        // raw -345, which normalizes to 15 and is reported as -15.
        if (event.getPointerCount() >= 2 && mLastPointerCount >= 2) {
            float span = span(event);
            // A zero previous span (both fingers on one point) would divide by zero, so the scale
            // keeps the Transform3D default. Otherwise a span going from 200 to 300 gives 1.5 on
            // both axes.
            if (mLastSpan > 0) {
                double scale = span / mLastSpan;
                delta.scale.sx = scale;
                delta.scale.sy = scale;
            }
            // Touch angles grow clockwise on screen; the transform's angle grows counter-clockwise.
            delta.setDegree(-normalizeDegree(degree(event) - mLastDegree));
        }
        // The snapshot is retaken after the delta is built, so the next move measures only from
        // here.
        readPointers(event, -1);
        // mResult becomes the combination with this step, so ENDED later reports the whole
        // gesture's total.
        mResult = mResult.combine(delta);
        report(Event.CHANGED, delta);
    }

    private void report(Event state, Transform3D delta) {
        if (mOnEventListener != null) {
            mOnEventListener.onTouchTransform3D(this, state, delta, mResult.clone());
        }
    }

    private void readPointers(MotionEvent event, int skipIndex) {
        mLastX = centerX(event, skipIndex);
        mLastY = centerY(event, skipIndex);
        // One fewer when a finger is leaving; span and angle are refreshed only when at least two
        // fingers remain.
        mLastPointerCount = event.getPointerCount() - (skipIndex >= 0 ? 1 : 0);
        if (mLastPointerCount >= 2) {
            // first and second are the two lowest indices other than skipIndex: skip 0 gives 1 and
            // 2, skip 1 gives 0 and 2, and no skip or a skip of 2 or more gives 0 and 1.
            int first = skipIndex == 0 ? 1 : 0;
            int second = skipIndex <= 1 && skipIndex >= 0 ? 2 : 1;
            float dx = event.getX(second) - event.getX(first);
            float dy = event.getY(second) - event.getY(first);
            mLastSpan = (float) Math.hypot(dx, dy);
            mLastDegree = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
    }

    /**
     * Mean x of all pointers except skipIndex (-1 keeps all). The count is never zero here,
     * because a skipped pointer comes from POINTER_UP, which leaves at least one other pointer.
     */
    private static float centerX(MotionEvent event, int skipIndex) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sum += event.getX(i);
                count++;
            }
        }
        return sum / count;
    }

    /**
     * Same as centerX, for y.
     */
    private static float centerY(MotionEvent event, int skipIndex) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sum += event.getY(i);
                count++;
            }
        }
        return sum / count;
    }

    /**
     * Distance from pointer 0 to pointer 1; onMove divides it by mLastSpan to get the scale step.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /**
     * Angle of the line from pointer 0 to pointer 1, from -180 to 180 degrees, with screen y
     * pointing down.
     */
    private static float degree(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /** Brings a turn into -180..180 so crossing the atan2 seam is not read as a full turn. */
    private static float normalizeDegree(float degree) {
        while (degree > 180) degree -= 360;
        while (degree < -180) degree += 360;
        return degree;
    }
}
