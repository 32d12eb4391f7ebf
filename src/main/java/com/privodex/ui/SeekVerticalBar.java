/*
 * A vertical form of SeekBar that reuses the horizontal drawing by swapping width and height in
 * measurement, size and draw extents, and by rotating the canvas so that the track runs from
 * bottom to top. Touches are handled here directly without calling super.onTouchEvent. The
 * vertical position sets the progress, and each move or release is reported to the listener as a
 * complete change.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SeekVerticalBar extends SeekBar {

    public SeekVerticalBar(Context context) {
        super(context);
    }

    public SeekVerticalBar(Context context, String styleId) {
        super(context, styleId);
    }

    public SeekVerticalBar(Context context, float minValue, float maxValue, float defaultValue) {
        super(context, minValue, maxValue, defaultValue);
    }

    public SeekVerticalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekVerticalBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekVerticalBar(Context context, String styleId, float minValue, float maxValue, float defaultValue) {
        super(context, styleId, minValue, maxValue, defaultValue);
    }

    public SeekVerticalBar(
            Context context, AttributeSet attrs, int defStyle, String styleId,
            float minValue, float maxValue, float defaultValue) {
        super(context, attrs, defStyle, styleId, minValue, maxValue, defaultValue);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the parent treats height as the track length.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back to fit the rotated layout.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected int getDrawWidth() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected int getDrawHeight() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height maps the parent's x to the
        // screen's y from the bottom: x = 0 lands at the bottom edge and x = height at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return false;
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Inverts Y so the top is the maximum: with height 400 and y 100, the result is
                // 65536 - 16384 = 49152. ACTION_DOWN does not move the value.
                int mValue = getMax() - (int)(getMax()*event.getY()/getHeight());
                setProgress(mValue);
                // Re-derives value from the stored progress after setProgress.
                setValue(getProgressValue(getProgress()));

                if (eventListener != null) {
                    eventListener.onProgressChanged(this, getValue(), getIntValue(), true);
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }

        if (eventListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                eventListener.onStartTrackingTouch(this);
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                eventListener.onStopTrackingTouch(this, false);
            }
        }
        // Consumes every event, even while no listener is set.
        return true;
    }
}
