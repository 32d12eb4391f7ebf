/*
 * Exercises the studio's project list against StudioManager's saved projects. saveProject stores
 * an empty 16:9 track and returns the name StudioManager gave it, openFromHome reaches
 * StudioActivity through HomeActivity's studio button, and the assertions compare the RecyclerView
 * rows with StudioManager.getTrackDatas. The list shows the newest project first, so a second save
 * or a copy appears at row 0. menu and popUpView reach the edit menu and the rename popup, while
 * the swipe and banner tests use Touch gestures.
 */
package com.privodex.videolab.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalControl;
import com.privodex.GlobalPayment;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.studio.StudioTrackData;
import com.privodex.geometry.Ratio;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.studio.ui.StudioAdBannerLayout;
import com.privodex.videolab.studio.ui.StudioProjectContentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The studio, opened from home as a user opens it, lists a saved project and copies, renames and
 * deletes it through its own menu; a row swiped left deletes its project; the promotion in the ad
 * banner opens the subscription.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudioActivityTest {

    @Test
    public void savedProjectIsListedCopiedRenamedAndDeleted() {
        String name = saveProject();
        RecyclerView list = openFromHome().findViewById(R.id.studio_project_list_recycler_view);
        assertEquals(List.of(name), rowNames(list));

        menu(list, 0, R.id.studio_project_edit_menu_pop_up_duplicate_wrap_layout);
        // The copy takes the source name plus "-02", is listed above it, and the project count
        // rises to two.
        assertEquals(List.of(name + "-02", name), rowNames(list));
        assertEquals(2, StudioManager.getProjectCount());

        // Row 0 is now the copy, so the copy is renamed and the original keeps its name.
        menu(list, 0, R.id.studio_project_edit_menu_pop_up_rename_wrap_layout);
        // The rename box lives in its own popup window; that window's root is kept so the rename
        // control beside the box can be found.
        View rename = popUpView(R.id.studio_edit_rename_pop_up_edit_text).getRootView();
        ((EditText) rename.findViewById(R.id.studio_edit_rename_pop_up_edit_text)).setText("Trip");
        rename.findViewById(R.id.studio_edit_rename_pop_up_rename_wrap_layout).performClick();
        assertEquals(List.of("Trip", name), names(StudioManager.getTrackDatas()));

        // Row 1 is the original project; the dialog's positive button confirms its deletion,
        // leaving only "Trip".
        menu(list, 1, R.id.studio_project_edit_menu_pop_up_delete_wrap_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the deletion posted before the store and the rows are read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Trip"), names(StudioManager.getTrackDatas()));
        assertEquals(List.of("Trip"), rowNames(list));
    }

    @Test
    public void swipingARowLeftRevealsItsDeleteWhichRemovesTheProjectAfterTheConfirmation() {
        String kept = saveProject();
        String swiped = saveProject();
        RecyclerView list = openFromHome().findViewById(R.id.studio_project_list_recycler_view);
        ShadowLooper.idleMainLooper();
        // The later save is listed first.
        assertEquals(List.of(swiped, kept), rowNames(list));

        // A swipe that starts on the kept row's edit button opens that row too.
        StudioProjectContentLayout other = (StudioProjectContentLayout) list.getChildAt(1);
        // Drags 150 px to the left with no vertical movement.
        Touch.drag(other.findViewById(R.id.studio_project_content_edit_button_wrap_layout), -150, 0);
        assertTrue(other.isOpen());

        View row = list.getChildAt(0);
        Touch.drag(row.findViewById(R.id.studio_project_content_name_text_view), -150, 0);
        assertTrue(((StudioProjectContentLayout) row).isOpen());
        Touch.tap(row.findViewById(R.id.studio_project_content_delete_wrap_layout));
        // Unlike the first test, the confirmation is tapped through Touch instead of performClick.
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // The project must be gone from both the store and the list.
        assertEquals(List.of(kept), names(StudioManager.getTrackDatas()));
        assertEquals(List.of(kept), rowNames(list));
    }

    @Test
    public void thePromotionUnderTheAdBannerOpensTheSubscriptionAndPremiumStaysLocked() {
        StudioActivity studio = openFromHome();
        StudioAdBannerLayout banner = studio.findViewById(R.id.studio_ad_banner_wrap_view);
        assertTrue(banner.isShown());
        // The first shown ImageView inside the banner is taken as the promotion.
        ImageView promotion = Touch.find(banner, ImageView.class, View::isShown);

        Touch.tap(promotion);

        assertNotNull(Touch.find(studio.getWindow().getDecorView(), SubscriptionLayout.class, View::isShown));
        // Opening the subscription screen must not grant premium by itself.
        assertFalse(GlobalPayment.ownedPremium());
    }

    private static String saveProject() {
        // A new track gets a fresh id from StudioManager before saving; its name is read back from
        // the most recent project, so it is whatever StudioManager assigns.
        MultiTrack track = new MultiTrack(new Ratio(16, 9), 1080);
        track.setIdentifier(StudioManager.newProjectId());
        StudioManager.saveProject(track);
        return StudioManager.getRecentProjectData().getProjectName();
    }

    /** Home is where the studio is opened from (and where the guide manager is pushed). */
    private static StudioActivity openFromHome() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Same setup as the home test: permissions granted and the first-appear flag stored before
        // home is built.
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForNotification());
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
        Intent launch = new Intent(app, HomeActivity.class).putExtra("startApplication", true).putExtra("startApplicationWithIntro", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Touch.tap(home.findViewById(R.id.studioButton));
        // Built from the intent home's tap queued, so the studio receives home's extras.
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Touch.idle();
        return studio;
    }

    /** Opens the row's edit menu and taps the given entry. */
    private static void menu(RecyclerView list, int row, int entry) {
        // Runs pending work first so the rows exist before a child is indexed.
        ShadowLooper.idleMainLooper();
        list.getChildAt(row).findViewById(R.id.studio_project_content_edit_button_wrap_layout).performClick();
        // The edit menu entry is looked up from the activity window's root, unlike the rename
        // popup, which needs popUpView.
        list.getRootView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> rowNames(RecyclerView list) {
        // Idles first so pending adapter changes are laid out; only attached children are read, in
        // their on-screen order.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.studio_project_content_name_text_view)).getText().toString());
        }
        return names;
    }

    private static List<String> names(List<StudioTrackData> datas) {
        return datas.stream().map(StudioTrackData::getProjectName).collect(Collectors.toList());
    }

    /** The view with the id in the newest window that has one (a popup window is a window of its own). */
    private static View popUpView(int id) {
        // Walks the root names from last to first so the newest window with the id wins; null when
        // no window has it.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = windows.length - 1; i >= 0; i--) {
            View found = WindowManagerGlobal.getInstance().getRootView(windows[i]).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }
}
