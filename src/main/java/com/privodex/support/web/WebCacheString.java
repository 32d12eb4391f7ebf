/*
 * Builds cache paths by joining strings onto a folder fixed once by initialize; before that call
 * the paths start with "null".
 */
package com.privodex.support.web;

import android.app.Application;

import java.io.File;

/**
 * Paths of the web cache: one folder per cache key under the app's cache folder.
 */
public class WebCacheString {

    private static String sFileDirectoryPath;

    public static void initialize(Application application) {
        sFileDirectoryPath = new File(application.getCacheDir(), "web_cache").getAbsolutePath();
    }

    public static String fileDirectoryPath() {
        return sFileDirectoryPath;
    }

    public static String directoryPath(String cacheKey) {
        // Example: the key "transition_Ripple" gives "<cache>/web_cache/transition_Ripple".
        return sFileDirectoryPath + "/" + cacheKey;
    }

    public static String filePath(String cacheKey, String fileName) {
        return directoryPath(cacheKey) + "/" + fileName;
    }
}
