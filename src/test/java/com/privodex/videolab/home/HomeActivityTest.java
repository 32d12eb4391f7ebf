/*
 * Builds HomeActivity under Robolectric as the launcher would open it, then clicks its three menu
 * buttons and checks which activity each click asked to start. Every click's start request is
 * popped from the application shadow's queue through nextStarted, so each assertion must come
 * right after its own click.
 */
package com.privodex.videolab.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privodex.GlobalControl;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.picker.PickerActivity;
import com.privodex.videolab.setting.SettingActivity;
import com.privodex.videolab.studio.StudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Home, opened with the extras the launcher passes, and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeActivityTest {

    @Test
    public void menuStartsStudioSettingsAndANewVideo() {
        // Permissions and the FIRST_APPEAR_KEY value are put in place before the activity is
        // built, so its creation already sees them.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForNotification());
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);

        Intent launch = new Intent(app, HomeActivity.class)
                .putExtra("startApplication", true)
                .putExtra("startApplicationWithIntro", false)
                .putExtra("startApplicationWithEvent", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Advances the main looper three seconds so work posted or delayed during start-up runs
        // before any button is clicked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        home.findViewById(R.id.studioButton).performClick();
        assertEquals(StudioActivity.class.getName(), nextStarted(app));

        home.findViewById(R.id.settingButton).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(app));

        home.findViewById(R.id.newVideoButton).performClick();
        assertEquals(PickerActivity.class.getName(), nextStarted(app));
    }

    private static String nextStarted(android.app.Application app) {
        // Pops the oldest queued start request; if a click started nothing, getNextStartedActivity
        // returns null and the chain throws a NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
