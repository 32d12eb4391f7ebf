/*
 * Checks that repeated showHideProgressLayout calls on a DownloadProgressLayout settle properly
 * while a hide is still fading. A layout hidden twice ends up detached once, and a layout shown
 * again before its fade ends stays attached, visible and opaque.
 */
package com.privodex.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressLayoutTest {

    @Test
    public void aLaterCallReplacesAHideThatIsStillFading() {
        // Registers the application before inflating, and gives the layouts an activity-backed
        // parent.
        GlobalContext.register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        DownloadProgressLayout twiceHidden = add(parent), shownAgain = add(parent);
        // Runs the main looper for 1 s so that work from attaching the layouts finishes before the
        // calls under test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Hidden twice: it is detached once, without a second detach finding no parent.
        twiceHidden.showHideProgressLayout(false, true);
        twiceHidden.showHideProgressLayout(false, true);
        // Hidden, then shown before the fade ends: it stays.
        shownAgain.showHideProgressLayout(false, true);
        shownAgain.showHideProgressLayout(true, true);
        // One second on the main looper lets both fades run to their ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only shownAgain remains, which means twiceHidden was removed. It is fully visible with
        // alpha 1.
        assertEquals(1, parent.getChildCount());
        assertSame(shownAgain, parent.getChildAt(0));
        assertEquals(View.VISIBLE, shownAgain.getVisibility());
        assertEquals(1f, shownAgain.getAlpha(), 0f);
    }

    private static DownloadProgressLayout add(FrameLayout parent) {
        // Inflated without attaching, so that addView attaches it exactly once.
        DownloadProgressLayout layout = (DownloadProgressLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_download_progress_layout, parent, false);
        parent.addView(layout);
        return layout;
    }
}
