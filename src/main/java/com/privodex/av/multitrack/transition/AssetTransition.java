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

import java.io.File;

/**
 * A transition drawn from a video source, downloaded into the web cache or bundled: its frames
 * are read by the time inside the transition.
 */
public class AssetTransition extends Transition {

    protected Asset mAsset;
    protected String mFileName;
    protected String mFilePath;
    protected AssetImageLoader.OnCompleteListener mCompleteListener;
    protected MediaMetadataRetriever mRetriever;

    public AssetTransition(String name, String categoryName, TimeRange timeRange, Size size, OptionMap optionMap) {
        super(name, categoryName, timeRange, size, optionMap);
    }

    /**
     * The source video at path/name.
     */
    public Asset getAssetDirect(Context context, String path, String name) {
        return Asset.valueOf(context, path + "/" + name, Asset.Type.VIDEO);
    }

    public String getGroupName() { return getCategoryName(); }

    public void setAsset(Asset asset) { mAsset = asset; }

    public void setFileName(String fileName) { mFileName = fileName; }

    public void setFilePath(String filePath) { mFilePath = filePath; }

    /**
     * The listener hears at once whether the source can be read.
     */
    public void setCompleteListener(AssetImageLoader.OnCompleteListener listener) {
        mCompleteListener = listener;
        if (listener == null) return;
        if (sourceFile() != null && sourceFile().exists()) listener.onComplete(0);
        else listener.onFailed();
    }

    /**
     * Whether the source exists and is at least as long as the duration.
     */
    public boolean checkResource(Time duration) {
        File file = sourceFile();
        return file != null && file.exists() && mAsset != null && mAsset.duration.getValue() >= duration.getValue();
    }

    /**
     * The source frame at the given track time, or null before the source is readable.
     */
    public Bitmap getBitmapByTime(Time time) {
        File file = sourceFile();
        if (file == null || !file.exists()) return null;
        if (mRetriever == null) {
            mRetriever = new MediaMetadataRetriever();
            mRetriever.setDataSource(file.getPath());
        }
        long offset = Math.max(0, time.getValue() - mTimeRange.getStartValue());
        return mRetriever.getFrameAtTime(offset, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    public void destroyAssetImageLoader() {
        if (mRetriever != null) {
            try { mRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
            mRetriever = null;
        }
    }

    @Override
    public AssetTransition clone() {
        AssetTransition transition = (AssetTransition) super.clone();
        transition.mRetriever = null;
        return transition;
    }

    private File sourceFile() {
        return mFilePath == null || mFileName == null ? null : new File(mFilePath, mFileName);
    }
}
