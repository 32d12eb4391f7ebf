/*
 * Wraps an Android MediaExtractor for one asset and selects the asset's first video track when the
 * source is set. Callers set the source, then seek, read samples and advance. The extractor can be
 * released directly or on a given executor. After release every accessor goes through isValid and
 * returns a fixed fallback (-1, 0, false, null, or true for end of stream) rather than touching
 * the extractor. The asset and descriptor are held only weakly, so the caller must keep them
 * alive.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

public class AVAssetExtractor {
    int mId;

    private static int staticTotalIndex = 0;

    WeakReference<AssetFileDescriptor> refDescriptor;
    WeakReference<Asset> refAsset;
    String mTag;

    /* Instance */
    MediaExtractor mExtractor;

    public AVAssetExtractor() {
        // Ids come from a static counter and only label the log line isValid writes.
        mId = staticTotalIndex;
        staticTotalIndex++;

        mExtractor = new MediaExtractor();
    }

    /** FUNCTION */

    public void setDataSource(Asset asset, AssetFileDescriptor assetFileDescriptor) {
        refAsset = new WeakReference<>(asset);
        refDescriptor = new WeakReference<>(assetFileDescriptor);

        try {
            mExtractor.setDataSource(refDescriptor.get());
            selectTrackIndex("video/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return (mTag != null) ? mTag : "";
    }

    public void release() {
        release(null);
    }

    /**
     * The field is cleared at once, even when the native release is still queued on
     * releaseThreadPool, so later calls on this object see an invalid extractor straight away.
     */
    public void release(ExecutorService releaseThreadPool) {
        if (mExtractor != null) {
            final MediaExtractor mediaExtractor = mExtractor;

            if (releaseThreadPool != null) {
                releaseThreadPool.submit(() -> {
                    mediaExtractor.release();
                });
            } else {
                mediaExtractor.release();
            }
            mExtractor = null;
        }
    }

    /**
     * Selects only the first track whose MIME type starts with the prefix; when none match, no
     * track is selected.
     */
    private void selectTrackIndex(String mimePrefix) {
        if (isValid()) {
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith(mimePrefix)) {
                    mExtractor.selectTrack(i);
                    return;
                }
            }
        }
    }

    public boolean isValid() {
        if (mExtractor != null) {
            return true;
        }
        Log.a("EXTRACTOR #" + mId + " IS NULL");
        return false;
    }

    public void seekTo(long timeUs, long endTimeUs, int mode) {
        seekTo(timeUs, 0, endTimeUs, mode);
    }

    /**
     * Clamps the target into the range from startUs to endUs; a negative bound turns that side
     * off. With start 1000 and end 5000, a time of 500 seeks to 1000 and 7000 seeks to 5000. The
     * three-argument overload passes start 0, so any time at or below 0 seeks to 0.
     */
    public void seekTo(long timeUs, long startUs, long endUs, int mode) {
        if (startUs >= 0 && timeUs <= startUs) { timeUs = startUs; }
        else if (endUs >= 0 && timeUs >= endUs) { timeUs = endUs; }
        try {
            if (isValid()) {
                mExtractor.seekTo(timeUs, mode);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the sample time the extractor actually landed on, which depends on the seek mode and
     * can differ from timeUs, or -1 once released.
     */
    public long seekTo(long timeUs, int mode) {
        if (isValid()) {
            mExtractor.seekTo(timeUs, mode);
            Log.a("SEEK TO:" + timeUs + " | " + mExtractor.getSampleTime());
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    public int readSampleData(ByteBuffer byteBuffer, int offset) {
        if (isValid()) {
            return mExtractor.readSampleData(byteBuffer, offset);
        }
        return -1;
    }

    public long getSampleTime() {
        if (isValid()) {
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    public boolean advance() {
        if (isValid()) {
            return mExtractor.advance();
        }
        return false;
    }

    public void selectTrack(int index) {
        if (isValid()) {
            mExtractor.selectTrack(index);
        }
    }

    public void unselectTrack(int index) {
        if (isValid()) {
            mExtractor.unselectTrack(index);
        }
    }

    /**
     * Uses the track of the current sample, so it reflects where reading has reached, not
     * necessarily the selected video track.
     */
    public MediaFormat getTrackFormat() {
        if (isValid()) {
            return mExtractor.getTrackFormat(getSampleTrackIndex());
        }
        return null;
    }

    public MediaFormat getTrackFormat(int index) {
        if (isValid()) {
            return mExtractor.getTrackFormat(index);
        }
        return null;
    }

    public int getTrackCount() {
        if (isValid()) {
            return mExtractor.getTrackCount();
        }
        return 0;
    }

    public int getSampleTrackIndex() {
        if (isValid()) {
            return mExtractor.getSampleTrackIndex();
        }
        return -1;
    }

    /**
     * Reports true after release so read loops that wait for end of stream still stop.
     */
    public boolean hasCacheReachedEndOfStream() {
        if (isValid()) {
            return mExtractor.hasCacheReachedEndOfStream();
        }
        return true;
    }

}
