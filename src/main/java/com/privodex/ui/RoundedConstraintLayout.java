/*
 * Clips its children to a rounded rectangle, applied in dispatchDraw either as a clip or as a mask
 * that erases what lies outside it. The path is rebuilt whenever the size or radius changes. A
 * radius of zero or less draws the children untouched.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout whose content is cut to a rounded rectangle. High quality masks the drawn
 * content with an anti-aliased shape in an offscreen layer; otherwise the canvas is clipped to
 * the path (cheaper, for content that animates every frame).
 */
public class RoundedConstraintLayout extends ConstraintLayout {

    private final Path mRoundedRectPath = new Path();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mRadius;
    private boolean mHighQuality = true;
    private boolean mForceRefresh;

    public RoundedConstraintLayout(Context context) {
        super(context);
        init();
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setRadius(float radius, boolean highQuality) {
        mRadius = radius;
        mHighQuality = highQuality;
        // Uses the current size, which is 0 before the first layout; onSizeChanged rebuilds the
        // path once the real size is known.
        refreshPath(getWidth(), getHeight());
        invalidate();
    }

    public void setHighQuality(boolean highQuality) {
        mHighQuality = highQuality;
        invalidate();
    }

    /** Redraws the whole layout whenever a child redraws, for children that change often. */
    public void setForceRefresh(boolean forceRefresh) {
        mForceRefresh = forceRefresh;
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        if (mForceRefresh) {
            // With hardware rendering a child can redraw without this layout's dispatchDraw
            // running again; invalidating here reapplies the rounding to every frame of that
            // child.
            invalidate();
        }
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
    public void dispatchDraw(Canvas canvas) {
        if (mRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (mHighQuality) {
            // An offscreen layer, so the DST_OUT mask erases only the children's pixels and not
            // what was drawn under this layout.
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.dispatchDraw(canvas);
            // Inverse fill paints everything outside the rounded rectangle, which DST_OUT then
            // clears. The fill type is reset at once because the clip branch needs the inside.
            mRoundedRectPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(mRoundedRectPath, mMaskPaint);
            mRoundedRectPath.setFillType(Path.FillType.WINDING);
            canvas.restoreToCount(count);
        } else {
            int count = canvas.save();
            // Clipping needs no offscreen layer, hence the lower cost.
            canvas.clipPath(mRoundedRectPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
