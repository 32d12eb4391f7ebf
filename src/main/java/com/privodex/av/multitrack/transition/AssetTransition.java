/*
 * Supplies the frames of a transition from one of two sources. prepareMultiSource checks that each
 * bundled image path can be opened and keeps the list. Otherwise the video file at
 * mFilePath/mFileName is used, and prepareResource must mark it as checked before checkResource
 * can report it ready. getBitmapByTime picks an image by the time's share of the range, or reads
 * the video frame at the offset from the range start. It reads through a lazily opened
 * MediaMetadataRetriever, which destroyAssetImageLoader releases and clone never shares.
 */
package com.privodex.av.multitrack.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetImageLoader;
import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A transition drawn from a source: a downloaded video in the web cache (prepareResource), or
 * bundled images in the app's assets, one per step of the transition (prepareMultiSource). Its
 * frames are read by the time inside the transition.
 */
public class AssetTransition extends Transition {

    protected Asset mAsset;
    protected String mFileName;
    protected String mFilePath;
    protected AssetImageLoader.OnCompleteListener mCompleteListener;
    protected MediaMetadataRetriever mRetriever;
    /**
     * Set only after every path has opened. A non-null list takes precedence over the video file
     * in checkResource and, when not empty, in getBitmapByTime.
     */
    protected List<String> mSourcePaths;
    /** The video source was checked by prepareResource. */
    protected boolean mPrepared;

    public AssetTransition(String name, String categoryName, TimeRange timeRange, Size size, OptionMap optionMap) {
        super(name, categoryName, timeRange, size, optionMap);
    }

    /**
     * The source video at path/name.
     */
    public Asset getAssetDirect(Context context, String path, String name) {
        // The two parts are joined with a single slash, so path is expected without a trailing
        // one.
        return Asset.valueOf(context, path + "/" + name, Asset.Type.VIDEO);
    }

    public String getGroupName() { return getCategoryName(); }

    public void setAsset(Asset asset) { mAsset = asset; }

    public void setFileName(String fileName) { mFileName = fileName; }

    public void setFilePath(String filePath) { mFilePath = filePath; }

    /**
     * Hears how prepareResource went.
     */
    public void setCompleteListener(AssetImageLoader.OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * Checks the video source against the duration and tells the listener.
     */
    public void prepareResource(Context context, Time duration) {
        // Without a listener nothing happens, not even marking the source as prepared, so
        // checkResource keeps failing for the video.
        if (mCompleteListener == null) return;
        // Set before the check because checkResource requires it, and it stays true even when the
        // check fails.
        mPrepared = true;
        if (checkResource(duration)) mCompleteListener.onComplete(1);
        else mCompleteListener.onFailed();
    }

    /**
     * Takes the bundled images at the asset paths as the frames, in order; complete runs when all
     * of them can be read, failure otherwise.
     */
    public void prepareMultiSource(Context context, List<String> sourcePaths, String groupName, Time duration, Runnable complete, Runnable failure) {
        for (String path : sourcePaths) {
            // Each stream is opened only to prove the asset can be read, and try-with-resources
            // closes it at once.
            try (InputStream ignored = AssetUtil.open(path)) {
                // readable
            } catch (IOException e) {
                // The first unreadable path stops the loop, and mSourcePaths is left as it was.
                if (failure != null) failure.run();
                return;
            }
        }
        // A copy, so later changes to the caller's list don't change the frames. An empty list is
        // kept too: checkResource then answers true while getBitmapByTime falls back to the video
        // file.
        mSourcePaths = new ArrayList<>(sourcePaths);
        if (complete != null) complete.run();
    }

    /**
     * Whether the source is ready: the bundled images, or a video file at least as long as the
     * duration once prepareResource has checked it.
     */
    public boolean checkResource(Time duration) {
        // Bundled images win over the video, and the duration is not checked for them.
        if (mSourcePaths != null) return true;
        File file = sourceFile();
        // mAsset must be set separately with setAsset. Its duration is compared with the requested
        // one as raw values.
        return mPrepared && file != null && file.exists() && mAsset != null && mAsset.duration.getValue() >= duration.getValue();
    }

    /**
     * The source frame at the given track time, or null before the source is readable.
     */
    public Bitmap getBitmapByTime(Time time) {
        if (mSourcePaths != null && !mSourcePaths.isEmpty()) {
            // Example with 4 images: a ratio of 0.5 gives index 2, and a ratio of 1.0 gives 4,
            // which is clamped to the last image, 3. A negative ratio is clamped to 0.
            int index = (int) (mTimeRange.getRatioF(time) * mSourcePaths.size());
            return AssetUtil.getBitmap(mSourcePaths.get(Math.max(0, Math.min(mSourcePaths.size() - 1, index))));
        }
        File file = sourceFile();
        if (file == null || !file.exists()) return null;
        // Opened on first use and kept for later frames until destroyAssetImageLoader runs.
        if (mRetriever == null) {
            mRetriever = new MediaMetadataRetriever();
            mRetriever.setDataSource(file.getPath());
        }
        // Times before the range start are clamped to an offset of 0.
        long offset = Math.max(0, time.getValue() - mTimeRange.getStartValue());
        // OPTION_CLOSEST asks for the frame nearest the offset, not just the nearest key frame.
        return mRetriever.getFrameAtTime(offset, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    public void destroyAssetImageLoader() {
        if (mRetriever != null) {
            // Errors on release are only printed. The field is cleared either way, so the next
            // frame request opens a new retriever.
            try { mRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
            mRetriever = null;
        }
    }

    @Override
    public AssetTransition clone() {
        AssetTransition transition = (AssetTransition) super.clone();
        // The copy must not share the retriever, or releasing one would break the other, so it
        // opens its own on demand. Other fields, such as the image list, stay shared.
        transition.mRetriever = null;
        return transition;
    }

    private File sourceFile() {
        // Null when either part is missing, which makes both checkResource and getBitmapByTime
        // treat the video as absent.
        return mFilePath == null || mFileName == null ? null : new File(mFilePath, mFileName);
    }
}
