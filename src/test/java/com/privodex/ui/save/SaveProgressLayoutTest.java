/*
 * Tests the queue of progress steps in SaveProgressLayout; each step has a fraction and a time
 * label and plays on the main looper. finalizeProgress registers a completion that runs once,
 * after the queued steps have played. Releasing the queue first drops both the steps and the
 * completion. The layout is inflated from its resource after GlobalContext is registered.
 */
package com.privodex.ui.save;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;

import com.privodex.GlobalContext;
import com.privodex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SaveProgressLayoutTest {

    private SaveProgressLayout layout;
    private final AtomicInteger finalized = new AtomicInteger();

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        layout = (SaveProgressLayout) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.ui_save_progress_layout, null);
    }

    @Test
    public void queueEndsInFinalizeOnceTheQueuedStepsHavePlayed() {
        layout.setProgressingQueue(0.3f, "0:00:01");
        layout.setProgressingQueue(0.7f, "0:00:02");
        // finalizeProgress is queued after the two steps, so its completion waits for them.
        layout.finalizeProgress(0, finalized::incrementAndGet);
        // The steps play on the main thread, so nothing has ended yet.
        assertEquals(0, finalized.get());

        // One second of main-looper time is enough here for both steps and the completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finalized.get());

        // A step queued after the completion has run does not run it again, so the count stays at
        // 1.
        layout.setProgressingQueue(1f, "0:00:03");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finalized.get());
    }

    @Test
    public void releasedQueueNeverFinalizes() {
        layout.setProgressingQueue(0.5f, "0:00:01");
        layout.finalizeProgress(0, finalized::incrementAndGet);

        // Releasing before any looper time passes drops the pending step and the completion, so
        // the count stays at 0.
        layout.releaseProgressingAnimationQueue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, finalized.get());
    }

}
