/*
 * Abstract base for asset loaders. Subclasses take a data source, either a content URI or a file
 * descriptor, start an asynchronous load and support cancel. Progress, completion with a frame
 * count, cancellation or failure are reported through OnCompletedListener. Each instance takes a
 * sequential id from a shared static counter, and that id tags its log lines.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.lang.Log;
import com.privodex.lang.ThreadGroupFactory;

public abstract class AssetBaseLoader {

    public interface OnCompletedListener {

        void onProgress(AssetBaseLoader assetVideoLoader, double progress);

        void onCompleted(AssetBaseLoader assetVideoLoader, int totalFrameCount);

        void onCancelled(AssetBaseLoader assetVideoLoader);

        void onFailed(AssetBaseLoader assetVideoLoader);

    }

    /*******************************************************************************************
    *
    * Variable
    *
    *******************************************************************************************/

    static final ThreadGroupFactory staticThreadGroup = new ThreadGroupFactory("com.privodex.av.asset.AssetBaseLoader");
    /**
     * One thread factory shared by all loaders, exposed within the package.
     */
    static ThreadGroupFactory defaultThreadGroup() { return staticThreadGroup; }

    /** Use for debugging Asset ID. Id auto increase **/
    static int staticObjectTotalCount = 0;
    protected int mUniqueId;

    /*******************************************************************************************
     *
     * Init
     *
     *******************************************************************************************/

    public AssetBaseLoader() {
        // Ids are handed out in construction order starting at 0; the counter is static, so it is
        // shared across all subclasses.
        mUniqueId = staticObjectTotalCount;
        staticObjectTotalCount++;
    }

    /*******************************************************************************************
     *
     * DataSource
     *
     *******************************************************************************************/

    public abstract boolean setDataSource(Context context, Uri uri);

    public abstract boolean setDataSource(AssetFileDescriptor afd);

    /*******************************************************************************************
     *
     * Within
     *
     *******************************************************************************************/

    public void logUnique(String message) {
        // The id prefix lets log lines from loaders running at the same time be told apart.
        Log.a("LOADER #" + mUniqueId + " " + message);
    }

    /*******************************************************************************************
     *
     * Load
     *
     *******************************************************************************************/

    public abstract boolean loadAsync(Context context, Asset asset, String cacheDirPath, String previewCacheFilePath, String compressedCacheFilePath, OnCompletedListener l, Runnable onStartedRunnable);

    /*******************************************************************************************
     *
     * Cancel
     *
     *******************************************************************************************/

    public abstract boolean cancel();

}
