/*
 * Robolectric tests that open the editor through the shared fixture on a given number of pictures
 * and drive it by touch. They cover the play bar and its full-screen button, the order panel
 * (drag, confirm, undo and delete), the filter thumbnails, a tool left open when the editor
 * closes, and the subscription screen. ids() snapshots the clip identifiers in track order, so
 * orders before and after an edit can be compared as lists. Work done on other threads (seeking,
 * reordering, thumbnails) is waited for with Touch.await instead of being asserted at once.
 */
package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.commander.filter.FilterQuickItemLayout;
import com.privodex.videolab.edit.ui.order.EditOrderContentLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The editor's player control, order screen and tool results, by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorControlTest {

    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Builds a new list on each call, so a snapshot taken earlier stays unchanged after later
     * edits.
     */
    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (Clip clip : fixture.editor().getTrack().getClips()) {
            ids.add(clip.getIdentifier());
        }
        return ids;
    }

    @Test
    public void playControlSeeksThePlayerAndTheTimelineAndItsButtonEntersAndLeavesFullScreen() throws Exception {
        EditActivity activity = fixture.openOn(2);
        PlayLayout play = activity.findViewById(R.id.av_editor_play_layout);
        View bar = play.findViewById(R.id.av_play_seek_bar);
        assertTrue(bar.isShown());

        // The drag starts 2 px in at mid height and moves half the bar's width, which aims at the
        // middle of the movie.
        Touch.dragFrom(bar, 2, bar.getHeight() / 2f, bar.getWidth() / 2f, 0);
        // The player seeks on its own thread.
        double total = PlayerService.service().getTotalDurationSeconds();
        // The seek may land within half a second of the middle: for a 6 s track, any time from 2.5
        // s to 3.5 s passes.
        Touch.await("the player does not seek", () -> Math.abs(PlayerService.service().getTimeSeconds() - total / 2) <= 0.5);
        // The timeline's time must follow the player's within 0.1 s.
        assertEquals(PlayerService.service().getTimeSeconds(), fixture.editor().getTimelineLayout().getTime().getSeconds(), 0.1);

        View full = play.findViewById(R.id.av_full_screen_button);
        Touch.tap(full);
        assertTrue(play.isFullScreen());
        Touch.tap(full);
        assertFalse(play.isFullScreen());

        Touch.tap(full);
        assertTrue(play.isFullScreen());
        // The back key is sent as a down and an up event; it must leave full screen without
        // finishing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Touch.idle();
        assertFalse(play.isFullScreen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void orderDragMovesAClipConfirmWritesItUndoTakesItBackRemoveDropsIt() throws Exception {
        EditActivity activity = fixture.openOn(3);
        // A status bar over the window's top, as on a device: the editor starts below it.
        activity.findViewById(android.R.id.content).setPadding(0, 24, 0, 0);
        Touch.idle();
        List<Long> before = ids();
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Order");
        EditOrderContentLayout order = Touch.find(activity.getWindow().getDecorView(), EditOrderContentLayout.class, View::isShown);
        View first = order.getItemLayoutAt(0);
        // Dragging the first item 2.2 item widths to the right moves it to the end: clips a, b, c
        // become b, c, a.
        Touch.drag(first, first.getWidth() * 2.2f, 0);
        // Confirm sits in the panel's bottom right corner.
        Touch.tapAt(order, order.getWidth() - 10, order.getHeight() - 10);
        waitUntilOrderCloses(activity);
        assertEquals(List.of(before.get(1), before.get(2), before.get(0)), ids());

        Touch.tap(activity.findViewById(R.id.av_undo_button));
        // Undo restores the track's order at once; the timeline's order is only awaited.
        assertEquals(before, ids());
        // The timeline takes the undone order when the player has it.
        Touch.await("the timeline keeps the order",
                () -> fixture.editor().getTimelineLayout().getTimelineMainLayout().getClipLayouts().get(0).getClip().getIdentifier() == before.get(0));

        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Order");
        order = Touch.find(activity.getWindow().getDecorView(), EditOrderContentLayout.class, View::isShown);
        // Item 2 is the last of the three clips; deleting it asks for confirmation in an
        // AlertDialog.
        Touch.tap(order.getItemLayoutAt(2));
        Touch.tap(order.mDeleteButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Touch.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Touch.tapAt(order, order.getWidth() - 10, order.getHeight() - 10);
        waitUntilOrderCloses(activity);
        // Only the first two of the original identifiers remain, in their old order.
        assertEquals(before.subList(0, 2), ids());
    }

    /** The player takes the new order on its own thread; the order screen closes after it. */
    private static void waitUntilOrderCloses(EditActivity activity) throws InterruptedException {
        // The predicate accepts any view, so a panel that is only hidden still counts as open.
        Touch.await("the order screen stays", () -> Touch.find(activity.getWindow().getDecorView(), EditOrderContentLayout.class, v -> true) == null);
    }

    @Test
    public void filterItemsShowThumbnailsOfTheClip() throws Exception {
        EditActivity activity = fixture.openOn(1);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Filter");
        // The filter panel is taken as the editor's first child fragment.
        View content = fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
        // The thumbnails are filtered on a thread of their own.
        Touch.await("no filter thumbnail", () -> Touch.find(content, FilterQuickItemLayout.class, item -> !((FilterPresetItem) item.getItem()).isPremium()
                && !((FilterPresetItem) item.getItem()).getName().equalsIgnoreCase("original")
                && (hasBitmap(item.findViewById(R.id.av_filter_thumbnail_primary_view))
                    || hasBitmap(item.findViewById(R.id.av_filter_thumbnail_secondary_view)))) != null);
    }

    @Test
    public void aToolLeftOpenWhenTheEditorGoesHearsNothingOfTheNextEditor() throws Exception {
        EditActivity activity = fixture.openOn(2);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Text");
        // The editor closes while the Text tool is still open.
        fixture.close();
        // Its timeline's rows went with it, so the next tool's rows start at the top.
        assertEquals(0, SubTrackManager.manager().getTrackCount());

        // The next editor loads, plays and seeks; the closed tool must not hear of it.
        activity = fixture.openOn(2);
        // There is no assertion after this: the test passes if playing and dragging the timeline
        // 100 px left throw nothing.
        Touch.tap(activity.findViewById(R.id.av_play_button));
        Touch.drag(fixture.editor().getTimelineLayout(), -100, 0);
    }

    @Test
    public void theSubscriptionClosesOnItsBackButtonAndOnTheDeviceBack() throws Exception {
        EditActivity activity = fixture.openOn(1);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Shop");
        SubscriptionLayout subscription = Touch.find(activity.getWindow().getDecorView(), SubscriptionLayout.class, View::isShown);
        // The back button must remove the subscription layout, not just hide it.
        Touch.tap(subscription.findViewById(R.id.subscription_back_button));
        assertNull(Touch.find(activity.getWindow().getDecorView(), SubscriptionLayout.class, v -> true));

        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Shop");
        // The device's back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Touch.idle();
        assertNull(Touch.find(activity.getWindow().getDecorView(), SubscriptionLayout.class, v -> true));
        // The back key goes to the subscription only; the editor stays open.
        assertFalse(activity.isFinishing());
    }

    /**
     * A null drawable gives false, since instanceof is false for null.
     */
    private static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }
}
