/*
 * Draws a trim frame with two grab handles on the canvas, in one of two layouts chosen by the edge
 * type, and uses the start and end paddings to place the frame. Each draw also records where the
 * two handles landed. The edge-rect getters report those positions, so they reflect the most
 * recent onDraw. Changing the type picks the handle drawables again and redraws. Padding changes
 * wait for the next draw.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.privodex.geometry.Rect;

import java.util.Objects;

public class TrimCutTrimmerEdgeView extends TrimmerEdgeView {

    /**
     * In onDraw, only INVERT takes its own layout, and NORMAL and SPLIT draw identically.
     * setDrawable swaps the default left and right drawables for both INVERT and SPLIT.
     */
    public enum EdgeViewType {
        NORMAL,
        INVERT,
        SPLIT;
    }

    private EdgeViewType mEdgeViewType;

    /**
     * Filled in by onDraw and read by the edge-rect getters. Before the first draw they are empty
     * (all zero).
     */
    private RectF mLeftHandleRect = new RectF();
    private RectF mRightHandleRect = new RectF();

    /**
     * Horizontal room in pixels reserved at each end. onDraw reads it through the getters.
     */
    private int mStartPadding = 0;
    private int mEndPadding = 0;

    public TrimCutTrimmerEdgeView(Context context, int color, EdgeViewType type) {
        super(context, color);

        initFinalize(type);
    }

    public TrimCutTrimmerEdgeView(Context context, int color) {
        this(context, color, EdgeViewType.NORMAL);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);

        // Resets the paddings whenever the superclass runs init, so a re-init starts with no
        // padding.
        mStartPadding = 0;
        mEndPadding = 0;
    }

    /**
     * Stores the type before choosing drawables, because setDrawable branches on mEdgeViewType.
     */
    protected void initFinalize(EdgeViewType type) {
        mEdgeViewType = type;

        setDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float handleWidth = getHandleWidth();
        final float boxLineWidth = getBoxLineWidth();

        final float width = this.getMeasuredWidth();
        final float height = this.getMeasuredHeight();

        final int startPadding = getStartPadding();
        final int endPadding = getEndPadding();


        canvas.save();

        // INVERT draws two separate outlined boxes, each with its handle on the inner side. With
        // width 400, handleWidth 20, startPadding 50 and endPadding 30, the left box spans x
        // 20..70 with its handle at 70..90. The right box spans 350..380 with its handle at
        // 330..350.
        if (mEdgeViewType == EdgeViewType.INVERT) {

            final float leftHandleStartXCenter = handleWidth;
            final float leftHandleEndXCenter = handleWidth + startPadding;
            canvas.drawRect(leftHandleStartXCenter, 0, leftHandleStartXCenter + boxLineWidth, height, mPaint); // vertical 1
            canvas.drawRect(leftHandleEndXCenter, 0, leftHandleEndXCenter + boxLineWidth, height, mPaint); // vertical 2
            canvas.drawRect(leftHandleStartXCenter, 0, leftHandleEndXCenter, boxLineWidth, mPaint); // horizontal top
            canvas.drawRect(leftHandleStartXCenter, height - boxLineWidth, leftHandleEndXCenter, height + boxLineWidth, mPaint); // horizontal bottom


            // The right box mirrors the left one. It ends handleWidth before the view's right edge
            // and is endPadding wide.
            final float rightHandleStartXCenter = width - handleWidth - endPadding;
            final float rightHandleEndXCenter = width - handleWidth;

            canvas.drawRect(rightHandleStartXCenter, 0, rightHandleStartXCenter - boxLineWidth, height, mPaint); // vertical 1
            canvas.drawRect(rightHandleEndXCenter, 0, rightHandleEndXCenter + boxLineWidth, height, mPaint); // vertical 2
            canvas.drawRect(rightHandleStartXCenter, 0, rightHandleEndXCenter, boxLineWidth, mPaint); // horizontal top
            canvas.drawRect(rightHandleStartXCenter, height - boxLineWidth, rightHandleEndXCenter, height + boxLineWidth, mPaint); // horizontal bottom

            canvas.restore();

            // set rect
            mLeftHandleRect.set(leftHandleEndXCenter, 0, leftHandleEndXCenter + handleWidth, height);
            mRightHandleRect.set(rightHandleStartXCenter - handleWidth, 0, rightHandleStartXCenter, height);


            // set drawable
            if (Objects.nonNull(mDrawableLeft)) {
                // Centres the drawable horizontally inside the handle rect and vertically in the
                // view. A 20-wide rect at 70 and a 12-wide icon give left = 70 + 4 = 74. The
                // bounds width is still handleWidth.
                final int leftDrawableLeft = (int) (mLeftHandleRect.left + (mLeftHandleRect.width() - mDrawableLeft.getIntrinsicWidth()) / 2f);
                final int leftDrawableTop = (getMeasuredHeight() - mDrawableLeft.getIntrinsicHeight()) / 2;
                mDrawableLeft.setBounds(leftDrawableLeft, leftDrawableTop, leftDrawableLeft + (int) handleWidth, leftDrawableTop + mDrawableLeft.getIntrinsicHeight());
            }

            if (Objects.nonNull(mDrawableRight)) {
                final int rightDrawableLeft = (int) (mRightHandleRect.left + (mRightHandleRect.width() - mDrawableRight.getIntrinsicWidth()) / 2f);
                final int rightDrawableTop = (getMeasuredHeight() - mDrawableRight.getIntrinsicHeight()) / 2;
                mDrawableRight.setBounds(rightDrawableLeft, rightDrawableTop, rightDrawableLeft + (int) handleWidth, rightDrawableTop + mDrawableRight.getIntrinsicHeight());
            }

        } else {

            // NORMAL and SPLIT draw one frame between the handles, with the handles on its outer
            // sides. Using the same numbers as above, the frame's inner edges are at 70 and 350.
            // The left handle spans 50..70 and the right handle spans 350..370.
            final float leftHandleStartXCenter = startPadding + handleWidth;
            final float leftHandleEndXCenter = startPadding + handleWidth + boxLineWidth;

            final float rightHandleStartXCenter = width - endPadding - handleWidth;
            final float rightHandleEndXCenter = width - endPadding - handleWidth - boxLineWidth;

            canvas.drawRect(leftHandleStartXCenter, 0, leftHandleEndXCenter, height, mPaint);
            canvas.drawRect(rightHandleEndXCenter, 0, rightHandleEndXCenter + boxLineWidth, height, mPaint);
            canvas.drawRect(leftHandleStartXCenter, 0, rightHandleEndXCenter, boxLineWidth, mPaint); // horizontal top
            canvas.drawRect(leftHandleStartXCenter, height - boxLineWidth, rightHandleEndXCenter, height + boxLineWidth, mPaint); // horizontal bottom

            canvas.restore();

            // set rect
            mLeftHandleRect.set(startPadding, 0, leftHandleStartXCenter, height);
            mRightHandleRect.set(rightHandleStartXCenter, 0, width - endPadding, height);

            // set drawable
            if (Objects.nonNull(mDrawableLeft)) {
                // The left drawable ends at the frame's left edge and the right one starts at the
                // frame's right edge, so both sit outside the frame.
                final int leftDrawableLeft = (int) (leftHandleStartXCenter - mDrawableLeft.getIntrinsicWidth());
                final int leftDrawableTop = (getMeasuredHeight() - mDrawableLeft.getIntrinsicHeight()) / 2;
                mDrawableLeft.setBounds(leftDrawableLeft, leftDrawableTop, leftDrawableLeft + (int) handleWidth, leftDrawableTop + mDrawableLeft.getIntrinsicHeight());
            }

            if (Objects.nonNull(mDrawableRight)) {
                final int rightDrawableLeft = (int) (rightHandleStartXCenter);
                final int rightDrawableTop = (getMeasuredHeight() - mDrawableRight.getIntrinsicHeight()) / 2;
                mDrawableRight.setBounds(rightDrawableLeft, rightDrawableTop, rightDrawableLeft + (int) handleWidth, rightDrawableTop + mDrawableRight.getIntrinsicHeight());
            }
        }

        // draw custom drawable or default line.
        if (Objects.nonNull(mDrawableLeft)) {
            mDrawableLeft.draw(canvas);
        } else {
            // Without a drawable, the handle is drawn as a filled rounded rect in the frame
            // colour, using the superclass radius.
            canvas.drawRoundRect(mLeftHandleRect, mRadius, mRadius, mPaint);
        }

        if (Objects.nonNull(mDrawableRight)) {
            mDrawableRight.draw(canvas);
        } else {
            canvas.drawRoundRect(mRightHandleRect, mRadius, mRadius, mPaint);
        }
    }

    @Override
    protected void setDrawable() {

        // Only NORMAL keeps the default pairing. Every other type crosses them over.
        if (mEdgeViewType == EdgeViewType.NORMAL) {
            mDrawableLeft = defaultDrawableLeft();
            mDrawableRight = defaultDrawableRight();
        } else {
            mDrawableRight = defaultDrawableLeft();
            mDrawableLeft = defaultDrawableRight();
        }
    }

    /**
     * Does nothing when the type is unchanged. Otherwise it reselects the drawables and requests a
     * redraw so the layout switches at once.
     */
    public void setEdgeViewType(EdgeViewType type) {
        if (mEdgeViewType != type) {
            mEdgeViewType = type;
            setDrawable();
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the new value appears at the next draw.
     */
    public void setStartPadding(int startPadding) {
        mStartPadding = startPadding;
    }

    public void setEndPadding(int endPadding) {
        mEndPadding = endPadding;
    }

    public int getStartPadding() {
        return mStartPadding;
    }

    public int getEndPadding() {
        return mEndPadding;
    }

    @Override
    public Rect getLeftEdgeLocalRect() {
        // Returns a new Rect built from the handle position of the last draw, so callers get a
        // snapshot that later draws do not change.
        return new Rect(mLeftHandleRect);
    }

    @Override
    public Rect getRightEdgeLocalRect() {
        return new Rect(mRightHandleRect);
    }
}
