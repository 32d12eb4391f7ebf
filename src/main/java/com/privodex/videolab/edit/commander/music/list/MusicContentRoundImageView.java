/*
 * Draws an image with the rounded shape from RoundedImageView and, while the border flag is set,
 * strokes the superclass's rounded-rectangle path on top of it. initStyle fills the border fields
 * and paint from defaultBorderLength and defaultBorderColor, and onDraw then uses that paint.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.RoundedImageView;

public class MusicContentRoundImageView extends RoundedImageView {

    public MusicContentRoundImageView(Context context) {
        super(context);
    }
    public MusicContentRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MusicContentRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean mBorderEnabled;
    protected float mBorderLength;
    protected int mBorderColor;
    protected Paint mBorderPaint;
    /**
     * The border is on by default, and the paint takes its width and color through the getters, so
     * the fields must be assigned before the paint is configured.
     */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Border paint
        mBorderEnabled = true;
        mBorderLength = defaultBorderLength();
        mBorderColor = defaultBorderColor();
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getBorderLength());
        mBorderPaint.setColor(getBorderColor());
    }
    /**
     * Subclasses can override these defaults; the width is 3 passed through
     * GlobalResource.getPxInt, widened from int to float.
     */
    protected float defaultBorderLength() { return GlobalResource.getPxInt(3); }
    protected int defaultBorderColor() { return Color.WHITE; }

    public boolean isBorderEnabled() { return mBorderEnabled; }

    public void setBorderLength(float borderLength) { mBorderLength = borderLength; }
    public void setBorderColor(int borderColor) { mBorderColor = borderColor; }

    protected float getBorderLength() { return mBorderLength; }
    protected int getBorderColor() { return mBorderColor; }

    @Override
    protected void onDraw(Canvas canvas) {

        // 1. 기본적으로 ImageView의 onDraw 호출
        super.onDraw(canvas);

        // This check runs after super.onDraw, so the border stroke is drawn over the image rather
        // than being covered by it.
        if(isBorderEnabled()) {
            // 2. Rounded 된 외곽선 Draw
            canvas.drawPath(mRoundedRectPath, mBorderPaint);
        }


    }


}
