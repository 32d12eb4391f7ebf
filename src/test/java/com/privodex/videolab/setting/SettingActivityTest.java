package com.privodex.videolab.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GlobalControl;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.setting.ui.SettingContentToggleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Settings, opened from home's setting button: its groups show, and a toggle stores its value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

    @Test
    public void groupsShowAndTheNotificationsToggleIsStored() throws Exception {
        // The premium banner's photos pan in a loop that never ends; frames then only come as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForNotification());
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
        Intent launch = new Intent(app, HomeActivity.class).putExtra("startApplication", true).putExtra("startApplicationWithIntro", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        home.findViewById(R.id.settingButton).performClick();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View page = setting.getWindow().getDecorView();
        // The groups after the third are built on a background thread, which then hands every row its listener.
        SettingContentToggleLayout notifications = null;
        for (int i = 0; i < 500 && (notifications == null || notifications.mEventListener == null); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            for (View row : find(page, View.NO_ID)) {
                if (row instanceof SettingContentToggleLayout && ((SettingContentToggleLayout) row).getName().equals("notifications")) {
                    notifications = (SettingContentToggleLayout) row;
                }
            }
        }
        List<String> titles = new ArrayList<>();
        for (View title : find(page, R.id.setting_group_title_text)) {
            if (title.isShown()) titles.add(((TextView) title).getText().toString());
        }
        assertEquals(List.of("General", "Support", "Version"), titles);

        String key = StoreService.Key.NOTIFICATION.toKey();
        boolean before = StoreService.service().getBoolean(key);
        notifications.findViewById(R.id.setting_toggle_switch).performClick();
        assertEquals(!before, StoreService.service().getBoolean(key));
        assertEquals(!before, notifications.getSwitchValue());
    }

    /** Every view with the id (NO_ID: every view). */
    private static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        if (id == View.NO_ID || view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }
}
