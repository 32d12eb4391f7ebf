/*
 * Builds drawables from asset bitmaps loaded through AssetUtil, wrapping each bitmap in a
 * BitmapDrawable with the app context's resources. frontDrawable loads only frame 0, while
 * animationDrawable loads every frame in order into a looping AnimationDrawable.
 */
package com.privodex.preset;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalContext;
import com.privodex.util.AssetUtil;

/**
 * Thumbnails of presets, read from assets: frame i of a thumbnail is "&lt;path&gt;_i.png".
 */
public class PresetDrawable {

    /** Each frame shows this long in the animated thumbnail. */
    private static final int FRAME_MILLIS = 100;

    /** Frame 0, or null when the asset is missing. */
    public static Drawable frontDrawable(String thumbnailPath) {
        Bitmap bitmap = AssetUtil.getBitmap(thumbnailPath + "_0.png");
        return bitmap != null ? new BitmapDrawable(GlobalContext.context().getResources(), bitmap) : null;
    }

    /** All frames as a looping animation, or null when the thumbnail has one frame or none. */
    public static AnimationDrawable animationDrawable(String thumbnailPath, int frameCount) {
        // A one-frame thumbnail has nothing to animate; frontDrawable still gives its picture.
        if (frameCount < 2) {
            return null;
        }
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 0; i < frameCount; i++) {
            Bitmap bitmap = AssetUtil.getBitmap(thumbnailPath + "_" + i + ".png");
            // One missing frame drops the whole animation, together with the frames already
            // loaded.
            if (bitmap == null) {
                return null;
            }
            animationDrawable.addFrame(new BitmapDrawable(GlobalContext.context().getResources(), bitmap), FRAME_MILLIS);
        }
        // Non-one-shot means it loops; with 4 frames, one cycle lasts 400 ms.
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }
}
