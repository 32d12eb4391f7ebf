/*
 * Tests two progress UIs under Robolectric's paused main looper. The EditorProgressLayout is
 * inflated from its layout resource after GlobalContext is registered, and the second test gathers
 * its finished events in a list. The LoadingProgressDialog is attached to a started activity
 * before any setProgress, and it reports finished exactly once, at 100. The layout animates
 * progress over a duration, runs the start completion when that animation ends, and reports
 * finished when the finalize animation ends. It reports finished again when set to 100 after a
 * clear.
 */
package com.privodex.ui.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.privodex.GlobalContext;
import com.privodex.R;
import com.privodex.videolab.edit.ui.loading.LoadingProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorProgressLayoutTest {

    private EditorProgressLayout layout;
    /**
     * Collects each finished event; the cancel callback does nothing.
     */
    private final List<EditorProgressLayout.Event> finished = new ArrayList<>();

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        layout = (EditorProgressLayout) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.av_editor_loading_progress_layout, null);
        layout.setOnEventListener(new EditorProgressLayout.OnEventListener() {
            @Override
            public void onProgressLayoutCanceled(EditorProgressLayout l, EditorProgressLayout.Event event) {
            }

            @Override
            public void onProgressLayoutFinished(EditorProgressLayout l, EditorProgressLayout.Event event) {
                finished.add(event);
            }
        });
    }

    @Test
    public void loadingDialogReportsFinishedOnlyWhenTheValueReachesItsEnd() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoadingProgressDialog dialog = new LoadingProgressDialog();
        List<LoadingProgressDialog> dialogFinished = new ArrayList<>();
        dialog.setOnEventListener(new LoadingProgressDialog.OnEventListener() {
            @Override
            public void onLoadingProgressPresented(LoadingProgressDialog d) {
            }

            @Override
            public void onLoadingProgressFinished(LoadingProgressDialog d) {
                dialogFinished.add(d);
            }

            @Override
            public void onLoadingProgressCanceled(LoadingProgressDialog d) {
            }

            @Override
            public void onLoadingProgressDismissed(LoadingProgressDialog d) {
            }
        });
        // commitNow attaches the dialog synchronously, so setProgress acts on a fragment that is
        // already added.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "loading").commitNow();

        // 99 is short of the end, so no finished event is reported yet.
        dialog.setProgress(99);
        assertTrue(dialogFinished.isEmpty());

        // Reaching 100 twice must still report finished only once.
        dialog.setProgress(100);
        dialog.setProgress(100);
        assertEquals(1, dialogFinished.size());
    }

    @Test
    public void finalizeFinishesWhenItsAnimationEndsAndRunsCompletionsInOrder() {
        List<String> steps = new ArrayList<>();
        // The value 20 animates over 500 ms. The completion waits for the animation, so
        // isProgressing is true straight after the call.
        layout.setProgressingValue(20, 500, true, () -> steps.add("start"));
        assertTrue(layout.isProgressing());
        // Idling the main looper for 600 ms, past the 500 ms duration, lets the animation end and
        // its completion run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, steps.size());
        assertFalse(layout.isProgressing());

        // Finalising over 300 ms reports finished only when that animation ends, so nothing
        // arrives until the looper idles past it.
        layout.finalizeProgressingValue(300);
        assertTrue(finished.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, finished.size());

        // After a clear, setting 100 directly reports finished at once, with no idling, which
        // raises the count to 2.
        layout.clearProgressingValue();
        layout.setProgressingValue(100);
        assertEquals(2, finished.size());
    }

}
