/*
 * Turns content sub paths into download URLs and cache keys. It hands a cached file to a listener,
 * downloading it through WebCache first when its key is not yet complete. The host override is
 * read again on every cacheURL call, so setting the property takes effect at once.
 */
package com.privodex.support.web;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The content host: downloadable assets are named by a sub path under its host path. The system
 * property "webfeature.host", when set, replaces the registered host path (runs and tests point it
 * at a local file server).
 */
public class WebFeature {

    public static final String HOST_PROPERTY = "webfeature.host";

    private static String sHostPath;

    public static void registerHostPath(String hostPath) {
        sHostPath = hostPath;
    }

    public static URL cacheURL(String subPath) throws MalformedURLException {
        // Joined with a single "/", so a host path ending in "/" gives a double slash; the sub
        // path is used as given.
        return new URL(System.getProperty(HOST_PROPERTY, sHostPath) + "/" + subPath);
    }

    /**
     * The cache key of a URL: its path without the extension, "/" turned into "_"; for example
     * ".../transition/Ripple.zip" gives "transition_Ripple".
     */
    public static String cacheKeyFromURL(URL url) {
        String path = url.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        int dot = path.lastIndexOf('.');
        // Only a dot in the last segment counts as an extension: "v1.2/a" keeps its dot and gives
        // "v1.2_a".
        if (dot > path.lastIndexOf('/')) {
            path = path.substring(0, dot);
        }
        return path.replace('/', '_');
    }

    public interface OnCachedFileListener {
        void onCachedFile(File file) throws Exception;
    }

    /**
     * The file at the sub path from the web cache, downloaded first when missing: the listener
     * runs at once when it is cached, else on the download thread once it has come.
     */
    public static void requestCachedFile(String subPath, OnCachedFileListener listener) {
        try {
            URL url = cacheURL(subPath);
            String cacheKey = cacheKeyFromURL(url);
            // Named the way WebCache names a non-zip download: the key plus the sub path's
            // extension. A sub path without a dot throws here and is only logged.
            File file = new File(WebCache.filePath(cacheKey, cacheKey + subPath.substring(subPath.lastIndexOf('.'))));
            if (WebCache.existCacheKey(cacheKey)) {
                listener.onCachedFile(file);
                return;
            }
            WebCache.requestDownloadCache(url, cacheKey, new WebCache.WebCacheRequestListener() {
                @Override
                public void webCacheRequestCompleted(String cacheDirectoryPath, String key) {
                    try {
                        listener.onCachedFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void webCacheRequestProgress(String key, double progress) { }

                @Override
                public void webCacheRequestFailed(URL url, String key, Exception e) { }
            });
        } catch (Exception e) {
            // Also catches an exception thrown by the listener when the file was already cached.
            e.printStackTrace();
        }
    }
}
