/*
 * Checks that StudioManager saves a project and loads it back with its clips, music, stickers,
 * image sticker and text intact, and that saved projects can be listed, copied, renamed and
 * deleted. newTrack builds one track that touches each of these kinds of content. setUp supplies
 * the video frame and the sticker preset that track needs. tearDown removes everything the save
 * wrote, so each test starts with no projects, which the project counts rely on.
 */
package com.privodex.av.multitrack.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privodex.GlobalContext;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.addon.sticker.ImageStickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAddonCreator;
import com.privodex.function.sticker.StickerAddonCreator;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.SizeF;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.lang.transform.Transform3DAnimationCreator;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(application = StudioManagerTest.FilesApplication.class)
public class StudioManagerTest {

    /**
     * Keeps the app's files in a folder whose path has no '_' (Robolectric's has one), as a text
     * reads its identifier from its bitmap path split at '_'.
     */
    public static class FilesApplication extends Application {
        /**
         * A new folder name for each application instance, so one test's files never show up in
         * the next.
         */
        private final File mFilesDir = new File(System.getProperty("java.io.tmpdir"), "studio" + System.nanoTime());

        @Override
        public File getFilesDir() { return mFilesDir; }
    }

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        // Gives the video's path a 1920×1080 frame at time 0, so frame reads from that file
        // succeed even though no real video exists there.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip's.mp4", 0, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        // A single sequence preset named heart. newTrack's sticker is made from it, and the loaded
        // sticker must point back to the same preset item.
        StickerManager.store(Collections.singletonList(new StickerPresetItem("heart", false, StickerPresetItem.AssetType.SEQUENCE,
                "heart", "heart_%d", "png", 10)), null, null, Collections.emptyList());
    }

    @After
    public void tearDown() throws IOException {
        // A LetterText saves its first drawing before it has a base path, under "null/text".
        for (Path root : Arrays.asList(RuntimeEnvironment.getApplication().getFilesDir().toPath(), Paths.get("null"))) {
            // Covers both the app folder and the relative null folder in the working directory,
            // and skips any root that was never created.
            if (!Files.exists(root)) continue;
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse order puts each path's children before the path itself, so every folder
                // is already empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    private static MultiTrack newTrack() {
        MultiTrack track = new MultiTrack(new Ratio(16, 9), 1080);
        // A fresh project id, by which the saved track is found again after loading.
        track.setIdentifier(StudioManager.newProjectId());
        Asset asset = new Asset();
        asset.type = Asset.Type.VIDEO;
        // The apostrophe stays in the path, so the uri check after loading also covers a quote
        // character.
        asset.uri = Uri.parse("file:///sdcard/clip's.mp4");
        asset.width = 1920;
        asset.height = 1080;
        // The asset's fields are set directly: a 5 s video at 1920×1080.
        asset.duration = new Time(5.0);
        AssetClip first = new AssetClip(new OptionMap("asset", asset, "track-path", track.getTrackPath()));
        AssetClip second = new AssetClip(new OptionMap("asset", asset, "track-path", track.getTrackPath()));
        PassRange passRange = new PassRange();
        // Cuts the second clip's first second. Together with the speed set below, this is checked
        // after loading through the pass-ranged time range and getSpeed.
        passRange.setPrimaryRange(new TimeRange(Time.zero(), new Time(1.0)));
        second.setPassRange(passRange);
        second.setSpeed(2.0);
        Layer layer = new Layer("light", "AdjustLight", "Light");
        // The values are compared one by one with the loaded layer's values, including the
        // negative one.
        layer.setValues(new ArrayList<>(Arrays.asList(0.5, -0.25)));
        second.addLayer(layer, Layer.Location.INPUT);
        track.insertClip(first);
        track.insertClip(second);
        // 1 s to 4 s, at half volume, looping.
        MusicAddon music = new MusicAddon(new OptionMap(MusicParsableKey.TIME_RANGE.toString(), new TimeRange(new Time(1.0), new Time(3.0)),
                MusicParsableKey.VOLUME.toString(), 0.5f, MusicParsableKey.LOOP.toString(), true));
        // The audio group gets only the end time, with no track index.
        track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).addAddon(music, music.getNaturalTimeRange().getEnd());

        StickerAddon sticker = StickerAddonCreator.createStickerAddon(StickerManager.manager().getStickerPreset("heart"));
        sticker.setTimeRange(new TimeRange(Time.zero(), new Time(3.0)));
        sticker.setOpacity(0.5f);
        sticker.setFlip(true);
        sticker.getTransform3D().translate.x = 0.25;
        sticker.getTransform3D().setDegree(30);
        // The in-animation is built from option strings. After loading, its type must read
        // ZOOM_IN, and its range and transform must match.
        sticker.setAnimationIn(Transform3DAnimationCreator.transform3DAnimation(sticker.getTransform3D(), new OptionMap("timeRange", "{0,1000000}",
                "animation-type", "2", "inout-type", "0", "identifier", "2", "origin-opacity", "0.5")));
        // 2 s to 3 s. After loading it is checked by its stored file name.
        Addon image = StickerAddonCreator.createImageStickerAddon("/sdcard/photo's.png", null, null);
        image.setTimeRange(new TimeRange(new Time(2.0), new Time(1.0)));
        // Two lines of text in Roboto, laid out for a standard size of 1080×608.
        LetterText letterText = new LetterText("Hello\nthere", "Roboto", new SizeF(1080, 608));
        letterText.editOptionMap("text-align", 2);
        // The text's saved drawing goes under the track's path.
        TextAddon text = LetterTextAddonCreator.createTextAddon(letterText, new OptionMap("base_path", track.getTrackPath()));
        text.setTimeRange(new TimeRange(new Time(1.0), new Time(2.0)));
        text.getTransform3D().scale.sx = 0.5;
        // All three go into the design group at their own end times, with no track index.
        for (Addon addon : Arrays.asList(sticker, image, text)) {
            track.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN).addAddon(addon, addon.getNaturalTimeRange().getEnd());
        }
        return track;
    }

    private static <T extends Addon> T addon(AddonTrackGroup group, Class<T> type) {
        // Matches the exact class, so a subclass instance is never returned for its parent type.
        // get() throws if no addon matches.
        return type.cast(group.getAddons().stream().filter(a -> a.getClass() == type).findFirst().get());
    }

    /**
     * Compares only x translation, x scale and angle, with no tolerance.
     */
    private static void assertTransformEquals(Transform3D expected, Transform3D actual) {
        assertEquals(expected.translate.x, actual.translate.x, 0);
        assertEquals(expected.scale.sx, actual.scale.sx, 0);
        assertEquals(expected.angle.a, actual.angle.a, 0);
    }

    @Test
    public void aSavedProjectLoadsBackEqual() {
        MultiTrack track = newTrack();
        StudioManager.saveProject(track);

        // The project is read back by its identifier alone.
        MultiTrack loaded = StudioManager.getTrackResultByIdentifier(track.getIdentifier()).getTrack();

        assertEquals(track.getIdentifier(), loaded.getIdentifier());
        assertTrue(track.getRatio().valueEquals(loaded.getRatio()));
        assertEquals(track.getSize().width, loaded.getSize().width, 0);
        assertEquals(track.getClips().size(), loaded.getClips().size());
        for (int i = 0; i < track.getClips().size(); i++) {
            Clip saved = track.getClip(i), read = loaded.getClip(i);
            assertEquals(saved.getIdentifier(), read.getIdentifier());
            // Time ranges are compared through their parsable strings rather than as objects.
            assertEquals(saved.getTimeRangePassRanged().toParsableString(), read.getTimeRangePassRanged().toParsableString());
            assertEquals(saved.getSpeed(), read.getSpeed(), 0);
            assertEquals(((AssetClip) saved).getAsset().uri, ((AssetClip) read).getAsset().uri);
            assertEquals(saved.getLayers(Layer.Location.INPUT).size(), read.getLayers(Layer.Location.INPUT).size());
        }
        assertEquals(Arrays.asList(0.5, -0.25), loaded.getClip(1).getLayerContains("Light", Layer.Location.INPUT).getValues());

        MusicAddon saved = (MusicAddon) track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons().get(0);
        // Found in the loaded group by the saved addon's identifier.
        MusicAddon read = (MusicAddon) loaded.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddon(saved.getIdentifier());
        assertEquals(saved.getTimeRange().toParsableString(), read.getTimeRange().toParsableString());
        assertEquals(0.5f, read.getVolume(), 0);
        assertTrue(read.isLoop());

        AddonTrackGroup design = track.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN), readDesign = loaded.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);
        StickerAddon sticker = addon(design, StickerAddon.class), readSticker = addon(readDesign, StickerAddon.class);
        assertEquals(sticker.getPresetItem(), readSticker.getPresetItem());
        assertEquals(sticker.getAssetType(), readSticker.getAssetType());
        assertEquals(0.5f, readSticker.getOpacity(), 0);
        assertTrue(readSticker.getFlip());
        assertTransformEquals(sticker.getTransform3D(), readSticker.getTransform3D());
        assertEquals(Transform3DAnimation.AnimationType.ZOOM_IN, readSticker.getAnimationIn().getAnimationType());
        assertEquals(sticker.getAnimationIn().getTimeRange().toParsableString(), readSticker.getAnimationIn().getTimeRange().toParsableString());
        // Compares the saved and loaded in-animations' transforms at 0.5 s.
        assertTransformEquals(sticker.getAnimationIn().getTransform3D(new Time(0.5)), readSticker.getAnimationIn().getTransform3D(new Time(0.5)));
        // No out-animation was set, and none comes back.
        assertEquals(null, readSticker.getAnimationOut());

        // The image sticker keeps its original path, apostrophe included.
        assertEquals("/sdcard/photo's.png", addon(readDesign, ImageStickerAddon.class).getGLProcessInfoMap().get(StickerParsableKey.IMAGE_FILE_NAME.toString()));

        TextAddon savedText = addon(design, TextAddon.class), text = addon(readDesign, TextAddon.class);
        assertEquals(savedText.getTimeRange().toParsableString(), text.getTimeRange().toParsableString());
        assertEquals("Hello\nthere", text.getLetterText().getText());
        assertEquals("Roboto", text.getLetterText().getValue().getFontName());
        assertEquals(savedText.getLetterText().getValue().getAlignType(), text.getLetterText().getValue().getAlignType());
        // The 608 standard height given in newTrack.
        assertEquals(608, text.getLetterText().getStandardSize().height, 0);
        // The letter text's name must match the saved one.
        assertEquals(savedText.getLetterTextName(), text.getLetterTextName());
        assertTransformEquals(savedText.getTransform3D(), text.getTransform3D());
    }

    @Test
    public void projectsAreListedCopiedRenamedAndDeleted() {
        MultiTrack track = newTrack();
        StudioManager.saveProject(track);
        // The newly saved project is the only one listed.
        assertEquals(1, StudioManager.getProjectCount());
        StudioTrackData data = StudioManager.getRecentProjectData();
        assertEquals(track.getIdentifier(), data.getIdentifier());
        // The listed duration string is made from the track's total seconds in the normal format.
        assertEquals(Time.valueOf(track.getTotalDurationSeconds()).toTimeString(Time.TimeStringType.NORMAL), data.getTotalDurationTimeString());
        // Saving writes a non-empty cover image for the project.
        assertTrue(new File(StudioManager.getProjectCoverPath(data.getProjectId())).length() > 0);

        // The copy gets a new identifier and the given name. It is saved as a second project with
        // its own cover and can be loaded by its identifier.
        StudioTrackData copy = StudioManager.copyProjectData(data.getIdentifier(), "Copy");
        assertNotEquals(track.getIdentifier(), copy.getIdentifier());
        assertEquals("Copy", copy.getProjectName());
        assertEquals(2, StudioManager.getProjectCount());
        assertEquals(copy.getIdentifier(), StudioManager.getTrackResultByIdentifier(copy.getIdentifier()).getTrack().getIdentifier());
        assertTrue(new File(StudioManager.getProjectCoverPath(copy.getProjectId())).exists());

        // A rename made through the listed data shows up in a fresh listing.
        data.setProjectName("Renamed");
        assertTrue(StudioManager.getTrackDatas().stream().anyMatch(d -> d.getIdentifier() == track.getIdentifier() && d.getProjectName().equals("Renamed")));

        // Deleting the original leaves only the copy, which then becomes the most recent project.
        StudioManager.deleteProject(track);
        assertEquals(1, StudioManager.getProjectCount());
        assertEquals(copy.getIdentifier(), StudioManager.getRecentProjectData().getIdentifier());
    }
}
