/*
 * Builds, for one file, both its plain file Uri and a content Uri served by this FileProvider
 * subclass.
 */
package com.privodex;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares the app's files with other apps through content Uris. Declared in the manifest with the
 * authority "<package>.fileprovider" and the folders of res/xml/core_file_provider_paths.xml.
 */
public class GlobalFileProvider extends FileProvider {

    /** A file's Uri and the content Uri other apps may read it by. */
    public static class Uris {
        public final Uri fileUri;
        public final Uri contentUri;

        private Uris(Uri aFileUri, Uri aContentUri) {
            fileUri = aFileUri;
            contentUri = aContentUri;
        }

        public static Uris getUrisFromFile(Context aContext, File aFile) {
            // The authority is the package name plus ".fileprovider", so it must match the
            // manifest entry. FileProvider rejects a file outside the configured folders with
            // IllegalArgumentException.
            return new Uris(Uri.fromFile(aFile), getUriForFile(aContext, aContext.getPackageName() + ".fileprovider", aFile));
        }
    }
}
