/*
 * Holds one bitmap, fixed at construction and read back through getBitmap.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

/**
 * A bitmap with the information it was loaded with.
 */
public class BitmapInfo {

    private final Bitmap mBitmap;

    public BitmapInfo(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() { return mBitmap; }
}
