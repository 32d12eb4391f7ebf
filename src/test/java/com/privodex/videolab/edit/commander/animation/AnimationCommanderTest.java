/*
 * Drives the editor's animation tool through simulated touches under Robolectric on three picked
 * images, and checks each clip's animation value after each apply or undo. One test chains every
 * step: it picks a real preset on clip 0, shortens its duration and applies, copies it to all
 * clips, undoes, and finally removes it through the history bar's none item. Between touches,
 * settle waits for the tool's background commands and preview playback. The fixture is made fresh
 * for each test and closed in tearDown.
 */
package com.privodex.videolab.edit.commander.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import com.pelratec.GlobalInteraction;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.Clip;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.ui.SeekBar;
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

import java.util.List;

/** The animation tool by touch: a preset and its duration on a clip, apply to all, undo, the history bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationCommanderTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own fixture, which tearDown
     * closes.
     */
    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    /** The tool's commands run on its own thread and a pick plays its preview: waits for both, as a user does. */
    private static void settle() throws InterruptedException {
        // Capped at five seconds so that a preview which keeps playing cannot hang the test. The
        // do-while always sleeps and drains idle work at least once, even when nothing is playing.
        long end = System.currentTimeMillis() + 5_000;
        do {
            Thread.sleep(30);
            Touch.idle();
        } while ((PlayerService.service().stateIsPlaying() || GlobalInteraction.isIgnoringTouchEvents()) && System.currentTimeMillis() < end);
    }

    /**
     * Clip 0 is selected first because the Animation menu entry acts on the selected clip. This
     * helper is called again before each later step.
     */
    private void openAnimationOnTheFirstClip(EditActivity activity) {
        fixture.tapClip(0);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_detail_image_layout, "Animation");
    }

    @Test
    public void aPresetWithItsDurationOnAClipThenOnAllClipsUndoneByTheEditorsButtonAndTheHistorysNone() throws Exception {
        fixture.pick("a.png", Color.RED);
        fixture.pick("b.png", Color.BLUE);
        fixture.pick("c.png", Color.RED);
        EditActivity activity = fixture.open();
        List<Clip> clips = fixture.editor().getTrack().getClips();

        openAnimationOnTheFirstClip(activity);
        // The none item is skipped so that the picked preset is a real animation, whose name is
        // then expected on the clips.
        AnimationQuickItemLayout item = Touch.find(activity.getWindow().getDecorView(), AnimationQuickItemLayout.class,
                layout -> layout.isShown() && layout.getItem() != null && !layout.getItem().isNone());
        AnimationPresetItem preset = item.getItem();
        Touch.tap(item);
        settle();
        SeekBar duration = activity.findViewById(R.id.av_animation_seekbar_primary);
        // This is the slider's value before the drag. The assertion after the drag only requires
        // it to move by more than 0.01.
        float full = duration.getValue();
        Touch.drag(duration, duration.getWidth() / 4f, 0);
        settle();
        assertNotEquals(full, duration.getValue(), 0.01);
        // The expected seconds come from the slider value measured against clip 0's time range,
        // before applying. The same seconds are later expected on every clip after apply to all.
        double seconds = AnimationTimelineContentUtil.getContentDurationValue(duration.getValue(), clips.get(0).getTimeRangePassRanged()).getSeconds();
        Touch.tap(activity.findViewById(R.id.av_apply_button));
        settle();
        // The clip list is read again after each apply or undo instead of reusing the earlier
        // list.
        clips = fixture.editor().getTrack().getClips();
        assertEquals(preset.getName(), clips.get(0).getAnimationValue().getItem().getName());
        assertEquals(seconds, clips.get(0).getAnimationValue().getDuration().getSeconds(), 0.01);
        // Before apply to all, only the first clip carries the animation.
        assertFalse(clips.get(1).hasAnimation());

        openAnimationOnTheFirstClip(activity);
        Touch.tap(activity.findViewById(R.id.av_animation_apply_all_button));
        settle();
        Touch.tap(activity.findViewById(R.id.av_apply_button));
        settle();
        for (Clip clip : fixture.editor().getTrack().getClips()) {
            assertEquals(preset.getName(), clip.getAnimationValue().getItem().getName());
            assertEquals(seconds, clip.getAnimationValue().getDuration().getSeconds(), 0.01);
        }

        // One undo reverts only the apply to all. Clip 0 keeps its own animation while clip 2
        // loses the copy.
        Touch.tap(activity.findViewById(R.id.av_undo_button));
        settle();
        clips = fixture.editor().getTrack().getClips();
        assertEquals(preset.getName(), clips.get(0).getAnimationValue().getItem().getName());
        assertFalse(clips.get(2).hasAnimation());

        // The history bar: its none item takes the animation off again.
        openAnimationOnTheFirstClip(activity);
        // The history button opens the history layout, and the none item is searched for only
        // inside it.
        Touch.tap(activity.findViewById(R.id.av_animation_history_button));
        Touch.tap(Touch.find(activity.findViewById(R.id.av_animation_history_layout), AnimationQuickItemLayout.class,
                layout -> layout.isShown() && layout.getItem() != null && layout.getItem().isNone()));
        settle();
        Touch.tap(activity.findViewById(R.id.av_apply_button));
        settle();
        // Applying the none item leaves clip 0 with no animation at all.
        assertFalse(fixture.editor().getTrack().getClips().get(0).hasAnimation());
    }
}
