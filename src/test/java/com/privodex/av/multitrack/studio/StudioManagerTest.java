package com.privodex.av.multitrack.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.privodex.GlobalContext;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.geometry.Ratio;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StudioManagerTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    private static MultiTrack newTrack() {
        MultiTrack track = new MultiTrack(new Ratio(16, 9), 1080);
        track.setIdentifier(StudioManager.newProjectId());
        Asset asset = new Asset();
        asset.type = Asset.Type.VIDEO;
        asset.uri = Uri.parse("file:///sdcard/clip's.mp4");
        asset.width = 1920;
        asset.height = 1080;
        asset.duration = new Time(5.0);
        AssetClip first = new AssetClip(new OptionMap("asset", asset, "track-path", track.getTrackPath()));
        AssetClip second = new AssetClip(new OptionMap("asset", asset, "track-path", track.getTrackPath()));
        PassRange passRange = new PassRange();
        passRange.setPrimaryRange(new TimeRange(Time.zero(), new Time(1.0)));
        second.setPassRange(passRange);
        second.setSpeed(2.0);
        Layer layer = new Layer("light", "AdjustLight", "Light");
        layer.setValues(new ArrayList<>(Arrays.asList(0.5, -0.25)));
        second.addLayer(layer, Layer.Location.INPUT);
        track.insertClip(first);
        track.insertClip(second);
        MusicAddon music = new MusicAddon(new OptionMap(MusicParsableKey.TIME_RANGE.toString(), new TimeRange(new Time(1.0), new Time(3.0)),
                MusicParsableKey.VOLUME.toString(), 0.5f, MusicParsableKey.LOOP.toString(), true));
        track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).addAddon(music, music.getNaturalTimeRange().getEnd());
        return track;
    }

    @Test
    public void aSavedProjectLoadsBackEqual() {
        MultiTrack track = newTrack();
        StudioManager.saveProject(track);

        MultiTrack loaded = StudioManager.getTrackResultByIdentifier(track.getIdentifier()).getTrack();

        assertEquals(track.getIdentifier(), loaded.getIdentifier());
        assertTrue(track.getRatio().valueEquals(loaded.getRatio()));
        assertEquals(track.getSize().width, loaded.getSize().width, 0);
        assertEquals(track.getClips().size(), loaded.getClips().size());
        for (int i = 0; i < track.getClips().size(); i++) {
            Clip saved = track.getClip(i), read = loaded.getClip(i);
            assertEquals(saved.getIdentifier(), read.getIdentifier());
            assertEquals(saved.getTimeRangePassRanged().toParsableString(), read.getTimeRangePassRanged().toParsableString());
            assertEquals(saved.getSpeed(), read.getSpeed(), 0);
            assertEquals(((AssetClip) saved).getAsset().uri, ((AssetClip) read).getAsset().uri);
            assertEquals(saved.getLayers(Layer.Location.INPUT).size(), read.getLayers(Layer.Location.INPUT).size());
        }
        assertEquals(Arrays.asList(0.5, -0.25), loaded.getClip(1).getLayerContains("Light", Layer.Location.INPUT).getValues());

        MusicAddon saved = (MusicAddon) track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons().get(0);
        MusicAddon read = (MusicAddon) loaded.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddon(saved.getIdentifier());
        assertEquals(saved.getTimeRange().toParsableString(), read.getTimeRange().toParsableString());
        assertEquals(0.5f, read.getVolume(), 0);
        assertTrue(read.isLoop());
    }

    @Test
    public void projectsAreListedCopiedRenamedAndDeleted() {
        MultiTrack track = newTrack();
        StudioManager.saveProject(track);
        assertEquals(1, StudioManager.getProjectCount());
        StudioTrackData data = StudioManager.getRecentProjectData();
        assertEquals(track.getIdentifier(), data.getIdentifier());
        assertEquals(Time.valueOf(track.getTotalDurationSeconds()).toTimeString(Time.TimeStringType.NORMAL), data.getTotalDurationTimeString());

        StudioTrackData copy = StudioManager.copyProjectData(data.getIdentifier(), "Copy");
        assertNotEquals(track.getIdentifier(), copy.getIdentifier());
        assertEquals("Copy", copy.getProjectName());
        assertEquals(2, StudioManager.getProjectCount());
        assertEquals(copy.getIdentifier(), StudioManager.getTrackResultByIdentifier(copy.getIdentifier()).getTrack().getIdentifier());

        data.setProjectName("Renamed");
        assertTrue(StudioManager.getTrackDatas().stream().anyMatch(d -> d.getIdentifier() == track.getIdentifier() && d.getProjectName().equals("Renamed")));

        StudioManager.deleteProject(track);
        assertEquals(1, StudioManager.getProjectCount());
        assertEquals(copy.getIdentifier(), StudioManager.getRecentProjectData().getIdentifier());
    }
}
