/*
 * Robolectric tests that pick images through the shared fixture, open the editor and drive it by
 * touch, then read the Editor fragment to check the track, the player service and the timeline.
 * The first test checks a fresh project. The second checks a duration edit with undo and redo. The
 * third applies a filter, and the fourth exports a movie and reopens the stored project. The
 * player and the encoder work on other threads, so the waits poll: each loop idles, sleeps 20 ms
 * and fails once its deadline passes.
 */
package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.VideoView;

import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.commander.filter.FilterCommander;
import com.privodex.videolab.edit.commander.filter.FilterQuickItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The editor, opened over Home on picked images (or on a stored project): a tool edit with undo,
 * a filter, and the export that stores the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditActivityTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a fixture with no picks.
     */
    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        // Runs after each test, also after a failed assertion.
        fixture.close();
    }

    private void pick(String name, int color) throws Exception {
        fixture.pick(name, color);
    }

    private EditActivity openEditor() throws InterruptedException {
        return fixture.open();
    }

    /**
     * Extras go to the fixture's open, as when the studio reopens a stored project by its track
     * identifier.
     */
    private EditActivity openEditor(Intent extras) throws InterruptedException {
        return fixture.open(extras);
    }

    private static void idle() {
        Touch.idle();
    }

    /**
     * Returns null if no fragment has the tag "editor", and the cast throws if another fragment
     * type holds it.
     */
    private static Editor editorOf(EditActivity activity) {
        return (Editor) activity.getSupportFragmentManager().findFragmentByTag("editor");
    }

    @Test
    public void pickedImagesOpenAsANewProjectThePlayerShows() throws Exception {
        pick("a.png", Color.RED);
        pick("b.png", Color.BLUE);
        // Each picked image is expected to become one clip, so two picks give two clips.
        EditActivity activity = openEditor();

        MultiTrack track = editorOf(activity).getTrack();
        assertEquals(2, track.getClips().size());
        assertTrue(PlayerService.service().statePlayerIsNotNull());
        assertEquals(track.getTotalDurationSeconds(), PlayerService.service().getTotalDurationSeconds(), 0.01);
        // Guards against both totals being zero, which would pass the equality above.
        assertTrue(track.getTotalDurationSeconds() > 0);
    }

    /** The clips lie end to end and the player and the timeline run as long as the track. */
    private static void assertLaidOut(Editor editor) throws InterruptedException {
        MultiTrack track = editor.getTrack();
        // Each clip must start where the ranged durations before it end: clips of 3 s and 2 s
        // start at 0 and 3, and the total is 5.
        double end = 0;
        for (int i = 0; i < track.getClips().size(); i++) {
            assertEquals(end, track.getClip(i).getStart().getSeconds(), 0.01);
            end += track.getClip(i).getDurationPassRanged().getSeconds();
        }
        assertEquals(end, track.getTotalDurationSeconds(), 0.01);
        // The player takes the track on its own thread; the timeline follows when it is done.
        long until = System.currentTimeMillis() + 10_000;
        while (Math.abs(PlayerService.service().getTotalDurationSeconds() - end) > 0.01
                || Math.abs(editor.getTimelineLayout().getRuler().getTotalSecond() - end) > 0.01) {
            // The message fails the test after 10 seconds; until then the loop idles and sleeps so
            // the other thread can finish.
            assertTrue("the player or the timeline keeps the old length", System.currentTimeMillis() < until);
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void durationToolChangesTheTappedClipMovesTheLaterOnesAndUndoTakesItBack() throws Exception {
        pick("a.png", Color.RED);
        pick("b.png", Color.BLUE);
        EditActivity activity = openEditor();
        Editor editor = editorOf(activity);
        double before = editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds();

        // Tap the first clip, then Duration in the image menu; drag its bar and apply.
        ClipLayout first = editor.getTimelineLayout().getTimelineMainLayout().getClipLayouts().get(0);
        // The x position is capped at 40 px: a clip 200 px wide is tapped 40 px from its left
        // edge, not at its middle.
        Touch.tapAt(first, Math.min(first.getWidth() / 2f, 40), first.getHeight() / 2f);
        Touch.tap(activity.findViewById(R.id.av_editor_menu_detail_image_layout).findViewWithTag("Duration"));
        // The open tool's panel is taken as the editor's first child fragment.
        View content = editor.getChildFragmentManager().getFragments().get(0).getView();
        // Drags the duration bar 60 px to the right.
        Touch.drag(content.findViewById(R.id.av_duration_seek_bar), 60, 0);
        Touch.tap(content.findViewById(R.id.av_apply_button));
        double after = editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds();
        // The change must exceed 0.1 s, so undo and redo give values that can be told apart.
        assertTrue(Math.abs(after - before) > 0.1);
        assertLaidOut(editor);

        // The menu is closed before undo; the applied duration stays in the track.
        Touch.tap(activity.findViewById(R.id.av_menu_cancel_button));
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        // After undo and after redo, assertLaidOut also checks that the later clip moved with the
        // first clip's length.
        assertEquals(before, editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds(), 0.01);
        assertLaidOut(editor);

        Touch.tap(activity.findViewById(R.id.av_redo_button));
        assertEquals(after, editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds(), 0.01);
        assertLaidOut(editor);
    }

    @Test
    public void filterToolPutsTheTappedFilterOnTheClip() throws Exception {
        pick("a.png", Color.RED);
        EditActivity activity = openEditor();
        Editor editor = editorOf(activity);

        Touch.tap(activity.findViewById(R.id.av_editor_menu_layout).findViewWithTag("Filter"));
        // The cast expects the filter tool to be the editor's only or first child fragment.
        FilterCommander commander = (FilterCommander) editor.getChildFragmentManager().getFragments().get(0);
        // The first filter past the original that needs no subscription.
        FilterQuickItemLayout item = Touch.find(commander.getView(), FilterQuickItemLayout.class, layout -> {
            FilterPresetItem preset = (FilterPresetItem) layout.getItem();
            // The name "original" is skipped in any letter case.
            return !preset.isPremium() && !preset.getName().equalsIgnoreCase("original");
        });
        Touch.tap(item);
        Touch.tap(commander.getView().findViewById(R.id.av_apply_button));

        // The applied filter is looked up as a "FilterCommand" layer on the clip's input side; its
        // tag holds the preset's name.
        Layer layer = editor.getTrack().getFirstClip().getLayerContains("FilterCommand", Layer.Location.INPUT);
        assertEquals(((FilterPresetItem) item.getItem()).getName(), layer.getTag());
    }

    @Test
    public void saveExportsAnMp4AndStoresTheProject() throws Exception {
        pick("a.png", Color.RED);
        EditActivity activity = openEditor();
        long identifier = editorOf(activity).getTrack().getIdentifier();
        // The device has room for the movie.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100_000, 50_000, 50_000);

        Touch.tap(activity.findViewById(R.id.av_save_button));
        // Saving goes through the popup's medium option.
        Touch.tap(activity.findViewById(R.id.uikit2_save_popup_medium_button));
        // The encoder runs on its own threads; the save home shows the saved file when it is done.
        long end = System.currentTimeMillis() + 20_000;
        VideoView saved;
        // The first VideoView under the window is taken as the save home's.
        while ((saved = Touch.find(activity.getWindow().getDecorView(), VideoView.class, v -> true)) == null) {
            assertTrue("no save home", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        // Robolectric's shadow keeps the path the VideoView was given.
        File movie = new File(shadowOf(saved).getVideoPath());

        assertTrue(movie.getName().endsWith(".mp4"));
        assertTrue(movie.exists());

        // The stored project opens again from the studio.
        fixture.controller.pause().stop().destroy();
        fixture.controller = null;
        // The identifier read before saving is passed as "track", with "key" set to "studio".
        EditActivity reopened = openEditor(new Intent().putExtra("key", "studio").putExtra("track", identifier));
        assertEquals(identifier, editorOf(reopened).getTrack().getIdentifier());
        assertEquals(1, editorOf(reopened).getTrack().getClips().size());
    }
}
