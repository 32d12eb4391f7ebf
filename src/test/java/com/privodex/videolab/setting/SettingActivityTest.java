/*
 * Opens SettingActivity the way a user does: HomeActivity is built with launcher extras, its
 * setting button is tapped through Touch, and the start request that queues is used to build the
 * settings activity. The setup then waits until the late-built rows have their listeners. The
 * tests read the group titles, flip the notifications toggle against StoreService, open each sub
 * page and check the asset URL its web view loaded, and tap link rows to check the intents they
 * start. Rows are found by name with row and scrolled fully into view with reach before they are
 * tapped.
 */
package com.privodex.videolab.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.support.store.StoreService;
import com.privodex.ui.ScrollView;
import com.privodex.util.AssetUtil;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.setting.ui.SettingContentLayout;
import com.privodex.videolab.setting.ui.SettingContentToggleLayout;
import com.privodex.videolab.setting.ui.SettingTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Settings, opened from home's setting button by touch: its groups show, a toggle stores its value,
 * the sub pages load their bundled pages and the link rows open what their data names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

    /**
     * The Robolectric application; its shadow holds both the granted permissions and the queue of
     * started activities that the tests read.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private SettingActivity setting;
    private View page;

    @Before
    public void openFromHome() throws Exception {
        // The premium banner's photos pan in a loop that never ends; frames then only come as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForNotification());
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
        Intent launch = new Intent(app, HomeActivity.class).putExtra("startApplication", true).putExtra("startApplicationWithIntro", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Touch.tap(home.findViewById(R.id.settingButton));

        // getNextStartedActivity pops the intent home's tap queued, so settings is built with
        // exactly the component and extras home chose.
        setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page = setting.getWindow().getDecorView();
        // The groups after the third are built on a background thread, which then hands every row its listener.
        for (int i = 0; i < 500 && (row("version") == null || row("version").mEventListener == null); i++) {
            // Each round moves the main looper 16 ms, about one frame, then sleeps 10 ms of real
            // time for the background thread; 500 rounds cap the wait near 8 s of looper time and
            // 5 s of real time, after which the tests run on and fail on the missing row.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void groupsShowAndTheNotificationsToggleIsStored() {
        List<String> titles = new ArrayList<>();
        for (View title : find(page, R.id.setting_group_title_text)) {
            if (title.isShown()) titles.add(((TextView) title).getText().toString());
        }
        // Only shown titles were collected, in layout order, and the whole list must match in that
        // order.
        assertEquals(List.of("General", "Support", "Follow us", "Music", "More apps", "About", "Version"), titles);

        SettingContentToggleLayout notifications = (SettingContentToggleLayout) row("notifications");
        String key = StoreService.Key.NOTIFICATION.toKey();
        // The stored value is read before the tap rather than assumed, so the check holds
        // whichever way the toggle starts.
        boolean before = StoreService.service().getBoolean(key);
        reach(notifications);
        Touch.tap(notifications.findViewById(R.id.setting_toggle_switch));
        assertEquals(!before, StoreService.service().getBoolean(key));
        // Both the store and the switch's own state must have flipped.
        assertEquals(!before, notifications.getSwitchValue());
    }

    @Test
    public void subPageRowsLoadTheirBundledPagesAndTheLicencePageIsGivenTheLicenceText() throws Exception {
        // Each entry holds the row name, the sub page's expected title and the page file its web
        // view must load.
        String[][] pages = {{"notice", "NOTICE", "update-index.html"}, {"faq", "FAQ", "faq-index.html"},
                {"license", "OPEN SOURCE LICENSES", "license-index.html"}};
        // After the loop this holds the last loaded URL, the license page's, because that entry
        // comes last.
        String url = null;
        for (String[] sub : pages) {
            reach(row(sub[0]));
            Touch.tap(row(sub[0]));
            View subPage = setting.findViewById(R.id.setting_sub_fragment_layout);
            assertEquals(sub[1], ((TextView) subPage.findViewById(R.id.setting_title_text_view)).getText().toString());
            url = shadowOf((WebView) subPage.findViewById(R.id.setting_frame_sub_web_view)).getLastLoadedUrl();
            Uri uri = Uri.parse(url);
            // Only the path is compared, so the URL may carry a query string.
            assertEquals("/android_asset/html/index/" + sub[2], uri.getPath());
            // Opening the asset checks that the page file is among the bundled assets.
            AssetUtil.open("html/index/" + sub[2]).close();

            // Goes back to the main list so the next row can be reached; the first
            // SettingTitleLayout under the sub page supplies the back button.
            Touch.tap(Touch.find(subPage, SettingTitleLayout.class, v -> true).findViewById(R.id.setting_title_back_button));
        }
        // The license text travels Base64-encoded after "?string="; everything after that marker
        // is taken, so no further parameters may follow it.
        String given = url.substring(url.indexOf("?string=") + "?string=".length());
        assertEquals(asset("LICENSE"), new String(Base64.decode(given, Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertTrue(asset("LICENSE").contains("ExoPlayer"));
    }

    @Test
    public void linkRowsOpenTheAppAndTheAccountTheirDataNames() {
        reach(row("rookie_cam"));
        Touch.tap(row("rookie_cam"));
        assertEquals(GlobalFeature.PackageMode.ROOKIE_CAM.asUri(), shadowOf(app).getNextStartedActivity().getData());

        reach(row("instagram_center_button"));
        Touch.tap(row("instagram_center_button"));
        Intent instagram = shadowOf(app).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/privodex.videolab", instagram.getDataString());
        // The account link must name the app's package explicitly, while the tag row below is
        // checked only by its data string.
        assertEquals("com.instagram.android", instagram.getPackage());

        reach(row("instagram_tag_button"));
        Touch.tap(row("instagram_tag_button"));
        assertEquals("https://www.instagram.com/explore/tags/videolab", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private SettingContentLayout row(String name) {
        // Returns the first SettingContentLayout with the given name; the setup loop relies on a
        // miss coming back as null.
        return Touch.find(page, SettingContentLayout.class, row -> row.getName().equals(name));
    }

    /** Drags the list as a finger does until the row shows whole below the title bar. */
    private void reach(View row) {
        // Only the shown ScrollView is used, since hidden pages may hold scroll views of their
        // own.
        ScrollView list = Touch.find(page, ScrollView.class, View::isShown);
        Rect bounds = new Rect();
        list.getGlobalVisibleRect(bounds);
        // The title bar covers the top of the list, so its height is taken off the usable area.
        bounds.top += setting.getResources().getDimensionPixelSize(R.dimen.setting_title_height);
        for (int i = 0; i < 40; i++) {
            int[] at = new int[2];
            row.getLocationInWindow(at);
            if (at[1] >= bounds.top && at[1] + row.getHeight() <= bounds.bottom) return;
            // A row above the area needs a downward drag and one below an upward drag, each a
            // third of the area's height; a 1800 px area moves 600 px per drag, and forty drags at
            // most are tried.
            float dy = at[1] < bounds.top ? bounds.height() / 3f : -bounds.height() / 3f;
            Touch.dragFrom(list, list.getWidth() / 2f, list.getHeight() / 2f, 0, dy);
        }
        throw new AssertionError("row not reached");
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = AssetUtil.open(path)) {
            // Reads the whole asset as UTF-8; try-with-resources closes the stream even when
            // reading throws.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Every view with the id. */
    private static List<View> find(View view, int id) {
        // Depth-first with parents before children, so matches come back in layout order; hidden
        // views are included and the caller filters them.
        List<View> found = new ArrayList<>();
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }
}
