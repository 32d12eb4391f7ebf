/*
 * A lazily created singleton whose public selectedItemList is written by PickerActivity and read
 * by loadAssetItemList. The load copies the selection on the calling thread, reads one Asset per
 * item in a background task and posts the whole list to the callback on the main thread.
 */
package com.privodex.support.picker;

import android.content.Context;

import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared holder of the media the picker selected. The editor turns the selection into assets with
 * loadAssetItemList.
 */
public class PickerService {

    /** One picked file: its path and whether it is a video or an image. */
    public static class Item {
        /**
         * The MediaStore DATA path, as PickerActivity reads it.
         */
        public final String path;
        public final Asset.Type type;

        public Item(String path, Asset.Type type) {
            this.path = path;
            this.type = type;
        }

        @Override
        public String toString() {
            // For example, "VIDEO:" followed by the path.
            return type + ":" + path;
        }
    }

    public interface OnAssetItemLoadCallback {
        void onAssetItemLoadCompleted(PickerService service, List<Asset> assetList);
    }

    private static PickerService sharedService;

    public static PickerService service() {
        if (sharedService == null) {
            sharedService = new PickerService();
        }
        return sharedService;
    }

    /** The picked files in picking order. */
    public ArrayList<Item> selectedItemList = new ArrayList<>();

    /**
     * Reads an asset for every selected item off the main thread, in selection order, and hands
     * the list to the callback on the main thread.
     */
    public void loadAssetItemList(Context context, final OnAssetItemLoadCallback callback) {
        // Only the application context is captured by the background task, not the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        // Snapshot taken on the calling thread, so changes to selectedItemList afterwards do not
        // affect this load.
        final List<Item> items = new ArrayList<>(selectedItemList);
        AppThread.runAsync(() -> {
            final List<Asset> assets = new ArrayList<>();
            for (Item item : items) {
                // One asset per item, in selection order, so the list lines up with the selection.
                assets.add(Asset.valueOf(appContext, item.path, item.type));
            }
            // Runs once, after every item has been read.
            AppThread.runAsyncOnMain(() -> callback.onAssetItemLoadCompleted(PickerService.this, assets));
        }, AppThread.Type.BACK);
    }
}
