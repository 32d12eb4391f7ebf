/*
 * One rotate-and-flip helper built on a Matrix and Bitmap.createBitmap.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap transforms done with android.graphics.
 */
public class BitmapJavaEngine {

    /**
     * The bitmap rotated by degree (clockwise) and flipped; recycle frees the source.
     */
    public static Bitmap createRotatedBitmap(Bitmap bitmap, int degree, boolean horizontalFlip, boolean verticalFlip, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // postScale applies after the rotation, so the flips act on the axes of the rotated image.
        matrix.postScale(horizontalFlip ? -1 : 1, verticalFlip ? -1 : 1);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself for an identity matrix, so the source is
        // recycled only when a new bitmap came back.
        if (recycle && result != bitmap) bitmap.recycle();
        return result;
    }
}
