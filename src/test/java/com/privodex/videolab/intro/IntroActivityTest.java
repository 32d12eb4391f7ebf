/*
 * Builds IntroActivity with Robolectric's media player told the intro clip lasts one second,
 * checks the pager's page count and first page text, then moves to the last page and taps the
 * start control. The permission request that tap raises is answered as granted by calling
 * onRequestPermissionsResult directly. Afterwards the intro flag must be stored as INTRO_HIDE,
 * HomeActivity must be started with startApplicationWithIntro set, and the intro must be
 * finishing. The pager and the circle view are taken from the IntroViewManager singleton, not
 * looked up in the activity's views.
 */
package com.privodex.videolab.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalPreferences;
import com.privodex.videolab.Application;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.intro.manager.IntroViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntroActivityTest {

    @Test
    public void pagesShowAndTheStartButtonOnTheLastPageLeavesForHomeMarkingTheIntroSkipped() {
        // Robolectric's MediaPlayer plays only sources it is told about: the intro video runs 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Runs the work posted during setup so the pager has its adapter and pages before they are
        // read.
        ShadowLooper.idleMainLooper();

        ViewPager pager = IntroViewManager.getManager().getViewPager();
        // Six pages are expected, so item 5 below is the last one.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(showsText(pager, "Make videos"));

        pager.setCurrentItem(5);
        // One second on the clock covers the one-second duration given to the media player before
        // the start control is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        IntroViewManager.getManager().getCircleView().performClick();

        // Answers with whatever permissions were actually requested, so the test need not know
        // which ones the intro asks for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        // A missing preference reads back as INTRO_SHOW and fails the check, so this proves a
        // value was written.
        assertEquals(IntroActivity.INTRO_HIDE, GlobalPreferences.getSharedPreferences(activity).getInt(IntroActivity.INTRO_PREFERENCE_KEY, IntroActivity.INTRO_SHOW));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("startApplicationWithIntro", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search for a shown TextView with exactly this text; isShown needs the view and
     * all its ancestors visible and attached, and views that are neither TextView nor ViewGroup
     * give false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares by characters, so styled text still matches.
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
