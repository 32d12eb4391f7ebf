/*
 * Caches, per path, whether a file exists, in a concurrent map. cacheExists checks the disk only
 * on a miss and stores the answer. The cache never checks the disk again, so code that writes or
 * deletes a file must record the change with cacheSet.
 */
package com.privodex;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which cache files exist, so loaders ask the file system once per file.
 */
public class GlobalFile {

    private static final ConcurrentHashMap<String, Boolean> cacheStates = new ConcurrentHashMap<>();

    /** Known from cacheSet or an earlier call; otherwise looked up on disk and remembered. */
    public static boolean cacheExists(String aPath) {
        Boolean lExists = cacheStates.get(aPath);
        if (lExists == null) {
            lExists = new File(aPath).exists();
            cacheStates.put(aPath, lExists);
        }
        return lExists;
    }

    public static void cacheSet(String aPath, boolean aExists) {
        cacheStates.put(aPath, aExists);
    }
}
