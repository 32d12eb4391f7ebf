/*
 * Runs AppApplication's creation hooks through HookApplication, which Robolectric creates as the
 * test application and which records every hook. onCreate is expected to call front, then
 * migrating, then perform. Migrating runs only on the first creation, when no earlier version is
 * stored. The loading runnable registered in perform blocks on a latch, so isSharedLoaded stays
 * false until the test counts the latch down and polls for the load to finish.
 */
package com.privodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplicationTest.HookApplication.class)
public class AppApplicationTest {

    /**
     * hooks records each hook name in call order; release holds the shared loading runnable until
     * a test lets it go.
     */
    public static class HookApplication extends AppApplication {
        final List<String> hooks = new ArrayList<>();
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected void onCreateFront() { hooks.add("front"); }

        @Override
        protected void onCreateMigrating(String oldVersion, String currentVersion, OptionMap optionMap, SharedPreferences.Editor editor) {
            hooks.add("migrating from " + oldVersion);
        }

        @Override
        protected void onCreatePerform() {
            hooks.add("perform");
            registerSharedLoadingRunnable(() -> {
                try {
                    // The wait is capped at five seconds, so loading still ends if a test never
                    // releases the latch.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
        }
    }

    private static void awaitSharedLoaded() throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds. It returns as soon as loading is
        // reported done and asserts nothing itself.
        for (int i = 0; i < 500 && !AppApplication.isSharedLoaded(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void onCreateRunsHooksInOrderAndMigratesOnlyWhenTheVersionChanged() throws Exception {
        HookApplication app = (HookApplication) RuntimeEnvironment.getApplication();
        // Robolectric already ran onCreate once while creating the application; with no stored
        // version, migrating was told the old version null.
        assertEquals(Arrays.asList("front", "migrating from null", "perform"), app.hooks);

        app.hooks.clear();
        // On a second call the stored version matches the current one, so migrating is expected to
        // be skipped.
        app.onCreate();
        assertEquals(Arrays.asList("front", "perform"), app.hooks);

        // Releasing and waiting lets the loading runnable finish inside this test.
        app.release.countDown();
        awaitSharedLoaded();
    }

    @Test
    public void sharedLoadingIsReportedDoneWhenItsRunnableFinished() throws Exception {
        HookApplication app = (HookApplication) RuntimeEnvironment.getApplication();
        // Still false here because the runnable is blocked on the latch.
        assertFalse(AppApplication.isSharedLoaded());

        app.release.countDown();
        awaitSharedLoaded();
        assertTrue(AppApplication.isSharedLoaded());
    }
}
