/*
 * Drives the transition tool by touch and checks each clip's transition after apply, undo and the
 * editor's delete buttons. openTransitionsOn opens the editor on a number of pictures and taps
 * Transitions. tapCategoryThenItem picks an item by category and name, and transitionButton finds
 * a clip's transition button on the timeline. Each clip but the last holds a transition, as the
 * assertions on the last clip show. Only the download test starts a content server; tearDown stops
 * it and clears the host property.
 */
package com.privodex.videolab.edit.commander.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.media.MediaFormat;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelratec.GlobalInteraction;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.Clip;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.support.web.stub.LocalContentServer;
import com.privodex.ui.SeekBar;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.EditActivity;
import com.privodex.videolab.edit.EditorFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** The transition tool by touch: set, replace, duration, apply to all, a masking item, the timeline's buttons, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionCommanderTest {

    private final EditorFixture fixture = new EditorFixture();
    private EditActivity activity;

    /**
     * Null except in the download test, so tearDown stops the server only when one was started.
     */
    private LocalContentServer server;

    @After
    public void tearDown() {
        fixture.close();
        if (server != null) {
            server.stop();
            System.clearProperty(WebFeature.HOST_PROPERTY);
        }
    }

    /** Commands, previews (which start a moment later) and preparing run on their own threads: waits for them, as a user does. */
    static void settle() throws InterruptedException {
        // Every call waits at least 200 ms, because a preview starts a moment after a pick. The
        // wait then continues while playback runs or touches are ignored, up to five seconds in
        // all.
        long start = System.currentTimeMillis();
        do {
            Thread.sleep(30);
            Touch.idle();
        } while ((System.currentTimeMillis() < start + 200 || PlayerService.service().stateIsPlaying() || GlobalInteraction.isIgnoringTouchEvents())
                && System.currentTimeMillis() < start + 5_000);
    }

    private View tool() {
        // The tool is taken as the editor's first child fragment, and its view is looked up again
        // on each call.
        return fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
    }

    private void tapCategoryThenItem(String category, String name) throws InterruptedException {
        // The category name is compared ignoring case, so "basic" matches however the layout
        // stores it.
        Touch.tap(Touch.find(tool(), QuickCategoryNameLayout.class, layout -> layout.isShown() && category.equalsIgnoreCase(layout.getCategoryName())));
        settle();
        Touch.tap(Touch.find(tool(), TransitionQuickItemLayout.class,
                layout -> layout.isShown() && layout.getItem() != null && name.equals(((TransitionPresetItem) layout.getItem()).getName())));
        settle();
    }

    /** The timeline's transition button after clip index. */
    private static View transitionButton(View in, int index) {
        MainLayout main = Touch.find(in, TimelineLayout.class, View::isShown).getTimelineMainLayout();
        // Buttons are keyed by clip identifier, and index counts clip layouts in timeline order.
        return main.getTransitionButtons().get(main.getClipLayouts().get(index).getClip().getIdentifier());
    }

    private List<Clip> clips() {
        return fixture.editor().getTrack().getClips();
    }

    private void openTransitionsOn(int pictures) throws Exception {
        activity = fixture.openOn(pictures);
        Touch.tap(activity.findViewById(R.id.av_editor_menu_layout).findViewWithTag("Transitions"));
        settle();
    }

    @Test
    public void setReplaceTimeApplyToAllAndAMaskingItemOnTheTransitionItsButtonPicks() throws Exception {
        openTransitionsOn(3);

        tapCategoryThenItem("basic", "Fade");
        // A second pick in the same open tool replaces Fade on the selected transition.
        tapCategoryThenItem("basic", "Slide Left");
        SeekBar duration = activity.findViewById(R.id.av_transition_seekbar_primary);
        Touch.drag(duration, duration.getWidth() / 4f, 0);
        settle();
        // Apply to all copies Slide Left and the dragged duration to every clip but the last. The
        // timeline button for clip 1 then gives that one transition the mask item Circle.
        Touch.tap(activity.findViewById(R.id.av_apply_all_button));
        settle();
        Touch.tap(transitionButton(tool(), 1));
        settle();
        tapCategoryThenItem("mask", "Circle");
        Touch.tap(activity.findViewById(R.id.av_apply_button));
        settle();

        assertEquals("Slide Left", clips().get(0).getTransition().getName());
        assertNotEquals(0.8, clips().get(0).getTransition().getDuration().getSeconds(), 0.01);
        assertEquals("Circle", clips().get(1).getTransition().getName());
        // The last clip has no transition, even after apply to all.
        assertFalse(clips().get(2).hasTransition());

        // A single undo removes everything the tool applied, including clip 0's Slide Left.
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertFalse(clips().get(0).hasTransition());
    }

    @Test
    public void aDownloadableTransitionComesThroughTheContentHostsStandIn() throws Exception {
        server = new LocalContentServer(new File("stubs/content"), 0);
        System.setProperty(WebFeature.HOST_PROPERTY, server.hostPath());
        // The host's media stand-in reads no file: it is told what the downloaded video holds.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 16, 16);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        // The format is registered under the cache path the download writes, so reading that file
        // yields this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(WebCacheString.filePath("transition_flash", "transition_flash.mp4")), format, new byte[0]);
        openTransitionsOn(2);

        tapCategoryThenItem("complex", "Flash");
        // This polls for up to ten seconds until the cache file exists. One more settle after the
        // loop lets the item finish preparing before apply.
        long end = System.currentTimeMillis() + 10_000;
        while (!WebCache.existCachePath("transition_flash", "transition_flash.mp4") && System.currentTimeMillis() < end) {
            settle();
        }
        settle();
        Touch.tap(activity.findViewById(R.id.av_apply_button));
        settle();

        assertEquals("Flash", clips().get(0).getTransition().getName());
    }

    @Test
    public void theEditorsTransitionButtonsDeleteOneTransitionThenAllAfterTheDialog() throws Exception {
        openTransitionsOn(3);
        tapCategoryThenItem("basic", "Fade");
        Touch.tap(activity.findViewById(R.id.av_apply_all_button));
        settle();
        Touch.tap(activity.findViewById(R.id.av_apply_button));
        settle();
        View editor = fixture.editor().getView();

        // The buttons are found on the editor's own timeline, outside the transition tool.
        Touch.tap(transitionButton(editor, 0));
        settle();
        Touch.tap(activity.findViewById(R.id.av_transiotn_quick_menu_delete));
        settle();
        assertFalse(clips().get(0).hasTransition());
        // Delete removes only the tapped transition, and clip 1 keeps Fade.
        assertEquals("Fade", clips().get(1).getTransition().getName());

        Touch.tap(transitionButton(editor, 1));
        settle();
        Touch.tap(activity.findViewById(R.id.av_transiotn_quick_menu_deleteall));
        settle();
        // The dialog's positive button confirms delete all.
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(clips().get(1).hasTransition());
    }
}
