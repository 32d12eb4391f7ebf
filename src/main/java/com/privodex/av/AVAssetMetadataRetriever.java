/*
 * Produces thumbnail bitmaps for an asset, capped to a per-MIME-type longest side taken from
 * GlobalCodec. Video assets use a MediaMetadataRetriever set on the asset's descriptor. For other
 * asset types the retriever is released at once and images are decoded by BitmapLoader from a
 * freshly opened descriptor. Every frame, video or image, passes through getResizedBitmap, which
 * scales it to the cap and recycles the source. setDataSource must come first, since it sets the
 * cap and the asset reference that getFrameAtTime routes on.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.privodex.GlobalCodec;
import com.privodex.geometry.Size;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.asset.Asset;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AVAssetMetadataRetriever {
    int mId;
    int mLimitLength;

    private static int staticTotalIndex = 0;

    WeakReference<AssetFileDescriptor> refAssetDescriptor;
    WeakReference<Asset> refAsset;

    /* Instance */
    MediaMetadataRetriever mMetadataRetriever;

    public AVAssetMetadataRetriever() {
        mId = staticTotalIndex;
        staticTotalIndex++;

        mMetadataRetriever = new MediaMetadataRetriever();
    }

    /**
     * FUNCTION
     */

    public void destroy() {
        try {
            mMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FUNCTION
     */

    public void setDataSource(Asset asset, AssetFileDescriptor assetFileDescriptor) {
        // Read before anything else so every later resize uses this asset type's cap.
        mLimitLength = GlobalCodec.getThumbnailLimitLength(asset.getMimeType());

        refAsset = new WeakReference<>(asset);
        refAssetDescriptor = new WeakReference<>(assetFileDescriptor);

        // Only the exact VIDEO type gets a retriever source; any other type releases the
        // retriever, so video frame calls then have no source.
        if (refAsset.get().type == Asset.Type.VIDEO) {
            mMetadataRetriever.setDataSource(refAssetDescriptor.get().getFileDescriptor());
        } else {
            try {
                mMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any type that is not an image type counts as video, and a collected asset counts as neither,
     * so getFrameAtTime then returns null.
     */
    boolean assetIsVideo() {
        return (refAsset.get() != null) ? (!refAsset.get().type.isImageType()) : false;
    }

    boolean assetIsImage() {
        return (refAsset.get() != null) ? (refAsset.get().type.isImageType()) : false;
    }

    /**
     * Scales the longer side down to mLimitLength and keeps the ratio with integer division. With
     * a cap of 512, a 1920x1080 frame becomes 512x288; a square goes to the else branch and
     * becomes 512x512. Smaller bitmaps keep their size but still go through createResize. With
     * isExistingRecycle the input is recycled, so the caller must not use it afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, boolean isExistingRecycle) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (bitmap.getWidth() > mLimitLength || bitmap.getHeight() > mLimitLength) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                width = mLimitLength;
                height = (mLimitLength * bitmap.getHeight()) / bitmap.getWidth();
            } else {
                width = (mLimitLength * bitmap.getWidth()) / bitmap.getHeight();
                height = mLimitLength;
            }
        }

        Bitmap resizedBitmap = BitmapEngine.createResize(bitmap, new Size(width, height));


        if (isExistingRecycle) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }

    /**
     * A null frame from the retriever passes through as null.
     */
    public Bitmap getVideoFrameAtTime(long timeUs) {
        return getResizedBitmap(mMetadataRetriever.getFrameAtTime(timeUs), true);
    }

    public Bitmap getVideoFrameAtTime(long timeUs, int option) {
        return getResizedBitmap(mMetadataRetriever.getFrameAtTime(timeUs, option), true);
    }

    /**
     * Opens its own descriptor from the asset, rather than the stored one, and closes it after
     * decoding. The decoder already gets the cap and the orientation in degrees, and the result is
     * then capped again by getResizedBitmap. An IOException gives null.
     */
    public Bitmap getImageFrame() {
        if (refAsset == null || refAsset.get() == null) {
            return null;
        }

        try {
            AssetFileDescriptor lastAssetDescriptor = refAsset.get().openDescriptor();

            Bitmap thumbBitmap = BitmapLoader.getThumbnailBitmapFromAFD(lastAssetDescriptor, mLimitLength, refAsset.get().orientation.asDegree());

            lastAssetDescriptor.close();

            return getResizedBitmap(thumbBitmap, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For images timeUs is ignored and the same still frame is returned.
     */
    public Bitmap getFrameAtTime(long timeUs) {
        if (assetIsVideo()) {
            return getVideoFrameAtTime(timeUs);
        } else if (assetIsImage()) {
            return getImageFrame();
        } else {
            return null;
        }
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (assetIsVideo()) {
            return getVideoFrameAtTime(timeUs, option);
        } else if (assetIsImage()) {
            return getImageFrame();
        } else {
            return null;
        }
    }

}
