/*
 * Produces thumbnail bitmaps for asset clips and caches them as JPEG files in a per-asset temp
 * directory, named by a frame index at DEFAULT_FPS. loadAsync queues requests in a deque that a
 * single-thread executor drains one at a time, posting results to the main thread; loadSync runs
 * the same loadPerform on the caller's thread. loadPerform decodes a cached file when one is
 * marked present, otherwise it pulls a frame from a metadata retriever and writes it to the cache.
 * Retrievers are kept per asset in a recency-ordered deque capped at ten. destroy sets a flag that
 * stops draining and queues the release of all retrievers before shutting the executor down.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFile;
import com.privodex.app.AppThread;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.AVAssetMetadataRetriever;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.ThreadGroupFactory;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapKeyFrameLoader {

    /**
     * The frame rate for cache indices: a frame's time becomes an index at this rate, and the
     * index names its file.
     */
    public static final int DEFAULT_FPS = 15;
    /**
     * A requested timeIndex is divided by this value and floored before being turned into seconds.
     */
    public static final int DEFAULT_FREQUENCY = 2;
    public static final double DEFAULT_FRAME_COUNT = 30.0;

    public static final int DEFAULT_BITMAP_QUALITY = 75;
    public static final int DEFAULT_BITMAP_QUALITY_LOW = 30;

    public static String getDirectoryPath() {
        return GlobalControl.getTempPath().concat("/thumb");
    }
    public static String getDirectoryPath(Asset asset) {
        return getDirectoryPath(asset.hashString());
    }
    public static String getDirectoryPath(String assetHash) {
        return getDirectoryPath() + "/" + assetHash;
    }

    public static int getIndexFromTimeUs(long timeUs) {
        return Time.valueOf(timeUs).toIndex(DEFAULT_FPS);
    }

    public static String getFileName(int index) {
        // Nine zero-padded digits keep file names sorting by index; for example, 42 becomes
        // 000000042.jpg.
        return String.format("%09d.jpg", index);
    }

    public static String getFilePath(Asset asset, int index) {
        return getDirectoryPath(asset) + "/" + getFileName(index);
    }

    public static String getFilePath(String assetHash, int index) {
        return getDirectoryPath(assetHash) + "/" + getFileName(index);
    }

    private static int staticTaskThreadCount = 0;

    Deque<LoadTask> mLoadTaskDeque;
    ExecutorService mTaskExecutor;
    ThreadGroupFactory mTaskThreadFactory;
    AtomicBoolean mTaskExecuting;
    AtomicBoolean mDestroyed;

    Deque<AssetFileRetrieverItem> mAssetFileRetrieverItemDeque;
    /**
     * Caps how many retrievers, each holding an open descriptor, stay alive at once.
     */
    final int mAssetFileRetrieverItemDequeLimitCount = 10;

    public BitmapKeyFrameLoader() {

        init();

        mTaskThreadFactory = new ThreadGroupFactory("com.privodex.av.asset.BitmapKeyFrameLoader");
        // A single-thread executor means at most one loadPerform runs from the queue at a time.
        mTaskExecutor = Executors.newSingleThreadExecutor(mTaskThreadFactory);
        mTaskExecuting = new AtomicBoolean(false);
        mDestroyed = new AtomicBoolean(false);
    }

    /**
     * An override must still create both deques, since the other methods use them without null
     * checks.
     */
    protected void init() {

        mLoadTaskDeque = new ConcurrentLinkedDeque<>();
        mAssetFileRetrieverItemDeque = new ConcurrentLinkedDeque<>();
    }

    public void destroy() {

        // Setting the flag first makes a running drain loop stop after its current task.
        mDestroyed.set(true);

        if (mTaskThreadFactory != null) {
            try {
                // The release task is submitted before shutdown, and shutdown still runs tasks
                // already queued, so the retrievers are released on the executor thread. Because
                // the factory is cleared below, a second destroy skips this block.
                mTaskExecutor.submit(() -> {
                    for (AssetFileRetrieverItem retrieverItem : mAssetFileRetrieverItemDeque) {
                        retrieverItem.destroy();
                    }
                    mAssetFileRetrieverItemDeque.clear();
                });
                mTaskExecutor.shutdown();
                mTaskExecutor = null;
                mTaskThreadFactory = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void threadRunTask() {

        staticTaskThreadCount++;
        // A new drain is submitted only when none is marked running. The outer loop checks the
        // queue again after clearing the flag, so a task added just as the inner loop ended still
        // gets processed.
        if (!mTaskExecuting.get()) {

            mTaskExecutor.submit(() -> {

                do {
                mTaskExecuting.set(true);
                while (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {

                    // Process the next queued task.
                    threadProcessTask();
                }

                mTaskExecuting.set(false);
                } while (mLoadTaskDeque.size() > 0 && !mDestroyed.get());
            });
        }
    }

    /**
     * Takes the head task. A cancelled task is dropped without a callback; otherwise its result is
     * posted to the main thread. The sweep afterwards removes any other tasks marked cancelled.
     */
    protected void threadProcessTask() {

        /**
         * Process task
         */
        LoadTask task = mLoadTaskDeque.pollFirst();
        if (task != null) {
            if (!task.cancel) {

                BitmapResult result = loadPerform(task.asset, task.timeIndex, true);
                if (task.callback != null) {
                    AppThread.runAsyncOnMain(() -> {
                        task.callback.onBitmapResult(result);
                    });
                }
            }
        }

        /**
         * Remove cancel task
         */
        threadProcessCancel();
    }

    protected void threadProcessCancel() {

        // ConcurrentLinkedDeque iterators are weakly consistent, so removing during this loop does
        // not throw ConcurrentModificationException.
        for (LoadTask task : mLoadTaskDeque) {
            if (task.cancel) {
                mLoadTaskDeque.remove(task);
            }
        }
    }


    /**
     * Without force, every queued task is only marked, so the drain drops it without a callback;
     * with force, they are removed at once. Either way a drain is started, which sweeps out marked
     * tasks. A task already polled is no longer in the deque, so it still completes and calls
     * back.
     */
    public void cancel(boolean force) {

        Iterator<LoadTask> iterator = mLoadTaskDeque.iterator();
        if (!force) {
            while (iterator.hasNext()) {
                LoadTask task = iterator.next();
                task.cancel = true;
            }
        } else {
            while (iterator.hasNext()) {
                LoadTask task = iterator.next();
                mLoadTaskDeque.remove(task);
            }
        }

        threadRunTask();
    }

    /**
     * Clips that are not AssetClip are ignored. The return value is always null; the bitmap
     * arrives through the callback on the main thread.
     */
    public Bitmap loadAsync(Clip clip, int timeIndex, BitmapResultCallback callback) {

        if (clip instanceof AssetClip) {

            AssetClip assetClip = (AssetClip) clip;

            LoadTask task = new LoadTask(assetClip.getAsset(), timeIndex, callback);
            mLoadTaskDeque.addLast(task);

            threadRunTask();
        }

        return null;
    }

    /**
     * Runs on the caller's thread and returns null for clips that are not AssetClip.
     */
    public BitmapResult loadSync(Clip clip, int timeIndex) {

        if (clip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip) clip;
            return loadPerform(assetClip, timeIndex, true);
        }

        return null;
    }

    /***********************************************************************************************
     *
     * Asset retriever
     *
     ***********************************************************************************************/

    public AssetFileRetrieverItem getRetrieverItem(Asset asset, Context context) {

        // The search is linear, using the asset's equals. A found item is moved to the tail, and a
        // new item is appended while head items are destroyed until at most ten remain, so the
        // least recently requested retriever is released first.
        AssetFileRetrieverItem retrieverItem = null;

        Iterator<AssetFileRetrieverItem> iterator = mAssetFileRetrieverItemDeque.iterator();
        while (iterator.hasNext()) {
            AssetFileRetrieverItem tmpRetrieverItem = iterator.next();
            if (tmpRetrieverItem.asset.equals(asset)) {
                retrieverItem = tmpRetrieverItem;
                break;
            }
        }

        if (retrieverItem != null) {
            mAssetFileRetrieverItemDeque.remove(retrieverItem);
            mAssetFileRetrieverItemDeque.addLast(retrieverItem);
        } else {

            retrieverItem = new AssetFileRetrieverItem(asset, context);
            mAssetFileRetrieverItemDeque.addLast(retrieverItem);

            while (mAssetFileRetrieverItemDeque.size() > mAssetFileRetrieverItemDequeLimitCount) {
                mAssetFileRetrieverItemDeque.removeFirst().destroy();
            }
        }

        return retrieverItem;
    }

    /***********************************************************************************************
     *
     * Load
     *
     ***********************************************************************************************/

    BitmapResult loadPerform(AssetClip assetClip, int timeIndex, boolean processCache) {
        return loadPerform(assetClip.getAsset(), timeIndex, processCache);
    }

    /**
     * Image assets always use cache index 0. Video assets floor timeIndex / DEFAULT_FREQUENCY and
     * divide by DEFAULT_FPS; for example, 7 gives 3, then 0.2. That value is snapped by the
     * asset's getFrameTime and used as timeUs. If the file is not cached and there is no
     * retriever, the bitmap stays null.
     */
    BitmapResult loadPerform(Asset asset, int timeIndex, boolean processCache) {

        AssetFileRetrieverItem retrieverItem = getRetrieverItem(asset, GlobalContext.context());
        Bitmap bitmap = null;

        int timeIndex30FPS = 0;

        if (retrieverItem != null) {

            File directory = new File(getDirectoryPath(asset));
            if (!directory.exists()) {
                // Creates the per-asset directory so that writeJpeg has a parent to write into.
                directory.mkdirs();
            }

            /*
             * Check cache file
             */
            if (asset.type.isImageType()) {

                String filePath = getFilePath(asset, 0);
                boolean exist = GlobalFile.cacheExists(filePath);
                if (!exist && retrieverItem.retriever != null) {
                    bitmap = retrieverItem.retriever.getImageFrame();
                    try {
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY_LOW, filePath, null);
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception e) {
                        // A failed cache write still returns the retrieved bitmap.
                    }
                } else if (exist) {
                    bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                }
            } else {

                // Get time Us
                Time time = asset.getFrameTime(Time.valueOf(Math.floor((double) timeIndex / (double) DEFAULT_FREQUENCY) / (double) DEFAULT_FPS));
                long timeUs = time.value;

                // Make cache file path from time Us
                timeIndex30FPS = getIndexFromTimeUs(timeUs);

                String filePath = getFilePath(asset, timeIndex30FPS);
                boolean exist = GlobalFile.cacheExists(filePath);
                if (!exist && retrieverItem.retriever != null) {
                    bitmap = retrieverItem.retriever.getFrameAtTime(timeUs);
                    try {
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY_LOW, filePath, null);
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception e) {
                        // A failed cache write still returns the retrieved bitmap.
                    }
                } else if (exist) {
                    bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                }
            }
        }

        BitmapResult bitmapResult = new BitmapResult();
        bitmapResult.bitmap = bitmap;
        // The thumbnail item carries the cache index, which is 0 for images.
        bitmapResult.thumbnailItem = new ThumbnailItem(retrieverItem.asset.hashString(), timeIndex30FPS);
        // completed simply mirrors processCache, which every caller shown here passes as true.
        bitmapResult.completed = processCache;
        return bitmapResult;
    }

    /***********************************************************************************************
     *
     * AssetFileRetrieverItem
     *
     ***********************************************************************************************/

    public class AssetFileRetrieverItem {

        public Asset asset;
        public AssetFileDescriptor descriptor;
        public AVAssetMetadataRetriever retriever;

        /**
         * If opening through the context throws FileNotFoundException, the direct open is tried
         * instead. A retriever is created only when some descriptor was obtained, so retriever can
         * be null, and loadPerform checks for that.
         */
        public AssetFileRetrieverItem(Asset asset, Context context) {

            this.asset = asset;

            try {
                descriptor = asset.openDescriptor(context);
            } catch (FileNotFoundException e) {
                descriptor = asset.openDescriptorFromDirect();
            }

            if (descriptor != null) {
                retriever = new AVAssetMetadataRetriever();
                retriever.setDataSource(this.asset, descriptor);
            }
        }

        /**
         * Fields are set to null as they are released, so a second call does nothing.
         */
        public void destroy() {

            if (retriever != null) {
                retriever.destroy();
                retriever = null;
            }

            try {
                if (descriptor != null) {
                    descriptor.close();
                    descriptor = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***********************************************************************************************
     *
     * LoadTask
     *
     ***********************************************************************************************/

    public class LoadTask {

        public Asset asset;
        public int timeIndex;
        public BitmapResultCallback callback;
        /**
         * Set by cancel(false) from the caller's thread and read by the executor thread when the
         * task is polled or swept.
         */
        public boolean cancel;

        public LoadTask(Asset asset, int timeIndex, BitmapResultCallback callback) {
            this.asset = asset;
            this.timeIndex = timeIndex;
            this.callback = callback;
        }
    }

    /***********************************************************************************************
     *
     * BitmapResult
     *
     ***********************************************************************************************/

    public class BitmapResult {

        public Bitmap bitmap;
        public ThumbnailItem thumbnailItem;
        public boolean completed;
    }

    public interface BitmapResultCallback {
        public void onBitmapResult(BitmapResult bitmapResult);
    }
}
