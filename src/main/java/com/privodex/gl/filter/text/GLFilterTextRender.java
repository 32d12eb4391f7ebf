/*
 * Measures a string at a fixed text size and, in the constructor, draws it at the same spot into
 * two bitmaps of equal size: white on transparent, and green on black. Anti-aliased edges come out
 * as partial green, so the mask has soft borders.
 */
package com.privodex.gl.filter.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a text into two bitmaps: a rendering bitmap (white text on clear) to look at, and a
 * texture bitmap whose green channel is the text's coverage (green text on black), which the text
 * filter uses as its mask.
 */
public class GLFilterTextRender {

    private static final float TEXT_SIZE = 96.0f;
    private static final int PADDING = 16;

    private Bitmap mRenderingBitmap;
    private Bitmap mTextureBitmap;

    public GLFilterTextRender(String text) {
        String drawnText = text != null ? text : "";

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Padding is added on both sides. A null or empty text still gives a bitmap 32 pixels wide
        // and the line height plus 32 high. Math.max keeps each side at least 1.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(drawnText)) + PADDING * 2);
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + PADDING * 2);
        // Ascent is negative, so the baseline sits that far below the top padding. For example,
        // with ascent -89 and descent 23 the height is 112 + 32 = 144 and the baseline is 16 + 89
        // = 105.
        float baseline = PADDING - metrics.ascent;

        mRenderingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paint.setColor(Color.WHITE);
        new Canvas(mRenderingBitmap).drawText(drawnText, PADDING, baseline, paint);

        mTextureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mTextureBitmap);
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.GREEN);
        canvas.drawText(drawnText, PADDING, baseline, paint);
    }

    public Bitmap getRenderingBitmap() {
        return mRenderingBitmap;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }

    /**
     * Recycles both bitmaps.
     */
    public void destroy() {
        mRenderingBitmap.recycle();
        mTextureBitmap.recycle();
    }
}
