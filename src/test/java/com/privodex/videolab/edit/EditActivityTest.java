package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.privodex.GlobalControl;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.support.picker.PickerService;
import com.privodex.support.store.StoreService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.duration.DurationCommander;
import com.privodex.videolab.edit.commander.filter.FilterCommander;
import com.privodex.videolab.edit.commander.filter.FilterQuickItemLayout;
import com.privodex.videolab.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The editor, opened over Home on picked images (or on a stored project): a tool edit with undo,
 * a filter, and the export that stores the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditActivityTest {

    private final File dir = new File(System.getProperty("java.io.tmpdir"), "edit-test-" + System.nanoTime());
    private ActivityController<EditActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PickerService.service().selectedItemList.clear();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** Writes a small PNG and adds it to the picker's selection. */
    private void pick(String name, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PickerService.service().selectedItemList.add(new PickerService.Item(file.getPath(), Asset.Type.IMAGE));
    }

    /** Opens the editor on the picked files over Home, as Home does when the picker returns. */
    private EditActivity openEditor() throws InterruptedException {
        return openEditor(new Intent().putExtra("key", "picker"));
    }

    /** Opens the editor over Home with the extras Home passes on. */
    private EditActivity openEditor(Intent extras) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("startApplication", true)
                .putExtra("startApplicationWithIntro", false)
                .putExtra("startApplicationWithEvent", false)).setup();
        idle();

        controller = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class).putExtras(extras)).setup();
        // The picked files are read on a background thread; wait until the loading dialog is gone.
        long end = System.currentTimeMillis() + 10_000;
        while (editorOf(controller.get()) == null || editorOf(controller.get()).isFirstEnter()) {
            assertTrue("editor did not load", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        return controller.get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private static Editor editorOf(EditActivity activity) {
        return (Editor) activity.getSupportFragmentManager().findFragmentByTag("editor");
    }

    @Test
    public void pickedImagesOpenAsANewProjectThePlayerShows() throws Exception {
        pick("a.png", Color.RED);
        pick("b.png", Color.BLUE);
        EditActivity activity = openEditor();

        MultiTrack track = editorOf(activity).getTrack();
        assertEquals(2, track.getClips().size());
        assertTrue(PlayerService.service().statePlayerIsNotNull());
        assertEquals(track.getTotalDurationSeconds(), PlayerService.service().getTotalDurationSeconds(), 0.01);
        assertTrue(track.getTotalDurationSeconds() > 0);
    }

    @Test
    public void durationToolChangesTheTappedClipAndUndoTakesItBack() throws Exception {
        pick("a.png", Color.RED);
        pick("b.png", Color.BLUE);
        EditActivity activity = openEditor();
        Editor editor = editorOf(activity);
        double before = editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds();

        // Tap the first clip, then Duration in the image menu.
        TimelineLayout timeline = editor.getTimelineLayout();
        ClipLayout first = timeline.getTimelineMainLayout().getClipLayouts().get(0);
        editor.onTimelineClipLayoutSelected(timeline, first, first.getClip());
        activity.findViewById(R.id.av_editor_menu_detail_image_layout).findViewWithTag("Duration").performClick();
        idle();
        DurationCommander commander = (DurationCommander) editor.getChildFragmentManager().getFragments().get(0);

        // Drag the duration bar to 5 s and apply.
        SeekBar bar = commander.getView().findViewById(R.id.av_duration_seek_bar);
        bar.onStartTrackingTouch(bar);
        bar.setValue(5f);
        bar.onProgressChanged(bar, bar.getProgress(), true);
        bar.onStopTrackingTouch(bar);
        idle();
        commander.getView().findViewById(R.id.av_apply_button).performClick();
        idle();
        assertEquals(5.0, editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds(), 0.01);

        activity.findViewById(R.id.av_menu_cancel_button).performClick();
        idle();
        activity.findViewById(R.id.av_undo_button).performClick();
        idle();
        assertEquals(before, editor.getTrack().getFirstClip().getDurationPassRanged().getSeconds(), 0.01);
    }

    @Test
    public void filterToolPutsTheTappedFilterOnTheClip() throws Exception {
        pick("a.png", Color.RED);
        EditActivity activity = openEditor();
        Editor editor = editorOf(activity);

        activity.findViewById(R.id.av_editor_menu_layout).findViewWithTag("Filter").performClick();
        idle();
        FilterCommander commander = (FilterCommander) editor.getChildFragmentManager().getFragments().get(0);
        // The first filter past the original that needs no subscription.
        FilterQuickItemLayout item = find(commander.getView(), FilterQuickItemLayout.class, layout -> {
            FilterPresetItem preset = (FilterPresetItem) layout.getItem();
            return !preset.isPremium() && !preset.getName().equalsIgnoreCase("original");
        });
        item.performClick();
        idle();
        commander.getView().findViewById(R.id.av_apply_button).performClick();
        idle();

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

        activity.findViewById(R.id.av_save_button).performClick();
        idle();
        activity.findViewById(R.id.uikit2_save_popup_medium_button).performClick();
        // The encoder runs on its own threads; the save home shows the saved file when it is done.
        long end = System.currentTimeMillis() + 20_000;
        VideoView saved;
        while ((saved = find(activity.getWindow().getDecorView(), VideoView.class, v -> true)) == null) {
            assertTrue("no save home", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        File movie = new File(shadowOf(saved).getVideoPath());

        assertTrue(movie.getName().endsWith(".mp4"));
        assertTrue(movie.exists());

        // The stored project opens again from the studio.
        controller.pause().stop().destroy();
        EditActivity reopened = openEditor(new Intent().putExtra("key", "studio").putExtra("track", identifier));
        assertEquals(identifier, editorOf(reopened).getTrack().getIdentifier());
        assertEquals(1, editorOf(reopened).getTrack().getClips().size());
    }

    /** The first view of the type in the tree that passes the test. */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
