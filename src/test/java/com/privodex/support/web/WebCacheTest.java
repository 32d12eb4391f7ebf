/*
 * Drives WebCache end to end against a LocalContentServer that serves files from a JUnit temporary
 * folder. setUp writes a zip and a plain file under transition/, starts the server, points
 * WebFeature at it, and initialises WebCacheString before WebCache. The download helper turns the
 * asynchronous listener into a blocking call with a latch and returns either the cache folder path
 * or the exception. The tests check that a zip is unpacked and the archive dropped, that other
 * files keep their extension, and that a request for an absent file fails without leaving a key.
 */
package com.privodex.support.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privodex.support.web.stub.LocalContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Downloads from the content host's stand-in, served from a temporary folder on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalContentServer server;

    @Before
    public void setUp() throws Exception {
        File transition = folder.newFolder("transition");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(transition, "ripple.zip")))) {
            // The entry is already named after its cache key, transition_ripple, with an .mp4
            // extension. existCachePath checks for that name after unpacking.
            zip.putNextEntry(new ZipEntry("transition_ripple.mp4"));
            zip.write("clip".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(transition, "star.webm").toPath(), "video".getBytes(StandardCharsets.UTF_8));

        // The server is given port 0. Its real host path is read back with hostPath and registered
        // with WebFeature, so cacheURL builds URLs against it.
        server = new LocalContentServer(folder.getRoot(), 0);
        WebFeature.registerHostPath(server.hostPath());
        // WebCacheString gets the application context before WebCache is initialised. Its
        // directoryPath is what a completed download is expected to return.
        WebCacheString.initialize(RuntimeEnvironment.getApplication());
        WebCache.initialize();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Requests the sub path and waits for the result: the folder, or the failure. */
    private Object download(String subPath) throws Exception {
        // The key is derived from the same URL the request uses, so the helper and the tests agree
        // on it.
        URL url = WebFeature.cacheURL(subPath);
        AtomicReference<Object> result = new AtomicReference<>();
        // The completed and failed callbacks each count the latch down once, so whichever arrives
        // ends the wait. Progress callbacks are ignored.
        CountDownLatch latch = new CountDownLatch(1);
        WebCache.requestDownloadCache(url, WebFeature.cacheKeyFromURL(url), new WebCache.WebCacheRequestListener() {
            @Override
            public void webCacheRequestCompleted(String cacheDirectoryPath, String cacheKey) {
                result.set(cacheDirectoryPath);
                latch.countDown();
            }

            @Override
            public void webCacheRequestProgress(String cacheKey, double progress) {
            }

            @Override
            public void webCacheRequestFailed(URL url, String cacheKey, Exception e) {
                result.set(e);
                latch.countDown();
            }
        });
        // The ten-second bound turns a download that never reports into a failed assertion instead
        // of a hang.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void zipDownloadIsUnpackedIntoTheKeysFolder() throws Exception {
        String key = WebFeature.cacheKeyFromURL(WebFeature.cacheURL("transition/ripple.zip"));
        // The key is the sub path without its extension, with the slash turned into an underscore:
        // transition/ripple.zip gives transition_ripple.
        assertEquals("transition_ripple", key);
        assertFalse(WebCache.existCacheKey(key));

        // The path handed to the completed callback must equal WebCacheString's folder for the
        // key.
        assertEquals(WebCacheString.directoryPath(key), download("transition/ripple.zip"));
        assertTrue(WebCache.existCacheKey(key));
        assertTrue(WebCache.existCachePath(key, key + ".mp4"));
        // After unpacking only the extracted entry remains, and the downloaded zip is not kept in
        // the folder.
        assertFalse(WebCache.existCachePath(key, key + ".zip"));

        // Deleting the folder is enough for existCacheKey to report false again.
        WebCache.deleteCacheDirectory(key);
        assertFalse(WebCache.existCacheKey(key));
    }

    @Test
    public void otherFilesAreKeptUnderTheKeyWithTheirExtension() throws Exception {
        download("transition/star.webm");
        // A file that is not a zip is stored as the key plus its own extension: star.webm becomes
        // transition_star.webm inside transition_star.
        assertTrue(WebCache.existCachePath("transition_star", "transition_star.webm"));
    }

    @Test
    public void missingFileFailsAndLeavesNoKey() throws Exception {
        // The cast fails the test if the helper returned a path instead of an exception.
        assertNotNull((Exception) download("transition/none.zip"));
        // A failed download must not leave a folder that existCacheKey would count.
        assertFalse(WebCache.existCacheKey("transition_none"));
    }
}
