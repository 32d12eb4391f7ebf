/*
 * Supplies blend-filter frames from an AssetTransition. For a requested time it fetches the
 * transition's bitmap and puts it into a pooled GL buffer of the same size. The time range is
 * passed straight through from the transition, and destroy releases the transition's image loader.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;

import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.geometry.Size;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Frames for a blend filter taken from a transition's video source over the transition's range.
 */
public class TrackImageSource {

    private AssetTransition mTransition;

    public TrackImageSource(AssetTransition transition) {
        mTransition = transition;
    }

    public TimeRange getTimeRange() { return mTransition.getTimeRange(); }

    /**
     * A buffer from the pool holding the frame at the time, or null when there is none.
     */
    public GLBuffer poolTextureBuffer(Time time, GLBufferPool pool) {
        Bitmap bitmap = mTransition.getBitmapByTime(time);
        // No bitmap at that time means no buffer is taken from the pool, and callers must handle
        // null.
        if (bitmap == null) return null;
        // The buffer is requested at the bitmap's own size; e.g. a 1280x720 bitmap asks the pool
        // for a 1280x720 buffer.
        GLBuffer buffer = pool.poolBuffer(new Size(bitmap.getWidth(), bitmap.getHeight()));
        buffer.changeBitmap(bitmap);
        return buffer;
    }

    public void destroy() {
        mTransition.destroyAssetImageLoader();
    }
}
