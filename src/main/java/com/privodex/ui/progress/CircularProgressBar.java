/*
 * Draws a progress ring on a canvas: an optional full background circle, then a clockwise arc from
 * the top whose sweep is the progress share of 360 degrees, then an optional centred percentage.
 * Every setter stores its value and calls invalidate, so onDraw rebuilds the whole picture from
 * the fields each time.
 */
package com.privodex.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from twelve o'clock as progress goes from 0 to 100, over an
 * optional background ring, with an optional "NN%" text in the middle.
 */
public class CircularProgressBar extends View {

    /**
     * Always within 0..100 because setProgress clamps it: 150 becomes 100 and -5 becomes 0.
     */
    private int mProgress;

    private float mProgressStrokeWidth = 10;
    private float mBackgroundStrokeWidth = 10;
    private int mProgressColor = Color.WHITE;
    private int mBackgroundStrokeColor = Color.GRAY;
    private boolean mRoundedCorners = true;
    private boolean mShowText = true;
    private boolean mDrawBackground = true;

    /**
     * One stroke paint serves both rings, so onDraw resets cap, width and colour before each arc.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Paint takes the text size in pixels.
        mTextPaint.setTextSize(40);
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressStrokeWidth(int width) {
        mProgressStrokeWidth = width;
        invalidate();
    }

    public void setBackgroundStrokeWidth(int width) {
        mBackgroundStrokeWidth = width;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setBackgroundStrokeColor(int color) {
        mBackgroundStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        invalidate();
    }

    public void useRoundedCorners(boolean rounded) {
        mRoundedCorners = rounded;
        invalidate();
    }

    public void showText(boolean show) {
        mShowText = show;
        invalidate();
    }

    public void drawBackground(boolean draw) {
        mDrawBackground = draw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval is inset by half the wider stroke so neither ring is clipped.
        float inset = Math.max(mProgressStrokeWidth, mBackgroundStrokeWidth) / 2f;
        // Example: a 200 x 200 view without padding and with strokes of 10 gives inset 5 and an
        // oval from 5 to 195 on both axes.
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

        if (mDrawBackground) {
            // The background is a closed circle, so it gets butt caps whatever mRoundedCorners
            // says.
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeWidth(mBackgroundStrokeWidth);
            mPaint.setColor(mBackgroundStrokeColor);
            canvas.drawArc(mOval, 0, 360, false, mPaint);
        }

        mPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mPaint.setStrokeWidth(mProgressStrokeWidth);
        mPaint.setColor(mProgressColor);
        // A start angle of -90 degrees puts the start at twelve o'clock; progress 25 sweeps 360 *
        // 25 / 100 = 90 degrees and ends at three o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mPaint);

        if (mShowText) {
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // until the text's ascent-to-descent box sits centred on the oval's centre.
            float y = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mProgress + "%", mOval.centerX(), y, mTextPaint);
        }
    }

}
