/*
 * Copies a content Uri's bytes into the app cache, using a file named after the Uri's last path
 * segment, through an 8 KB buffer.
 */
package com.privodex.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the support screens.
 */
public class SupportUtil {

    /**
     * Copies the content at uri into a file in the cache directory and returns the file's path.
     * When the copy fails no file is left there, so callers check that the file exists.
     */
    public static String copyLegacy(Context context, Uri uri) {
        // The same Uri always maps to the same file name, so a second copy overwrites the first.
        File file = new File(context.getCacheDir(), "legacy_" + uri.getLastPathSegment());
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        // The path is returned whether or not the copy worked.
        return file.getAbsolutePath();
    }
}
