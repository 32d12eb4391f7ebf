/*
 * Draws an image view through a rounded-rectangle clip whose path is kept to the current size and
 * radius.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefImageView;

/**
 * ImageView cut to a rounded rectangle of the given radius (ref_primaryRadius in a layout).
 * mRoundedRectPath is the outline, kept to the view's size, for subclasses that draw along it.
 */
public class RoundedImageView extends RefImageView {

    protected Path mRoundedRectPath;

    private int mRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        // Created here, so onSizeChanged and onDraw rely on initStyle having run before them.
        mRoundedRectPath = new Path();
        mRadius = refStyle.primary.radius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
        // Uses the current size; before layout it is 0, and onSizeChanged rebuilds the path later.
        refreshPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshPath(w, h);
    }

    private void refreshPath(int width, int height) {
        mRoundedRectPath.reset();
        mRoundedRectPath.addRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        // Only the image drawn by super.onDraw is clipped; the background, drawn before onDraw, is
        // not.
        canvas.clipPath(mRoundedRectPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
