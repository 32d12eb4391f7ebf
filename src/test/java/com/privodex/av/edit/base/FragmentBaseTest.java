/*
 * Tests FragmentBase's setup order and showDialog. Attaching a recording subclass is expected to
 * call the child hooks front, view and back, then the three finalize hooks, in that order.
 * showDialog returns a builder but shows the dialog itself. A positive action without text gets
 * the "ok" string, and the missing negative action leaves its button gone. Showing the returned
 * builder gives back the dialog already on screen.
 */
package com.privodex.av.edit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentBaseTest {

    /**
     * Each overridden hook adds its name, so the list shows the order FragmentBase calls them in.
     */
    public static class RecordingFragment extends FragmentBase {
        final List<String> calls = new ArrayList<>();

        @Override public void initChildFront() { calls.add("front"); }
        @Override public void initChildView(View view) { calls.add("view"); }
        @Override public void initChildBack() { calls.add("back"); }
        @Override protected void initFinalizeFront() { calls.add("finalizeFront"); }
        @Override protected void initFinalize() { calls.add("finalize"); }
        @Override protected void initFinalizeBack() { calls.add("finalizeBack"); }
    }

    @Test
    public void theLayoutIsWalkedThenFinalizedInOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecordingFragment fragment = new RecordingFragment();
        // commitNow runs the lifecycle synchronously, so every hook has run before the assertion.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(List.of("front", "view", "back", "finalizeFront", "finalize", "finalizeBack"), fragment.calls);
    }

    @Test
    public void aButtonWithARunnableButNoTextGetsTheDefaultText() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // The only action given is the runnable, with no text for it. The positive button must
        // show the "ok" string and the negative one must be gone.
        AlertDialog dialog = FragmentBase.showDialog(activity, null, "message", true, null, null, () -> { }, null).show();
        assertEquals(GlobalResource.getString("ok"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void theDialogShowsWhetherOrNotTheCallerShowsItAndShowingAgainGivesTheSameOne() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AlertDialog.Builder builder = FragmentBase.showDialog(activity, "title", "message", true, null, null, () -> { }, null);
        // The dialog is expected to be showing already, though the test has not called show on the
        // builder.
        AlertDialog shown = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(true, shown.isShowing());
        // Showing the builder again returns that same dialog, not a second one.
        assertSame(shown, builder.show());
    }
}
