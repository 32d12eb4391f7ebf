/*
 * Static helpers that each return a new ARGB bitmap built with android.graphics. Sizes are clamped
 * to at least one pixel, since Bitmap.createBitmap rejects zero sizes.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;

/**
 * Bitmap helpers: copies, crops, resizes, view snapshots and filled shapes.
 */
public class BitmapEngine {

    /**
     * An ARGB_8888 copy; recycle frees the source.
     */
    public static Bitmap copyBitmap(Bitmap bitmap, boolean recycle) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // With recycle true the source is freed after copying, so the caller must not use it
        // again.
        if (recycle) bitmap.recycle();
        return copy;
    }

    public static Bitmap createCrop(Bitmap bitmap, RectF rect) {
        // Rounds the rect to pixels and clamps it inside the bitmap: on a 100x100 bitmap, origin
        // (-5, 90) with size 20x20 gives x 0, y 90, width 20 and height 10.
        int x = Math.max(0, Math.round(rect.origin.x));
        int y = Math.max(0, Math.round(rect.origin.y));
        int width = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(rect.size.width)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(rect.size.height)));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap createResize(Bitmap bitmap, Size size) {
        // Filtering is on for smoother scaling; sizes below 1 become 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, size.width), Math.max(1, size.height), true);
    }

    /**
     * The view drawn into a new bitmap of its size.
     */
    public static Bitmap createViewBitmap(View view) {
        // A view not yet laid out has size 0 and gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A rectangle of the colour at the alpha, its top corners rounded by topRadius and its bottom
     * corners by bottomRadius.
     */
    public static Bitmap createColorBitmap(int width, int height, float topRadius, float bottomRadius, int color, float alpha) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // alpha runs from 0 to 1 and replaces the colour's own alpha; 0.5 gives 128.
        paint.setAlpha(Math.round(alpha * 255));
        Path path = new Path();
        // The radii array holds x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so the first four values round the top and the last four the
        // bottom.
        path.addRoundRect(new android.graphics.RectF(0, 0, width, height),
                new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius}, Path.Direction.CW);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }
}
