/*
 * Built from a cursor row whose projection includes COLUMNS. getUri rebuilds the image's content
 * uri from the id, and loadThumbnail asks the stored resolver for a bitmap of that uri. All fields
 * are final and set only in the constructor, so an instance is fixed once read.
 */
package com.privodex.support.gallery.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import java.io.IOException;

/**
 * One MediaStore image row: its id, album (bucket) and orientation. The resolver it was read with
 * loads its thumbnail.
 */
public class GalleryPictureInfo {

    /** The columns the gallery query asks for; the constructor reads them by name. */
    public static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION
    };

    /**
     * Kept with each picture, so loading a thumbnail needs no context.
     */
    private final ContentResolver resolver;
    private final int id;
    private final Integer bucketId;
    private final String bucket;
    private final int orientation;

    /** Reads the cursor's current row. */
    public GalleryPictureInfo(Cursor cursor, ContentResolver resolver) {
        this.resolver = resolver;
        // getColumnIndexOrThrow throws IllegalArgumentException when the query left out one of
        // these columns.
        id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        // Boxed to Integer because it is used as a key in GalleryPictureInfoList's map.
        bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
        bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
    }

    public int getId() {
        return id;
    }

    public Integer getBucketId() {
        return bucketId;
    }

    public String getBucket() {
        return bucket;
    }

    /** Rotation of the image in degrees. */
    public int getOrientation() {
        return orientation;
    }

    /** Content uri of the image. */
    public Uri getUri() {
        // Always points into the external images collection; for example, id 42 gives that
        // collection's uri with 42 appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** A thumbnail of about size x size, or null when the provider gives none. */
    public Bitmap loadThumbnail(int size) {
        try {
            // ContentResolver.loadThumbnail needs API level 29; the null argument is its
            // cancellation signal.
            return resolver.loadThumbnail(getUri(), new Size(size, size), null);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
