/*
 * Drives the Music tool by touch on a 360×640 dp screen, then checks the editor's audio addons and
 * clips after apply. openMusic opens the editor on three pictures, opens Music from the menu, and
 * stores the decor view and the tool fragment's view. Every other helper searches those two roots,
 * so openMusic must run first. Views are located by predicate through Touch.find, and
 * shownTrimmers counts the music items visible on the timeline. settle waits a fixed time rather
 * than polling. One test serves songs from a local content server, which it reaches through a
 * system property that it clears again in a finally block.
 */
package com.privodex.videolab.edit.commander.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.support.web.WebFeature;
import com.privodex.support.web.stub.LocalContentServer;
import com.privodex.ui.music.detail.music.DetailTopLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicDetailLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.EditActivity;
import com.privodex.videolab.edit.EditorFixture;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailContentLayout;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailLayout;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailTopLayout;
import com.privodex.videolab.edit.commander.music.detail.track.MusicDetailTrackLayout;
import com.privodex.videolab.edit.commander.music.list.MusicContentListLayout;
import com.privodex.videolab.edit.commander.music.list.MusicContentTagButton;
import com.privodex.videolab.edit.commander.music.list.MusicLicenseLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The Music tool by touch, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class MusicCommanderTest {

    private final EditorFixture fixture = new EditorFixture();
    /**
     * The whole window's view, used for panels opened outside the tool, such as the licence page
     * and the music detail.
     */
    private View root;
    /**
     * The Music tool's own view. The timeline trimmers and the COPY, DELETE and EDIT buttons are
     * searched here.
     */
    private View tool;

    @After
    public void tearDown() {
        fixture.close();
    }

    /** The editor on three pictures with the Music tool open from its menu. */
    private void openMusic() throws Exception {
        EditActivity activity = fixture.openOn(3);
        EditorFixture.tapMenu(activity, R.id.av_editor_menu_layout, "Music");
        root = activity.getWindow().getDecorView();
        // This relies on the Music tool being the first child fragment of the editor.
        tool = fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
    }

    /** Taps MUSIC and gives the list once its rows are in. */
    private MusicContentListLayout openList() throws Exception {
        // The MUSIC button is found by its view tag, not by its text.
        Touch.tap(tool.findViewWithTag("MUSIC"));
        settle();
        return Touch.find(root, MusicContentListLayout.class, View::isShown);
    }

    /** Lets the animations, the preview player and the downloads run on. */
    private static void settle() throws InterruptedException {
        // This is a fixed 40 rounds of idle work and 20 ms sleeps, about 800 ms, with no early
        // exit. Callers that must wait for a download loop over it.
        for (int i = 0; i < 40; i++) {
            Touch.idle();
            Thread.sleep(20);
        }
    }

    /**
     * The title must match exactly. When no shown row has that title, Touch.find returns null,
     * which is how the tests check that a tag filtered a song out.
     */
    private static MusicDetailTopLayout row(View list, String title) {
        return Touch.find(list, MusicDetailTopLayout.class, row -> row.isShown()
                && title.contentEquals(((TextView) row.findViewById(R.id.music_detail_music_top_title_text_view)).getText()));
    }

    /**
     * A tag button matches when any TextView inside it shows exactly the given title.
     */
    private static MusicContentTagButton tag(View list, String title) {
        return Touch.find(list, MusicContentTagButton.class, tag -> tag.isShown()
                && Touch.find(tag, TextView.class, text -> title.contentEquals(text.getText())) != null);
    }

    /** Taps the tool's first clip, which opens the clips' volume panel. */
    private View openFirstClipsVolume() throws InterruptedException {
        // The clip is tapped at x = min(width/2, 40). A 300 px clip is tapped at 40, and a 60 px
        // clip at its middle, 30, which keeps the tap inside short clips.
        ClipLayout clip = Touch.find(tool, TimelineLayout.class, View::isShown).getTimelineMainLayout().getClipLayouts().get(0);
        Touch.tapAt(clip, Math.min(clip.getWidth() / 2f, 40), clip.getHeight() / 2f);
        settle();
        return Touch.find(tool, MusicDetailTrackLayout.class, View::isShown);
    }

    private int shownTrimmers() {
        // A one-element array, so the lambda can increment the count.
        int[] count = {0};
        // The predicate counts each shown trimmer, and ++count[0] < 0 is false for every count
        // reached. The search therefore never stops early and visits every shown trimmer.
        Touch.find(tool, TrimmerMusicLayout.class, trimmer -> trimmer.isShown() && ++count[0] < 0);
        return count[0];
    }

    @Test
    public void musicIsAddedAtThePlayheadTrimmedEditedCopiedDeletedAllAndUndone() throws Exception {
        openMusic();
        MusicContentListLayout list = openList();
        // A row whose Y is below its own height is the topmost row of the list, which is expected
        // to be Calm Morning.
        MusicDetailTopLayout first = Touch.find(list, MusicDetailTopLayout.class, row -> row.isShown() && row.getY() < row.getHeight());
        Touch.tap(first);
        settle();
        assertEquals("Calm Morning", list.getSelectedPresetItem().getName());
        assertEquals(DetailTopLayout.State.PLAY, first.getState());

        MusicDetailContentLayout content = list.getSelectedContentLayout();
        // The detail's right handle dragged in shortens the part of the song that plays.
        TrimmerMusicDetailLayout range = content.getMusicTrimmerLayout();
        double song = range.getTimeRange().getDuration().getSeconds();
        // The drag starts at the centre of the detail trimmer's right handle and moves 60 px left.
        Touch.dragFrom(range, range.getEndPoint() + range.getHandleWidth() / 2f, range.getHeight() / 2f, -60, 0);
        assertTrue(range.getTimeRange().getDuration().getSeconds() < song);
        Touch.tap(content.findViewWithTag("FadeIn"));
        Touch.tap(content.findViewWithTag("Confirm"));
        settle();
        // Confirm places exactly one music item on the timeline.
        assertEquals(1, shownTrimmers());

        // On the timeline the music takes the first row; a tap unselects it, another selects it,
        // and its right handle dragged in shortens it.
        TrimmerMusicLayout trimmer = Touch.find(tool, TrimmerMusicLayout.class, View::isShown);
        assertEquals(0, trimmer.getTrackIndex());
        // A newly placed item starts selected, so the first tap unselects it.
        Touch.tap(trimmer);
        assertFalse(trimmer.isSelected());
        Touch.tap(trimmer);
        assertTrue(trimmer.isSelected());
        double placed = trimmer.getTimeRange().getDuration().getSeconds();
        // Starting half a handle in from the right edge grabs the right handle, which is then
        // dragged 30 px left.
        Touch.dragFrom(trimmer, trimmer.getWidth() - trimmer.getHandleWidth() / 2f, trimmer.getHeight() / 2f, -30, 0);
        settle();
        // The trimmer is looked up again after the drag. This duration is the one later expected
        // on the applied addon.
        double trimmed = Touch.find(tool, TrimmerMusicLayout.class, View::isShown).getTimeRange().getDuration().getSeconds();
        assertTrue(trimmed < placed);

        // EDIT opens the detail for the selected music. Its FadeOut and volume changes are
        // expected on the first addon after apply.
        Touch.tap(tool.findViewWithTag("EDIT"));
        settle();
        MusicDetailContentLayout detail = Touch.find(root, MusicDetailLayout.class, View::isShown).getDetailContentLayout();
        Touch.tap(detail.findViewWithTag("FadeOut"));
        Touch.drag(detail.findViewById(R.id.music_detail_music_content_volume_seek_bar), -80, 0);
        Touch.tap(detail.findViewWithTag("Confirm"));
        settle();

        // COPY duplicates the selected music, DELETE removes one item, and undo restores it,
        // giving counts of 2, 1 and 2.
        Touch.tap(tool.findViewWithTag("COPY"));
        assertEquals(2, shownTrimmers());
        Touch.tap(tool.findViewWithTag("DELETE"));
        assertEquals(1, shownTrimmers());
        Touch.tap(tool.findViewById(R.id.av_undo_button));
        assertEquals(2, shownTrimmers());

        // A long press on DELETE asks; OK deletes all and undo brings them back.
        Touch.tap(Touch.find(tool, TrimmerMusicLayout.class, View::isShown));
        Touch.longPress(tool.findViewWithTag("DELETE"));
        // The latest dialog is the delete-all confirmation. Its positive button removes every
        // music item, and one undo brings both back.
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, shownTrimmers());
        Touch.tap(tool.findViewById(R.id.av_undo_button));
        assertEquals(2, shownTrimmers());

        // The original clips' volume panel opens on a clip and closes on its confirm.
        View clipVolume = openFirstClipsVolume();
        Touch.tap(clipVolume.findViewById(R.id.music_detail_track_confirm_button));
        settle();
        assertFalse(clipVolume.isShown());

        Touch.tap(tool.findViewById(R.id.av_apply_button));
        settle();
        // There are two audio addons because the copy survived the delete-all and its undo. The
        // first addon is the edited original.
        List<Addon> music = fixture.editor().getTrack().getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons();
        assertEquals(2, music.size());
        MusicAddon added = (MusicAddon) music.get(0);
        assertEquals("Calm Morning", added.getName());
        assertTrue(added.isFadeIn() && added.isFadeOut());
        // The 80 px left drag on the volume bar must leave the volume below 0.6.
        assertTrue(added.getVolume() < 0.6f);
        assertEquals(trimmed, added.getTimeRange().getDuration().getSeconds(), 0.01);
        // Adding music leaves the three picture clips unchanged.
        assertEquals(3, fixture.editor().getTrack().getClips().size());
    }

    @Test
    public void aClipsVolumeSetAfterAnUndoInTheToolIsTheOneApplied() throws Exception {
        // A video is picked before the editor opens, and clip 0's volume is checked at the end.
        fixture.pickVideo();
        openMusic();
        MusicContentListLayout list = openList();
        Touch.tap(Touch.find(list, MusicDetailTopLayout.class, row -> row.isShown() && row.getY() < row.getHeight()));
        settle();
        Touch.tap(list.getSelectedContentLayout().findViewWithTag("Confirm"));
        settle();
        // The undo removes the only music item. The clip volume set afterwards must still be
        // applied.
        Touch.tap(tool.findViewById(R.id.av_undo_button));
        assertEquals(0, shownTrimmers());

        View clipVolume = openFirstClipsVolume();
        Touch.drag(clipVolume.findViewById(R.id.music_detail_volume_seek_bar), -80, 0);
        Touch.tap(clipVolume.findViewById(R.id.music_detail_track_confirm_button));
        settle();
        Touch.tap(tool.findViewById(R.id.av_apply_button));
        settle();
        // The 80 px left drag must leave clip 0's volume below 0.9.
        assertTrue(fixture.editor().getTrack().getClips().get(0).getVolume() < 0.9);
    }

    @Test
    public void aRowsPlayButtonAndTheLicenceRowActOnATapInsideAndNotOnAReleaseOutside() throws Exception {
        openMusic();
        MusicContentListLayout list = openList();
        String notice = list.getResources().getString(R.string.music_license_notice);
        // The licence row is the parent of the TextView that shows the licence notice.
        View licence = (View) Touch.find(list, TextView.class, text -> notice.contentEquals(text.getText())).getParent();

        // Pressing inside the row and releasing 150 px above it must not open the licence page.
        Touch.dragFrom(licence, licence.getWidth() / 2f, licence.getHeight() / 2f, 0, -150);
        settle();
        assertNull(Touch.find(root, MusicLicenseLayout.class, View::isShown));
        Touch.tap(licence);
        settle();
        assertNotNull(Touch.find(root, MusicLicenseLayout.class, View::isShown));
        // Back closes the licence page before the play button part of the test.
        fixture.controller.get().onBackPressed();
        settle();

        // A Y between one and two row heights picks the second row, expected to be Happy Walk.
        MusicDetailTopLayout second = Touch.find(list, MusicDetailTopLayout.class, row -> row.isShown() && row.getY() > row.getHeight() && row.getY() < 2 * row.getHeight());
        View play = second.getControlView();
        // A press released 150 px to the left of the play button leaves nothing selected.
        Touch.dragFrom(play, play.getWidth() / 2f, play.getHeight() / 2f, -150, 0);
        settle();
        assertNull(list.getSelectedPresetItem());
        Touch.tap(play);
        settle();
        assertEquals("Happy Walk", list.getSelectedPresetItem().getName());
        assertEquals(DetailTopLayout.State.PLAY, second.getState());
    }

    @Test
    public void aThemeTagListsItsSongsAndACloudSongIsDownloadedFromTheContentHost() throws Exception {
        LocalContentServer server = new LocalContentServer(new File("stubs/content"), 0);
        // The web feature's host property is pointed at the local server, so songs are fetched
        // from it.
        System.setProperty(WebFeature.HOST_PROPERTY, server.hostPath());
        try {
            openMusic();
            MusicContentListLayout list = openList();
            // The list opens on All, the theme list's first button, drawn as selected.
            MusicContentTagButton all = tag(list, "All");
            MusicContentTagButton calm = tag(list, "Calm");
            assertTrue(all.isSelected() && !calm.isSelected());
            assertNotNull(row(list, "Happy Walk"));
            // The Happy tag leaves out Calm Morning. The Calm tag then takes the selection from
            // All and leaves out Happy Walk.
            Touch.tap(tag(list, "Happy"));
            settle();
            assertNull(row(list, "Calm Morning"));
            Touch.tap(calm);
            settle();
            assertTrue(calm.isSelected() && !all.isSelected());
            assertNull(row(list, "Happy Walk"));
            Touch.tap(all);
            settle();
            assertNotNull(row(list, "Happy Walk"));
            MusicDetailTopLayout cloud = row(list, "Sunset Drive");

            Touch.tap(cloud);
            // This polls for up to 100 settle rounds, about 80 s, until the download finishes and
            // selects the row.
            for (int i = 0; i < 100 && list.getSelectedPresetItem() == null; i++) {
                settle();
            }
            assertEquals("Sunset Drive", list.getSelectedPresetItem().getName());
            // The selected song's secondary file path must now exist as a file on disk.
            assertTrue(new File(list.getSelectedPresetItem().getSecondaryFilePath()).isFile());
        } finally {
            server.stop();
            System.clearProperty(WebFeature.HOST_PROPERTY);
        }
    }
}
