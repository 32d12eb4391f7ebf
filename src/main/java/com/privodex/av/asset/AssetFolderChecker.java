/*
 * Checks an image sequence on disk from a single background thread. setDataSource records the
 * folder, the file-name pattern and the expected count; loadAsync then walks indices 0 to count -
 * 1 and checks that each formatted name exists. The listener gets progress after each file found,
 * a failure at the first missing file, a cancel when cancel was called between files, or
 * completion with the count. All callbacks run on the executor thread.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks, off the main thread, that a folder holds a whole image sequence: the files named by a
 * format pattern (such as "bg_%03d.jpg") for indices 0 up to the expected count.
 */
public class AssetFolderChecker extends AssetBaseLoader {

    private String mDirectoryPath;
    private String mSourceName;
    private int mTotalCount;
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);
    /**
     * One thread, so runs queued by repeated loadAsync calls execute one after another.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(defaultThreadGroup());

    public boolean setDataSource(Context context, String directoryPath, String sourceName, int totalCount) {
        mDirectoryPath = directoryPath;
        mSourceName = sourceName;
        mTotalCount = totalCount;
        // The fields are stored even when the folder is missing; the result only reports whether
        // it exists.
        return new File(directoryPath).isDirectory();
    }

    @Override
    public boolean setDataSource(Context context, Uri uri) {
        mDirectoryPath = uri.getPath();
        return new File(mDirectoryPath).isDirectory();
    }

    /**
     * A file descriptor is not a folder.
     */
    @Override
    public boolean setDataSource(AssetFileDescriptor afd) {
        return false;
    }

    /**
     * Checks nameFormat files in directory; the count stays as set before.
     */
    @Override
    public boolean loadAsync(Context context, Asset asset, String name, String nameFormat, String directory,
                             OnCompletedListener l, Runnable onStartedRunnable) {
        mDirectoryPath = directory;
        mSourceName = nameFormat;
        return loadAsync(context, l, onStartedRunnable);
    }

    public boolean loadAsync(Context context, OnCompletedListener l, Runnable onStartedRunnable) {
        if (mDirectoryPath == null || mSourceName == null) {
            return false;
        }
        // Cleared at each start, so a cancel made before loadAsync has no effect on the new run.
        mCancelled.set(false);
        mExecutor.execute(() -> {
            if (onStartedRunnable != null) {
                onStartedRunnable.run();
            }
            for (int i = 0; i < mTotalCount; i++) {
                if (mCancelled.get()) {
                    l.onCancelled(this);
                    return;
                }
                if (!new File(mDirectoryPath, String.format(mSourceName, i)).exists()) {
                    logUnique("MISSING " + String.format(mSourceName, i));
                    l.onFailed(this);
                    return;
                }
                // Example: with 4 files, progress reports 0.25, 0.5, 0.75 and 1.0; with a count of
                // 0 the loop is skipped and completion reports 0.
                l.onProgress(this, (double) (i + 1) / mTotalCount);
            }
            l.onCompleted(this, mTotalCount);
        });
        return true;
    }

    @Override
    public boolean cancel() {
        mCancelled.set(true);
        return true;
    }
}
