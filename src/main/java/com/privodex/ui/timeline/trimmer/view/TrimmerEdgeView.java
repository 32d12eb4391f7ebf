/*
 * Draws the trimmer frame: a one-line rectangular box between two side handles, with each handle
 * drawn as its drawable or, when that drawable is null, as a white rounded rectangle. Both
 * constructors go through init, which stores the drawables, zeroes the spacings, sets up the paint
 * and sets the handle type, corner radius, handle width and line width. onDraw reads the width,
 * spacing and drawable fields each time it runs. The line-width and spacing setters do not call
 * invalidate, so a redraw has to be requested separately after changing them.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.geometry.Rect;

import java.util.Objects;

public class TrimmerEdgeView extends View {

    /**
     * Computed once, when the class loads, from 17 through GlobalResource.getPxInt; it is used as
     * the handle width when a layout gives none.
     */
    private static int HANDLE_WIDTH = GlobalResource.getPxInt(17);

    public static Integer defaultHandleWidth() { return HANDLE_WIDTH; }

    /**
     * With NO_HANDLE, onDraw still draws the box but skips both handles, and isEnableEdgeHandle
     * returns false.
     */
    public enum HandleType {
        HANDLE,
        NO_HANDLE
    }

    public enum Position {
        LEFT,
        RIGHT,
        NONE
    }

    protected Drawable mDrawableLeft;
    protected Drawable mDrawableRight;

    protected HandleType mHandleType;
    protected int mHandleWidth;
    protected int mBoxLineWidth;
    /**
     * Extra gaps, in pixels, between each handle and its vertical box line; init sets both to 0.
     */
    protected int mFrontSpacingLength;
    protected int mBackSpacingLength;

    /**
     * One rect is reused for the left handle and then the right handle in every draw, so onDraw
     * allocates nothing.
     */
    protected RectF mHandleRect;
    protected Paint mPaint;

    protected float mRadius;

    public TrimmerEdgeView(Context context, int handleWidth) {
        super(context);
        init(null, handleWidth);
    }

    public TrimmerEdgeView(Context context, int handleWidth, Drawable drawableLeft, Drawable drawableRight) {
        super(context);
        init(null, handleWidth, drawableLeft, drawableRight);
    }

    /**
     * Calls defaultDrawableLeft and defaultDrawableRight from the constructor, so a subclass
     * override runs before the subclass's own fields are set.
     */
    protected void init(AttributeSet attrs, int handleWidth) {
        init(attrs, handleWidth, defaultDrawableLeft(), defaultDrawableRight());
    }

    protected void init(AttributeSet attrs, int handleWidth, Drawable drawableLeft, Drawable drawableRight) {

        // 핸들 설정
        this.mDrawableLeft = drawableLeft;
        this.mDrawableRight = drawableRight;

        // 핸들 length 설정
        this.mFrontSpacingLength = 0;
        this.mBackSpacingLength = 0;

        // 페인트
        this.mPaint = new Paint();
        // The int -1 is the ARGB value 0xFFFFFFFF, which is opaque white; the box lines and
        // fallback handles share this paint.
        this.mPaint.setColor(-1);

        // 영역 설정
        this.mHandleRect = new RectF();

        // 핸들 타입
        this.mHandleType = HandleType.HANDLE;

        this.mRadius = GlobalResource.getPxInt(2);
        this.mHandleWidth = handleWidth;
        this.mBoxLineWidth = GlobalResource.getPxInt(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int handleWidth = getHandleWidth();
        int boxLineWidth = getBoxLineWidth();

        int canvasWidth = getMeasuredWidth();
        int canvasHeight = getMeasuredHeight();

        // Example with a measured width of 200, a handle width of 17, a line width of 1 and no
        // spacing: boxLineStartX = 17, rightHandleWidth = 183 and boxLineEndX = 182. The vertical
        // lines then cover x 17–18 and 182–183.
        int leftHandleWidth = 0 + handleWidth;
        int rightHandleWidth = canvasWidth - handleWidth;
        int boxLineStartX = leftHandleWidth + mFrontSpacingLength;
        int boxLineEndX = rightHandleWidth - getBoxLineWidth() - mBackSpacingLength;

        int handleDrawLeft, handleDrawRight, handleDrawTop, handleDrawBottom;
        int handleDrawableWidth = 0;
        int handleDrawableHeight = 0;

        // The left drawable's intrinsic size, used for the left handle's bounds. The right handle
        // reads its own drawable's size.
        if (Objects.nonNull(mDrawableLeft)) {
            handleDrawableWidth = mDrawableLeft.getIntrinsicWidth();
            handleDrawableHeight = mDrawableLeft.getIntrinsicHeight();
        }

        // The save and restore pair brackets only the box drawing, and no transform is applied in
        // between.
        canvas.save();

        // 박스 라인 그리기
        canvas.drawRect(boxLineStartX, 0, boxLineStartX + boxLineWidth, canvasHeight, mPaint);
        canvas.drawRect(boxLineEndX, 0, boxLineEndX + boxLineWidth, canvasHeight, mPaint);
        canvas.drawRect(boxLineStartX, 0, boxLineEndX, boxLineWidth, mPaint);
        // The bottom line extends one line width below the canvas height; the part outside the
        // view is not visible.
        canvas.drawRect(boxLineStartX, canvasHeight - boxLineWidth, boxLineEndX, canvasHeight + boxLineWidth, mPaint);

        canvas.restore();

        // The handles are drawn after the box, so where they overlap, a handle covers the line.
        if (mHandleType == HandleType.HANDLE) {

            mHandleRect.set(0, 0, leftHandleWidth, canvasHeight);
            if (Objects.nonNull(mDrawableLeft)) {
                // The left drawable's right edge is placed on boxLineStartX, so it touches the
                // left box line whatever the handle width is; integer division centres it
                // vertically.
                handleDrawLeft = boxLineStartX - handleDrawableWidth;
                handleDrawTop = (canvasHeight - handleDrawableHeight) / 2;
                handleDrawRight = handleDrawLeft + handleDrawableWidth;
                handleDrawBottom = handleDrawTop + handleDrawableHeight;
                mDrawableLeft.setBounds(handleDrawLeft, handleDrawTop, handleDrawRight, handleDrawBottom);
                mDrawableLeft.draw(canvas);
            } else {
                canvas.drawRoundRect(mHandleRect, mRadius, mRadius, mPaint);
            }

            // 오른쪽 핸들 그리기
            mHandleRect.set(rightHandleWidth, 0, canvasWidth, canvasHeight);
            if (Objects.nonNull(mDrawableRight)) {
                // Since boxLineEndX + line width equals rightHandleWidth − back spacing, the right
                // drawable's left edge starts at the outer edge of the right box line.
                handleDrawLeft = rightHandleWidth - mBackSpacingLength;
                handleDrawTop = (canvasHeight - mDrawableRight.getIntrinsicHeight()) / 2;
                handleDrawRight = handleDrawLeft + mDrawableRight.getIntrinsicWidth();
                handleDrawBottom = handleDrawTop + mDrawableRight.getIntrinsicHeight();
                mDrawableRight.setBounds(handleDrawLeft, handleDrawTop, handleDrawRight, handleDrawBottom);
                mDrawableRight.draw(canvas);
            } else {
                canvas.drawRoundRect(mHandleRect, mRadius, mRadius, mPaint);
            }
        }
    }

    //region Setter

    protected void setDrawable() {
        this.mDrawableLeft = getDrawableLeft();
        this.mDrawableRight = getDrawableRight();
    }

    public void setHandleType(HandleType handleType) {
        // Redraws only when the type actually changes.
        if (mHandleType != handleType) {
            mHandleType = handleType;
            invalidate();
        }
    }

    public void setHandleDrawable(Drawable drawableLeft, Drawable drawableRight) {
        this.mDrawableLeft = drawableLeft;
        this.mDrawableRight = drawableRight;
        invalidate();
    }

    public void setBoxLineWidth(int borderWidth) {
        mBoxLineWidth = borderWidth;
    }

    public void setFrontSpacingLength(int spacingLength) {
        mFrontSpacingLength = spacingLength;
    }

    public void setBackSpacingLength(int spacingLength) {
        mBackSpacingLength = spacingLength;
    }

    //endregion

    //region Getter

    public Drawable getDrawableLeft() {
        return mDrawableLeft;
    }

    public Drawable getDrawableRight() {
        return mDrawableRight;
    }

    public Drawable defaultDrawableLeft() {
        return GlobalResource.getDrawable("trimmer_arrow_1");
    }

    public Drawable defaultDrawableRight() {
        return GlobalResource.getDrawable("trimmer_arrow_2");
    }

    /**
     * isShown also fails when any ancestor is not visible, so a hidden parent disables the
     * handles.
     */
    public boolean isEnableEdgeHandle() {
        return (mHandleType == HandleType.HANDLE)?isShown():false;
    }

    public int getHandleWidth() {
        return mHandleWidth;
    }

    public int getBoxLineWidth() {
        return mBoxLineWidth;
    }

    /**
     * Uses the laid-out getWidth and getHeight, whereas onDraw uses the measured size.
     */
    public Rect getLeftEdgeLocalRect() {
        return new Rect(0, 0, getHandleWidth(), getHeight());
    }

    public Rect getRightEdgeLocalRect() {
        return new Rect(getWidth() - getHandleWidth(), 0, getWidth(), getHeight());
    }

    public Rect getBoxRect() {
        return new Rect(getHandleWidth(), 0, getWidth() - getHandleWidth() * 2, getHeight());
    }
    //endregion
}
