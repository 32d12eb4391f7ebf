/*
 * Drives the editor's own menus and dialogs through simulated touches and checks the project track
 * after each step. Each test opens a fresh EditorFixture on one to three pictures, taps a clip or
 * a menu, then reads the clip list, the started intent or the editor's child fragments. tearDown
 * closes the fixture, so no editor, selection or picked files carry over into the next test.
 */
package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privodex.av.multitrack.Clip;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.setting.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The editor's own menus and dialogs, by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorShellTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own fixture and folder.
     */
    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    private List<Clip> clips() {
        // Read live from the editor's track on each call, so the count reflects the latest edit.
        return fixture.editor().getTrack().getClips();
    }

    private static AlertDialog dialog() {
        // Takes the most recently shown dialog; the isShowing check fails on one already closed by
        // an earlier step.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void deleteAsksCancelKeepsTheClipOkDeletesItAndUndoBringsItBack() throws Exception {
        // Two pictures: the count goes 2, then 1 after the confirmed delete, then 2 again after
        // the undo.
        EditActivity activity = fixture.openOn(2);

        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Delete");
        // The negative button cancels, so the count stays at 2.
        Touch.tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(2, clips().size());
        // The tapped button is not left highlighted once the finger is up.
        View delete = activity.findViewById(R.id.av_editor_menu_detail_image_layout).findViewWithTag("Delete");
        assertEquals(Color.WHITE, Touch.find(delete, TextView.class, view -> true).getCurrentTextColor());

        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Delete");
        // The positive button confirms, so 2 becomes 1.
        Touch.tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, clips().size());

        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Delete");
        // This third delete is left through the menu's cancel button, so the undo that follows
        // takes back the confirmed delete, bringing 1 back to 2.
        Touch.tap(activity.findViewById(R.id.av_menu_cancel_button));
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertEquals(2, clips().size());
    }

    @Test
    public void splitInThePictureMenuCutsThePictureUnderThePlayhead() throws Exception {
        EditActivity activity = fixture.openOn(1);
        // Move the playhead into the picture: the timeline scrolls under a finger.
        Touch.drag(fixture.editor().getTimelineLayout(), -100, 0);

        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Split");

        // Two pieces whose durations still add up to the picture's 3.0 seconds: the split cuts the
        // clip and adds no time.
        assertEquals(2, clips().size());
        assertEquals(3.0, fixture.editor().getTrack().getTotalDurationSeconds(), 0.01);
    }

    @Test
    public void settingAndShopBesideTheMainMenuOpenTheSettingsAndTheSubscription() throws Exception {
        EditActivity activity = fixture.openOn(1);

        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Setting");
        // Setting leaves the editor, so the application's next started intent names
        // SettingActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Shop");
        // Shop stays in the editor's window, so a shown SubscriptionLayout is searched for from
        // the decor view.
        SubscriptionLayout subscription = Touch.find(activity.getWindow().getDecorView(), SubscriptionLayout.class, View::isShown);
        assertNotNull(subscription);
    }

    @Test
    public void applyToAllActsOnATapInsideTheButtonAndNotOnAReleaseOutsideIt() throws Exception {
        // Three pictures: clip 0 is edited, and clip 2 shows whether apply-to-all reached the
        // others.
        EditActivity activity = fixture.openOn(3);
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Duration");
        // The tool opens as the editor's first child fragment.
        View content = fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
        // A 60 px drag moves clip 0's duration away from its starting 3.0 s.
        Touch.drag(content.findViewById(R.id.av_duration_seek_bar), 60, 0);
        View applyAll = content.findViewById(R.id.av_apply_all_button);
        // Presses at the button's centre and releases 200 px below it, outside its bounds.
        Touch.dragFrom(applyAll, applyAll.getWidth() / 2f, applyAll.getHeight() / 2f, 0, 200);
        Touch.tap(content.findViewById(R.id.av_apply_button));
        // Clip 0 changed by more than 0.1 s while clip 2 stayed at 3.0, so the release outside did
        // not turn on apply-to-all.
        assertTrue(Math.abs(clips().get(0).getDurationPassRanged().getSeconds() - 3.0) > 0.1);
        assertEquals(3.0, clips().get(2).getDurationPassRanged().getSeconds(), 0.01);

        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Duration");
        content = fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
        // There is no drag this time: a real tap on apply-all copies clip 0's already changed
        // duration to the other clips.
        Touch.tap(content.findViewById(R.id.av_apply_all_button));
        Touch.tap(content.findViewById(R.id.av_apply_button));
        assertEquals(clips().get(0).getDurationPassRanged().getSeconds(), clips().get(2).getDurationPassRanged().getSeconds(), 0.01);
    }

    @Test
    public void applyRightAfterASingleTapOnTheDurationBarClosesTheTool() throws Exception {
        EditActivity activity = fixture.openOn(1);
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Duration");
        View content = fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
        View bar = content.findViewById(R.id.av_duration_seek_bar);
        // The first tap moves the thumb under the finger; the second, there again, is a tap.
        quickTap(bar);
        Touch.idle();
        Thread.sleep(400);
        quickTap(bar);
        // Apply before the bar reports that tap, 300 ms later.
        Touch.tap(content.findViewById(R.id.av_apply_button));
        // With no child fragment left, the tool has closed even though the bar's tap report was
        // still pending.
        assertTrue(fixture.editor().getChildFragmentManager().getFragments().isEmpty());
    }

    /** A tap at the view's centre, with no looper run after it. */
    private static void quickTap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the events are stamped t and t + 50 ms; both
            // land at the view's centre in window coordinates.
            MotionEvent event = MotionEvent.obtain(t, t + 50 * action, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            // Sent to the root view, so the event goes through normal hit-testing down to the
            // target.
            view.getRootView().dispatchTouchEvent(event);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
    }
}
