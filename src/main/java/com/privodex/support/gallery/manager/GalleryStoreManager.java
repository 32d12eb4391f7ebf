/*
 * A lazily created singleton around an LruCache; getThumbnail is the only way to read it, and it
 * loads through GalleryPictureInfo on a miss.
 */
package com.privodex.support.gallery.manager;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.privodex.support.gallery.model.GalleryPictureInfo;

/**
 * Shared cache of the thumbnails the album and photo lists show, keyed by picture id and size.
 * resetManager empties it when a gallery is built anew.
 */
public class GalleryStoreManager {

    private static GalleryStoreManager sharedInstance;

    public static GalleryStoreManager getManager() {
        if (sharedInstance == null) {
            sharedInstance = new GalleryStoreManager();
        }
        return sharedInstance;
    }

    /** Holds up to 200 thumbnails. */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(200);

    public void resetManager() {
        thumbnails.evictAll();
    }

    /** The cached thumbnail, loaded first when missing. Null when the picture has none. */
    public Bitmap getThumbnail(GalleryPictureInfo info, int size) {
        // The key joins id and size, e.g. "42:120", so one picture at two sizes takes two slots.
        // The cache counts entries, not bytes.
        String key = info.getId() + ":" + size;
        Bitmap bitmap = thumbnails.get(key);
        if (bitmap == null) {
            bitmap = info.loadThumbnail(size);
            // A failed load is never stored, so the next call for the same key asks the provider
            // again.
            if (bitmap != null) {
                thumbnails.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
