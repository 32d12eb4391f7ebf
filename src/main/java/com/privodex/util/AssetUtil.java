/*
 * Static helpers that read assets through the app-wide context from GlobalContext, decode them
 * into bitmaps, and dump a Parcelable's marshalled bytes to a file. Read and write errors are
 * printed and swallowed, so callers see null or nothing at all.
 */
package com.privodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.privodex.GlobalContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's assets and writes parcels to files.
 */
public class AssetUtil {

    /**
     * Opens the asset at path (relative to the assets folder).
     */
    public static InputStream open(String path) throws IOException {
        // The caller owns the returned stream and must close it.
        return GlobalContext.context().getAssets().open(path);
    }

    /**
     * The decoded asset, or null when it can't be read.
     */
    public static Bitmap getBitmap(String path) {
        return getBitmap(path, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decoding can fail either way: an IOException from opening, or data BitmapFactory can't
     * decode. Both end in a null return.
     */
    public static Bitmap getBitmap(String path, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        try (InputStream inputStream = open(path)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the parcelled form of parcelable to the file at filePath.
     */
    public static void writeParcelToFile(Parcelable parcelable, String filePath) {
        // The parcel comes from the platform pool. The finally block recycles it even when writing
        // throws.
        Parcel parcel = Parcel.obtain();
        // Opening with FileOutputStream creates the file or truncates an existing one before any
        // bytes are written.
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            parcelable.writeToParcel(parcel, 0);
            outputStream.write(parcel.marshall());
        } catch (IOException e) {
            // A failed write is only printed, so the method returns normally and may leave a
            // partial or empty file.
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }
}
