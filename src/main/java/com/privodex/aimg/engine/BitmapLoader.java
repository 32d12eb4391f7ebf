/*
 * Decodes image files with BitmapFactory and takes the frame at time 0 from videos with
 * MediaMetadataRetriever. The retriever is released on every path, and video errors return null
 * instead of throwing.
 */
package com.privodex.aimg.engine;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * Loads bitmaps from files.
 */
public class BitmapLoader {

    /**
     * Where a bitmap comes from: an image file (BITMAP_FACTORY), a texture image or a video frame.
     */
    public enum Mode {
        /**
         * TEXTURE is read the same way as BITMAP_FACTORY here; only VIDEO takes its own path.
         */
        BITMAP_FACTORY, TEXTURE, VIDEO
    }

    /**
     * The image file decoded, or a video's first frame; null when it can't be read.
     */
    public static Bitmap getBitmap(String path, Mode mode) {
        if (mode == Mode.VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // The time is in microseconds; the retriever returns a sync frame near 0.
                return retriever.getFrameAtTime(0);
            } catch (Exception e) {
                return null;
            } finally {
                // A failure in release is ignored so it cannot replace the frame or null being
                // returned.
                try { retriever.release(); } catch (Exception ignored) { }
            }
        }
        // A file that can't be decoded gives null from BitmapFactory.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The frame of the descriptor's video, scaled so its longer side is at most limitLength and
     * rotated by degree.
     */
    public static Bitmap getThumbnailBitmapFromAFD(AssetFileDescriptor descriptor, int limitLength, int degree) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length pick the video out of a file that may hold other data.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return null;
            // Only ever shrinks: a 1920x1080 frame with limitLength 480 scales by 0.25 to 480x270,
            // and a frame within the limit keeps scale 1.
            float scale = Math.min(1f, (float) limitLength / Math.max(frame.getWidth(), frame.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)), Math.max(1, Math.round(frame.getHeight() * scale)), true);
            // scaled is the frame itself when no resize happened, so the rotation frees only a
            // separate scaled copy; the original frame is never recycled here.
            return degree == 0 ? scaled : BitmapJavaEngine.createRotatedBitmap(scaled, degree, false, false, scaled != frame);
        } catch (Exception e) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }
}
