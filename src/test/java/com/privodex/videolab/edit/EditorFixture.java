/*
 * Sets up and tears down an editor the way the app reaches it. pick() and pickVideo() write media
 * into a per-fixture temp folder and add each file to the picker service's shared selection.
 * open() then starts Home and EditActivity on top of it, and waits for the editor fragment to
 * finish loading. Tests reach the running screen through controller and editor(), and drive it
 * with the static tap helpers, which swipe a scrolling menu row before tapping. close() must run
 * after each test to clear the shared selection, reset the guide flag and delete the folder.
 */
package com.privodex.videolab.edit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.view.View;

import com.privodex.GlobalControl;
import com.privodex.app.AppActivityLayout;
import com.privodex.av.asset.Asset;
import com.privodex.support.picker.PickerService;
import com.privodex.support.store.StoreService;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The editor as Home opens it when the picker returns: pictures written to a folder and picked,
 * then EditActivity started over Home with the extras Home passes on. Close it after each test.
 */
public class EditorFixture {

    /**
     * nanoTime gives each fixture its own folder, so the pictures of one test never share a path
     * with another's; close() empties and deletes it.
     */
    public final File dir = new File(System.getProperty("java.io.tmpdir"), "edit-test-" + System.nanoTime());
    /**
     * Null until open() builds the editor, and null again after close(); editor() and the tests
     * reach the activity through it.
     */
    public ActivityController<EditActivity> controller;

    /** As in a new process: no touch block left by an earlier test's screen that closed mid-animation. */
    public EditorFixture() {
        for (int i = 0; i < 10; i++) {
            AppActivityLayout.endIgnoringTouch();
        }
    }

    /** Writes a small PNG and adds it to the picker's selection. */
    public File pick(String name, int color) throws Exception {
        // mkdirs does nothing once the folder exists, so every pick after the first reuses it.
        dir.mkdirs();
        File file = new File(dir, name);
        // A 64×36 picture; the canvas test reads 64:36 back as the project's ratio.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The item carries only the path and the type; nothing here opens the editor, which is
        // open()'s job.
        PickerService.service().selectedItemList.add(new PickerService.Item(file.getPath(), Asset.Type.IMAGE));
        return file;
    }

    /** A four-second video with sound: the file exists, and the extractor the app reads it with knows its tracks. */
    public void pickVideo() throws Exception {
        dir.mkdirs();
        File file = new File(dir, "v.mp4");
        // An empty file: the media data comes from the shadow extractor tracks registered below
        // for this path.
        new FileOutputStream(file).close();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 36);
        // KEY_DURATION is in microseconds, so 4,000,000 is four seconds.
        video.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Both tracks are registered on the same data source, so an extractor set to this path
        // sees a video track and an audio track; the empty byte arrays give them no sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[0]);
        PickerService.service().selectedItemList.add(new PickerService.Item(file.getPath(), Asset.Type.VIDEO));
    }

    /** Picks that many pictures, red and blue in turn, and opens the editor on them. */
    public EditActivity openOn(int pictures) throws Exception {
        // With pictures = 3 this writes p0 red, p1 blue and p2 red; with zero it picks nothing and
        // opens the editor on an empty selection.
        for (int i = 0; i < pictures; i++) {
            pick("p" + i + ".png", i % 2 == 0 ? Color.RED : Color.BLUE);
        }
        return open();
    }

    /** Taps the clip on the editor's timeline, then waits out the double-tap timeout. */
    public void tapClip(int index) {
        // The index follows the timeline's clip layouts, so it throws when the editor has fewer
        // clips.
        ClipLayout clip = editor().getTimelineLayout().getTimelineMainLayout().getClipLayouts().get(index);
        // Taps 40 px in from the clip's left edge, or at its centre when the clip is under 80 px
        // wide: a 300 px clip is tapped at x 40, a 60 px one at x 30.
        Touch.tapAt(clip, Math.min(clip.getWidth() / 2f, 40), clip.getHeight() / 2f);
        // So the next tap on the clip is a tap of its own.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Taps the menu's button, first swiping the menu row to bring it on screen. */
    public static void tapMenu(EditActivity activity, int menuId, String tag) {
        // The button is found by tag inside the menu, and the row to swipe is that menu's own
        // scroll view.
        View menu = activity.findViewById(menuId);
        tapInRow(menu.findViewWithTag(tag), menu.findViewById(R.id.av_menu_scroll_view));
    }

    /** Taps a button in a scrolling row, first swiping the row to bring it on screen. */
    public static void tapInRow(View button, View row) {
        int[] at = new int[2];
        int[] rowAt = new int[2];
        button.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        // Swipes only when the button sticks out past either edge of the row; a button already
        // fully inside is tapped as it is.
        if (at[0] < rowAt[0] || at[0] + button.getWidth() > rowAt[0] + row.getWidth()) {
            // Drags by the gap between the row's centre and the button's centre. With the row at x
            // 0 and 400 wide, and a 100-wide button at x 500, the drag is 200 − 550 = −350, to the
            // left.
            Touch.drag(row, rowAt[0] + row.getWidth() / 2f - (at[0] + button.getWidth() / 2f), 0);
        }
        Touch.tap(button);
    }

    /** Opens the editor on the picked files over Home, as Home does when the picker returns. */
    public EditActivity open() throws InterruptedException {
        return open(new Intent().putExtra("key", "picker"));
    }

    /** Opens the editor over Home with the extras Home passes on, and waits until it has loaded. */
    public EditActivity open(Intent extras) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Read and write permissions are granted before either activity starts.
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        // Set before Home is built, like the guide flag below, so both are in place when it is
        // created.
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
        // A user who has seen every guide: no tutorial covers what a test taps.
        GuideManager.registerGuidePass(true);
        // Home is started first so that EditActivity sits on top of it; its extras ask for a start
        // with no intro and no event.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("startApplication", true)
                .putExtra("startApplicationWithIntro", false)
                .putExtra("startApplicationWithEvent", false)).setup();
        Touch.idle();

        // putExtras copies the caller's extras onto an intent aimed at EditActivity, so a test can
        // add an init-action alongside the key.
        controller = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class).putExtras(extras)).setup();
        // The picked files are read on a background thread; wait until the loading dialog is gone.
        Touch.await("editor did not load", () -> editor() != null && !editor().isFirstEnter());
        return controller.get();
    }

    public Editor editor() {
        // Returns null until the fragment tagged "editor" has been added, which the wait in open()
        // allows for; throws when controller is null.
        return (Editor) controller.get().getSupportFragmentManager().findFragmentByTag("editor");
    }

    /** Destroys the editor and removes the pictures. */
    public void close() {
        // Undoes the guide pass set in open(), so the next test does not inherit it.
        GuideManager.registerGuidePass(false);
        if (controller != null) {
            // Runs the rest of the lifecycle in order, pause, stop, then destroy; setting
            // controller to null makes a second close() skip this step.
            controller.pause().stop().destroy();
            controller = null;
        }
        // The selection lives in the picker service, not in the fixture, so it is emptied here for
        // the next test.
        PickerService.service().selectedItemList.clear();
        // listFiles returns null when the folder was never made, as when nothing was picked.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // delete removes only an empty folder, which is why the files are deleted first.
        dir.delete();
    }
}
