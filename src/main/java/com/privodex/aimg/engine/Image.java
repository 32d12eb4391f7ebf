/*
 * Owns or borrows one bitmap, depending on the constructor's copy flag; ImageEngine reads copies
 * through getBitmap(true) and wraps its results without copying.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

/**
 * An ARGB image held as a Bitmap that ImageEngine works on. Release it when done.
 */
public class Image {

    private Bitmap mBitmap;

    /**
     * With copy, the image keeps its own ARGB_8888 copy of the bitmap; otherwise it uses it.
     */
    public Image(Bitmap bitmap, boolean copy) {
        // Without copy, release recycles the caller's bitmap too, since both share it.
        mBitmap = copy ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : bitmap;
    }

    /**
     * With copy, a new bitmap the caller owns; otherwise the image's own.
     */
    public Bitmap getBitmap(boolean copy) {
        return copy ? mBitmap.copy(Bitmap.Config.ARGB_8888, true) : mBitmap;
    }

    public int getWidth() { return mBitmap.getWidth(); }

    public int getHeight() { return mBitmap.getHeight(); }

    public void release() {
        // A second call does nothing; after release the getters find the bitmap null and throw.
        if (mBitmap != null && !mBitmap.isRecycled()) mBitmap.recycle();
        mBitmap = null;
    }
}
