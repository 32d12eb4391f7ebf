/*
 * Tests the editor's clip tools through an EditorFixture and Touch. Each test opens the editor on
 * picked media, selects a clip, opens a tool from a menu row, changes it with taps and drags, and
 * applies it. It then checks the project's clips, and the result of undo and redo. While a tool is
 * open it edits a copy of the track held in a private field of CommanderBase, read by reflection,
 * and only an apply changes the editor's track. Trim and split wait until the static
 * ignoringTouchCount of AppActivityLayout reaches zero before touching.
 */
package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import com.privodex.app.AppActivityLayout;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.PlayTimeLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.geometry.Flip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.SeekBar;
import com.privodex.ui.quick.QuickCategoryScrollView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.trimmer.view.TrimCutTrimmerLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.commander.crop.CropLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The clip tools (trim, speed, volume, rotate, crop, format) opened from the editor and used by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipToolsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fixture, which tearDown
     * closes.
     */
    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    private List<Clip> clips() {
        // Read fresh on every call, so after an undo or redo the list shows the track's current
        // clips.
        return fixture.editor().getTrack().getClips();
    }

    /** Two quick taps at x on the bar's middle line, through the window, before the looper runs on. */
    private static void doubleTapAt(View bar, float x) throws InterruptedException {
        // The bar times taps by the wall clock: a pause first, so an earlier touch is no first tap.
        Thread.sleep(400);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Sends four events, DOWN, UP, DOWN, UP, stamped 0, 50, 100 and 150 ms after t at the
        // bar's vertical middle. The looper runs only after all four, so the bar receives them as
        // one double tap.
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    at[0] + x, at[1] + bar.getHeight() / 2f, 0);
            bar.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        Touch.idle();
    }

    /** The open tool's view. */
    private View tool() {
        return commander().getView();
    }

    /** The copy of the track the open tool edits. */
    private MultiTrack editingTrack() throws Exception {
        // Reflection on the private mEditingTrack field: renaming that field breaks these tests.
        Field field = CommanderBase.class.getDeclaredField("mEditingTrack");
        field.setAccessible(true);
        return (MultiTrack) field.get(commander());
    }

    private CommanderBase commander() {
        // Relies on the open tool being the first of the editor's child fragments.
        return (CommanderBase) fixture.editor().getChildFragmentManager().getFragments().get(0);
    }

    /** The editor on the four-second video, then a red picture. */
    private EditActivity openOnVideoAndPicture() throws Exception {
        // The project holds the four-second video first, then the red picture, so clip 0 is the
        // video and clip 1 the picture.
        fixture.pickVideo();
        fixture.pick("p0.png", Color.RED);
        return fixture.open();
    }

    @Test
    public void rotateTurnsFlipsAndResetsTheClipAndApplyIsUndoneAndRedone() throws Exception {
        EditActivity activity = fixture.openOn(2);
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Rotate");
        View tool = tool();
        // Turns right, flips vertically, resets, then turns left and flips horizontally. The reset
        // clears the first two, so only the left turn and the horizontal flip are kept, read back
        // as rotation 270 and Flip.HORIZONTAL.
        Touch.tap(tool.findViewById(R.id.av_rotate_right));
        Touch.tap(tool.findViewById(R.id.av_rotate_vertical));
        Touch.tap(tool.findViewById(R.id.av_rotate_reset));
        Touch.tap(tool.findViewById(R.id.av_rotate_left));
        Touch.tap(tool.findViewById(R.id.av_rotate_horizon));
        Touch.tap(tool.findViewById(R.id.av_apply_button));
        assertEquals(270, clips().get(0).getRotation(), 0.01);
        assertEquals(Flip.HORIZONTAL, clips().get(0).getFlip());

        // Undo removes both the rotation and the flip, and redo brings both back, so applying the
        // tool is a single undo step.
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertEquals(0, clips().get(0).getRotation(), 0.01);
        assertEquals(Flip.NONE, clips().get(0).getFlip());
        Touch.tap(activity.findViewById(R.id.av_redo_button));
        assertEquals(270, clips().get(0).getRotation(), 0.01);
        assertEquals(Flip.HORIZONTAL, clips().get(0).getFlip());
    }

    @Test
    public void cropPresetsShapeTheFrameADragMovesItAndApplySetsTheClipsCropWithUndoRedo() throws Exception {
        EditActivity activity = fixture.openOn(2);
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Crop");
        ViewGroup ratios = tool().findViewById(R.id.av_crop_scroll_layout);
        // Twelve ratio buttons. Child 11 and child 1 are used below.
        assertEquals(12, ratios.getChildCount());
        // Of the CropLayouts in the tool, only a shown one is taken.
        CropLayout frame = Touch.find(tool(), CropLayout.class, View::isShown);
        // The top-left corner, pulled a third inwards: the frame shrinks in free ratio.
        android.graphics.RectF corner = frame.getCropRect();
        int[] frameAt = new int[2];
        int[] imageAt = new int[2];
        frame.getLocationInWindow(frameAt);
        tool().findViewById(R.id.av_crop_edit_image_view).getLocationInWindow(imageAt);
        float width = frame.getOriginalRect().width();
        // The frame lies over the picture: its content area is where the image view is.
        View image = tool().findViewById(R.id.av_crop_edit_image_view);
        Field content = CropLayout.class.getDeclaredField("parentContentRect");
        content.setAccessible(true);
        // parentContentRect is private and read by reflection. Its offset must equal the image
        // view's window position minus the frame's (within 1 px), and its width the image view's
        // width. Otherwise the frame-relative drag points computed below would miss the crop
        // rect's corners.
        assertEquals(imageAt[0] - frameAt[0], ((android.graphics.RectF) content.get(frame)).left, 1);
        assertEquals(imageAt[1] - frameAt[1], ((android.graphics.RectF) content.get(frame)).top, 1);
        assertEquals(image.getWidth(), ((android.graphics.RectF) content.get(frame)).width(), 1);
        // The crop rect is in content coordinates, so the image's offset within the frame is added
        // to turn its corner into a frame-relative point. The drag goes a third of the rect's
        // width right and down.
        Touch.dragFrom(frame, imageAt[0] - frameAt[0] + corner.left, imageAt[1] - frameAt[1] + corner.top, corner.width() / 3, corner.width() / 3);
        assertTrue(frame.getOriginalRect().width() < width * 0.8f);
        EditorFixture.tapInRow(ratios.getChildAt(11), tool().findViewById(R.id.av_crop_scroll_view));
        // Child 11 gives a 64:36 ratio, about 1.78, within 0.05. Child 1 gives a square.
        assertEquals(64 / 36f, frame.getOriginalRect().width() / frame.getOriginalRect().height(), 0.05);
        EditorFixture.tapInRow(ratios.getChildAt(1), tool().findViewById(R.id.av_crop_scroll_view));
        assertEquals(1f, frame.getOriginalRect().width() / frame.getOriginalRect().height(), 0.01);
        // After a ratio, the bottom-right corner pulled inwards shrinks the frame instead of moving it.
        android.graphics.RectF square = frame.getCropRect();
        float side = frame.getOriginalRect().width();
        // The bottom-right corner is dragged up and left by a third of the square's side.
        Touch.dragFrom(frame, imageAt[0] - frameAt[0] + square.right, imageAt[1] - frameAt[1] + square.bottom, -square.width() / 3, -square.width() / 3);
        assertTrue(frame.getOriginalRect().width() < side * 0.8f);
        // A drag inside the frame moves it.
        float left = frame.getOriginalRect().left;
        // Touch.drag starts at the frame's centre, inside the crop area, so the frame moves left
        // rather than changing size.
        Touch.drag(frame, -20, 0);
        assertTrue(frame.getOriginalRect().left < left);
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        // The applied crop is clip 0's leading rect. It must be square, and its left must be the
        // frame's left truncated to an int.
        com.privodex.geometry.Rect crop = clips().get(0).getLeadingRect();
        assertEquals(crop.width(), crop.height());
        assertEquals((int) frame.getOriginalRect().left, crop.left());

        Touch.tap(activity.findViewById(R.id.av_undo_button));
        // After undo the crop width is back at 64, the value the test expects before cropping.
        // Redo restores the applied width.
        assertEquals(64, clips().get(0).getLeadingRect().width());
        Touch.tap(activity.findViewById(R.id.av_redo_button));
        assertEquals(crop.width(), clips().get(0).getLeadingRect().width());
    }

    /** The preview's ratio once it has followed the track (the task finishes on the player's thread). */
    private double previewRatio(double expected) throws InterruptedException {
        // Polls for up to 5 s of wall-clock time, sleeping 20 ms and idling each round, until the
        // preview's width divided by its height is within 0.05 of the expected ratio. The last
        // ratio is returned even on timeout, so the caller's assertion reports it.
        long end = System.currentTimeMillis() + 5_000;
        double ratio;
        while (Math.abs((ratio = commander().getPlayLayout().getRenderingLayoutSize().width
                / (double) commander().getPlayLayout().getRenderingLayoutSize().height) - expected) > 0.05
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Touch.idle();
        }
        return ratio;
    }

    @Test
    public void formatEachRatioSetsTheTracksRatioAndThePreviewFollowsAndUndoRestoresIt() throws Exception {
        EditActivity activity = fixture.openOn(2);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Format");
        ViewGroup buttons = tool().findViewById(R.id.av_format_scroll_layout);
        // Indexed like the buttons. Entry 0, 16:9, is the starting format, so the loop starts at
        // 1. Entry 4 is 1:1, used after the loop.
        int[][] ratios = {{16, 9}, {4, 5}, {9, 16}, {16, 9}, {1, 1}, {3, 4}, {4, 3}, {21, 9}};
        for (int i = 1; i < ratios.length; i++) {
            EditorFixture.tapInRow(buttons.getChildAt(i), tool().findViewById(R.id.av_format_scroll_view));
            MultiTrack track = editingTrack();
            // Each tap must set the editing copy's ratio fields and its size to the ratio, and the
            // preview must follow within 0.05.
            assertEquals(ratios[i][0] / (double) ratios[i][1], track.getRatio().horizontal / (double) track.getRatio().vertical, 0.01);
            assertEquals(ratios[i][0] / (double) ratios[i][1], track.getSize().width / track.getSize().height, 0.01);
            assertEquals(ratios[i][0] / (double) ratios[i][1], previewRatio(ratios[i][0] / (double) ratios[i][1]), 0.05);
        }
        // Button 4 (1:1), then apply, makes the editor's own track square. Undo brings back the
        // 16:9 track.
        EditorFixture.tapInRow(buttons.getChildAt(4), tool().findViewById(R.id.av_format_scroll_view));
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        assertEquals(1.0, fixture.editor().getTrack().getSize().width / fixture.editor().getTrack().getSize().height, 0.01);

        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertEquals(16 / 9.0, fixture.editor().getTrack().getSize().width / fixture.editor().getTrack().getSize().height, 0.01);
    }

    @Test
    public void volumeOpensAtTheTappedClipsVolumeMovesByFingerResetsOnDoubleTapAppliesToAllWithUndoRedo() throws Exception {
        EditActivity activity = openOnVideoAndPicture();
        // A project with music under its clips.
        MusicAddon music = new MusicAddon(new OptionMap());
        music.setTimeRange(new TimeRange(Time.zero(), new Time(4.0)));
        fixture.editor().getTrack().getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).addAddon(music, new Time(4.0));
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_video_layout, "Volume");
        SeekBar bar = tool().findViewById(R.id.av_volume_clip_seekbar);
        // The clip bar opens at the tapped clip's current volume.
        assertEquals(clips().get(0).getVolume(), bar.getValue(), 0.01);
        SeekBar musicBar = tool().findViewById(R.id.av_volume_music_seekbar);
        // A quarter-width drag left from the centre lowers the music bar. The copy's clip 0 takes
        // that value as its background volume.
        Touch.drag(musicBar, -musicBar.getWidth() / 4f, 0);
        assertTrue(musicBar.getValue() < 1);
        assertEquals(musicBar.getValue(), editingTrack().getClips().get(0).getBackgroundVolume(), 0.01);

        Touch.drag(bar, -bar.getWidth() / 4f, 0);
        assertTrue(bar.getValue() < 1);
        assertEquals(bar.getValue(), editingTrack().getClips().get(0).getVolume(), 0.01);
        // The earlier drag went from the centre a quarter of the width left, so the thumb is at
        // 1/2 − 1/4 = 1/4 of the width, where the double tap lands. It resets both the bar and the
        // copy to the default volume.
        doubleTapAt(bar, bar.getWidth() / 4f);
        assertEquals(Clip.defaultVolume(), bar.getValue(), 0.01);
        assertEquals(Clip.defaultVolume(), editingTrack().getClips().get(0).getVolume(), 0.01);

        Touch.drag(bar, -bar.getWidth() / 4f, 0);
        float volume = bar.getValue();
        // Apply-all first, then apply, so both clips take the volume, not only the tapped one.
        // Undo returns clip 0 to 1.
        Touch.tap(tool().findViewById(R.id.av_apply_all_button));
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        assertEquals(volume, clips().get(0).getVolume(), 0.01);
        assertEquals(volume, clips().get(1).getVolume(), 0.01);

        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertEquals(1, clips().get(0).getVolume(), 0.01);
        Touch.tap(activity.findViewById(R.id.av_redo_button));
        assertEquals(volume, clips().get(0).getVolume(), 0.01);
    }

    @Test
    public void speedBarMovesTheSpeedByFingerResetsOnDoubleTapAndTheOriginalPitchOptionToggles() throws Exception {
        fixture.pickVideo();
        EditActivity activity = fixture.open();
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_video_layout, "Speed");
        SeekBar bar = tool().findViewById(R.id.av_speed_seekbar);
        TextView speed = tool().findViewById(R.id.av_speed_seekbar_speed_text_view);
        // A quarter-width drag right from the centre leaves the thumb at three quarters of the
        // width. The label, with its x removed, must then read above 1.
        Touch.drag(bar, bar.getWidth() / 4f, 0);
        assertTrue(Float.parseFloat(speed.getText().toString().replace("x", "")) > 1);
        // A double tap on the thumb, where the drag left it.
        doubleTapAt(bar, bar.getWidth() * 3 / 4f);
        assertEquals("1.0x", speed.getText().toString());

        ImageView pitch = tool().findViewById(R.id.av_speed_original_pitch_radio_image_view);
        // Each tap toggles the pitch option. shadowOf reads which drawable resource the image was
        // made from: the checked drawable after one tap, the default one after two.
        Touch.tap(pitch);
        assertTrue(pitch.isSelected());
        assertEquals(R.drawable.speed_original_pitch_checked_drawable, shadowOf(pitch.getDrawable()).getCreatedFromResId());
        Touch.tap(pitch);
        assertEquals(R.drawable.speed_original_pitch_default_drawable, shadowOf(pitch.getDrawable()).getCreatedFromResId());
    }

    /** Opens Trim on the first clip, in the category (trim, cut, split) given by its index. */
    private TrimCutTrimmerLayout openTrim(EditActivity activity, int category) throws Exception {
        fixture.tapClip(0);
        if (fixture.editor().getTimelineLayout().getTimelineMainLayout().getSelectedClipLayout() == null) {
            // That tap unselected the clip still selected from before: one more selects it.
            fixture.tapClip(0);
        }
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_video_layout, "Trim");
        if (category > 0) {
            // The scroll view's first child holds the category buttons, and the index picks trim
            // (0), cut (1) or split (2).
            Touch.tap(((ViewGroup) Touch.find(tool(), QuickCategoryScrollView.class, v -> true).getChildAt(0)).getChildAt(category));
        }
        // The tool ignores touches until the player has taken its track, so the trimmer is fetched
        // only after waiting for that.
        awaitTouch();
        return Touch.find(tool(), TrimCutTrimmerLayout.class, View::isShown);
    }

    /** Trim ignores touches until the player has taken its track; waits for that. */
    private static void awaitTouch() throws Exception {
        // ignoringTouchCount is static, hence get(null). An IllegalAccessException is rethrown as
        // an AssertionError because the supplier lambda cannot throw checked exceptions.
        Field count = AppActivityLayout.class.getDeclaredField("ignoringTouchCount");
        count.setAccessible(true);
        Touch.await("touch still ignored", () -> {
            try {
                return (int) count.get(null) == 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void trimKeepsARangeCutRemovesOneSplitDividesAtThePlayheadAndResetAndUndoRedoWork() throws Exception {
        EditActivity activity = openOnVideoAndPicture();

        TrimCutTrimmerLayout trimmer = openTrim(activity, 0);
        // The left edge handle, pulled right.
        Touch.dragFrom(trimmer, trimmer.getStartPoint() - trimmer.getHandleWidth() / 2f, trimmer.getHeight() / 2f, 60, 0);
        awaitTouch();
        double start = trimmer.getTimeRange().getStart().getSeconds();
        assertTrue(start > 0.3);
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        // Trimming keeps both clips. Clip 0 now starts at the trim start and lasts 4 − start
        // seconds; undo brings back the full 4 s and redo the trimmed length.
        assertEquals(2, clips().size());
        assertEquals(start, clips().get(0).getPassStart().getSeconds(), 0.01);
        assertEquals(4 - start, clips().get(0).getDurationPassRanged().getSeconds(), 0.01);
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertEquals(4, clips().get(0).getDurationPassRanged().getSeconds(), 0.01);
        Touch.tap(activity.findViewById(R.id.av_redo_button));
        assertEquals(4 - start, clips().get(0).getDurationPassRanged().getSeconds(), 0.01);

        // Reset brings back the whole clip.
        trimmer = openTrim(activity, 0);
        Touch.tap(tool().findViewById(R.id.av_reset_button));
        // Reset asks for confirmation in a dialog, and its positive button confirms.
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(4, trimmer.getTimeRange().getDuration().getSeconds(), 0.01);
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        assertEquals(4, clips().get(0).getDurationPassRanged().getSeconds(), 0.01);

        trimmer = openTrim(activity, 1);
        // Cut removes the marked range. Clip 0 keeps the part before the range, and the new next
        // clip starts at the range's end, giving three clips.
        assertEquals(TrimCutTrimmerLayout.Type.CUT, trimmer.getType());
        TimeRange cut = trimmer.getTimeRange();
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        assertEquals(3, clips().size());
        assertEquals(cut.getStart().getSeconds(), clips().get(0).getDurationPassRanged().getSeconds(), 0.01);
        assertEquals(cut.getEnd().getSeconds(), clips().get(1).getPassStart().getSeconds(), 0.01);
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        assertEquals(2, clips().size());

        // Split at the playhead, moved by a drag of the timeline's strip under the clip.
        trimmer = openTrim(activity, 2);
        TimelineLayout timeline = Touch.find(tool(), TimelineLayout.class, View::isShown);
        // The drag starts 4 px above the timeline's bottom, in the strip under the clip, and moves
        // 60 px left. The split time is then expected past 2 s.
        Touch.dragFrom(timeline, timeline.getWidth() / 2f, timeline.getHeight() - 4, -60, 0);
        awaitTouch();
        Touch.tap(tool().findViewById(R.id.av_split_button));
        assertEquals(1, trimmer.getSplitTimeList().size());
        double at = ((Time) trimmer.getSplitTimeList().get(0)).getSeconds();
        assertTrue(at > 2);
        Touch.tap(tool().findViewById(R.id.av_apply_button));
        assertEquals(3, clips().size());
        // A split at `at` divides the four-second clip into `at` and 4 − `at`.
        assertEquals(at, clips().get(0).getDurationPassRanged().getSeconds(), 0.01);
        assertEquals(4 - at, clips().get(1).getDurationPassRanged().getSeconds(), 0.01);
    }

    @Test
    public void trimsHandlesSitOnTheClipsEndsInTheWindowAndSplitReachesTheClipsEndWhereThePlayheadStands() throws Exception {
        EditActivity activity = openOnVideoAndPicture();

        TrimCutTrimmerLayout trimmer = openTrim(activity, 0);
        TimelineLayout timeline = Touch.find(tool(), TimelineLayout.class, View::isShown);
        ClipLayout clip = timeline.getTimelineMainLayout().getClipLayouts().get(0);
        // The trimmer's handles must line up, within 1 px, with the clip layout's inner handle
        // edges. Both sides are converted to parent coordinates with getLeft.
        assertEquals(clip.getLeft() + clip.getHandleWidth(), trimmer.getLeft() + trimmer.getStartPoint(), 1);
        assertEquals(clip.getRight() - clip.getHandleWidth(), trimmer.getLeft() + trimmer.getEndPoint(), 1);
        assertTrue(trimmer.getEndPoint() + trimmer.getHandleWidth() <= timeline.getWidth());
        // The right handle, pulled left, moves the range's end.
        Touch.dragFrom(trimmer, trimmer.getEndPoint() + trimmer.getHandleWidth() / 2f, trimmer.getHeight() / 2f, -40, 0);
        awaitTouch();
        assertEquals(0, trimmer.getTimeRange().getStart().getSeconds(), 0.01);
        assertTrue(trimmer.getTimeRange().getEnd().getSeconds() < 3.9);

        // Split opens with the timeline at the player's time; a swipe reaches the clip's end,
        // where a split is refused, and one just before it lands at the playhead.
        Touch.tap(((ViewGroup) Touch.find(tool(), QuickCategoryScrollView.class, v -> true).getChildAt(0)).getChildAt(2));
        // Opening split must set the timeline to the player's current time, within 0.02 s.
        awaitTouch();
        assertEquals(PlayerService.service().getTime().getSeconds(), timeline.getTime().getSeconds(), 0.02);
        // A 300 px drag left carries the timeline to the clip's 4 s end. The player's time, the
        // seek bar (at its full value, 1) and the time label all show 4 s.
        Touch.dragFrom(timeline, timeline.getWidth() / 2f, timeline.getHeight() - 4, -300, 0);
        assertEquals(4, timeline.getTime().getSeconds(), 0.01);
        // The player, its seek bar and its time follow the swipe.
        assertEquals(4, PlayerService.service().getTimeSeconds(), 0.01);
        assertEquals(1, ((SeekBar) tool().findViewById(R.id.av_play_seek_bar)).getValue(), 0.01);
        assertEquals(Time.valueOf(4.0).toTimeString(Time.TimeStringType.TIME_FORMAT),
                ((TextView) Touch.find(tool(), PlayTimeLayout.class, v -> true).getChildAt(0)).getText().toString());
        // A split at the clip's end is refused. No split time is stored and a dialog shows, which
        // is dismissed before going on.
        Touch.tap(tool().findViewById(R.id.av_split_button));
        assertTrue(trimmer.getSplitTimeList().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A 50 px drag back to the right moves the playhead to just before the end, past 3.5 s,
        // and the split lands at that time.
        Touch.dragFrom(timeline, timeline.getWidth() / 2f, timeline.getHeight() - 4, 50, 0);
        double playhead = timeline.getTime().getSeconds();
        Touch.tap(tool().findViewById(R.id.av_split_button));
        assertEquals(1, trimmer.getSplitTimeList().size());
        assertTrue(playhead > 3.5);
        assertEquals(playhead, ((Time) trimmer.getSplitTimeList().get(0)).getSeconds(), 0.01);
    }
}
