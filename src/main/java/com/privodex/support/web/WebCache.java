/*
 * Fetches files over HTTP on a two-thread pool into one folder per cache key, with WebCacheString
 * giving the paths, and reports the outcome through WebCacheRequestListener. requestDownloadCache
 * wipes the key's folder and then download streams the body to a file while reporting progress.
 * When the file's bytes start as a zip it is unpacked, and only after that is the completion
 * marker written. existCacheKey and clearExpiredCachces both read that marker.
 * WebCacheString.initialize must run before any of this, as every path starts from its folder.
 */
package com.privodex.support.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads from the content host into the cache folder of a key (WebCacheString). A zip
 * archive (whatever its extension, e.g. the "jdtz" motion backgrounds) is unpacked into the folder; any other file is kept as "&lt;key&gt;.&lt;extension of
 * the URL&gt;". A key exists once its download has finished; folders older than EXPIRY_MILLIS
 * are removed by clearExpiredCachces.
 */
public class WebCache {

    /**
     * All three callbacks run on a pool thread, so UI work must be posted to the main thread.
     */
    public interface WebCacheRequestListener {
        /** On the download thread, with the key's folder. */
        void webCacheRequestCompleted(String cacheDirectoryPath, String cacheKey);

        /** On the download thread, progress from 0 to 1. */
        void webCacheRequestProgress(String cacheKey, double progress);

        void webCacheRequestFailed(URL url, String cacheKey, Exception e);
    }

    /**
     * Thirty days: 30 × 86,400,000 ms = 2,592,000,000, more than an int holds, hence the long
     * literal.
     */
    private static final long EXPIRY_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /** Written last into a folder, so a folder without it is an unfinished download. */
    private static final String COMPLETE_FILE_NAME = ".complete";
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Two workers, so at most two downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    public static void initialize() {
        new File(WebCacheString.fileDirectoryPath()).mkdirs();
    }

    /**
     * Age counts from the marker's modification time, that is, when the download finished. A
     * folder with no marker is removed whatever its age. A missing cache folder makes listFiles
     * null, so nothing happens.
     */
    public static void clearExpiredCachces() {
        File[] directories = new File(WebCacheString.fileDirectoryPath()).listFiles();
        if (directories == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File directory : directories) {
            File complete = new File(directory, COMPLETE_FILE_NAME);
            if (!complete.exists() || now - complete.lastModified() > EXPIRY_MILLIS) {
                deleteRecursively(directory);
            }
        }
    }

    /**
     * Tests the marker only, so a key whose download is still running, or has failed, reads as
     * missing.
     */
    public static boolean existCacheKey(String cacheKey) {
        return new File(WebCacheString.directoryPath(cacheKey), COMPLETE_FILE_NAME).exists();
    }

    public static boolean existCachePath(String cacheKey, String fileName) {
        return new File(filePath(cacheKey, fileName)).exists();
    }

    public static String filePath(String cacheKey, String fileName) {
        return WebCacheString.filePath(cacheKey, fileName);
    }

    public static void deleteCacheDirectory(String cacheKey) {
        deleteRecursively(new File(WebCacheString.directoryPath(cacheKey)));
    }

    /** Downloads on a worker thread and reports to the listener from it. */
    public static void requestDownloadCache(URL url, String cacheKey, WebCacheRequestListener listener) {
        sExecutor.execute(() -> {
            File directory = new File(WebCacheString.directoryPath(cacheKey));
            try {
                // Clearing first keeps files of an earlier download from mixing with the new one;
                // the marker comes last, so a folder left after a crash midway counts as
                // unfinished.
                deleteRecursively(directory);
                directory.mkdirs();
                download(url, cacheKey, directory, listener);
                new File(directory, COMPLETE_FILE_NAME).createNewFile();
            } catch (Exception e) {
                deleteRecursively(directory);
                listener.webCacheRequestFailed(url, cacheKey, e);
                return;
            }
            // Outside the try, so an exception thrown by the completion callback is not reported
            // as a failure and does not delete the finished folder.
            listener.webCacheRequestCompleted(directory.getAbsolutePath(), cacheKey);
        });
    }

    private static void download(URL url, String cacheKey, File directory, WebCacheRequestListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any status but 200 fails the download, which then removes the folder.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and progress is then never reported.
            long length = connection.getContentLengthLong();
            String path = url.getPath();
            // Example: a URL path ending "/transition/Ripple.zip" with key "transition_Ripple"
            // gives the file "transition_Ripple.zip".
            String extension = path.substring(path.lastIndexOf('.') + 1);
            File file = new File(directory, cacheKey + "." + extension);
            try (InputStream inputStream = connection.getInputStream(); OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                long total = 0;
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // Example: 8,192 of 32,768 bytes gives 0.25.
                        listener.webCacheRequestProgress(cacheKey, (double) total / length);
                    }
                }
            }
            // Decided by the content, not the extension; the archive is deleted after unpacking so
            // only its entries stay in the folder.
            if (isZip(file)) {
                unzip(file, directory);
                file.delete();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isZip(File file) throws IOException {
        byte[] magic = new byte[4];
        try (InputStream inputStream = new java.io.FileInputStream(file)) {
            // Fewer than four bytes means not a zip; otherwise the first four must be the zip
            // local header signature "PK", 3, 4.
            return inputStream.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        }
    }

    private static void unzip(File file, File directory) throws IOException {
        // The trailing separator stops a sibling such as ".../ab" from passing the prefix check
        // for the folder ".../a".
        String directoryPath = directory.getCanonicalPath() + File.separator;
        try (ZipInputStream zipInputStream = new ZipInputStream(new java.io.FileInputStream(file))) {
            ZipEntry entry;
            byte[] buffer = new byte[16384];
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File target = new File(directory, entry.getName());
                // Entries must stay inside the folder.
                if (!target.getCanonicalPath().startsWith(directoryPath)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may arrive without a directory entry for their parents, so those folders
                // are made here.
                target.getParentFile().mkdirs();
                try (OutputStream outputStream = new FileOutputStream(target)) {
                    int read;
                    while ((read = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    private static void deleteRecursively(File file) {
        // Children go first because a folder must be empty before delete succeeds; a missing file
        // gives null here and a false delete, with no error.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
