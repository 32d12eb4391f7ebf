package com.privodex.av.multitrack.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionSlide;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLTrackProcessTest {

    private GLContext mContext;
    private MultiTrack mTrack;
    private Clip mFirst, mSecond;
    private GLTrackProcess mProcess;
    /** The frames the chain asked for: "clip index @ clip time". */
    private final List<String> mRequests = new ArrayList<>();

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        mContext = new GLContext(GLContext.Mode.Offscreen);
        mTrack = new MultiTrack(new Ratio(16, 9), 160);
        mTrack.setSize(new Size(32, 18).toFloatSize());
        mFirst = clip();
        mSecond = clip();
        clip();
        mProcess = new GLTrackProcess(mContext, mTrack);
        mProcess.setFrameSource((clip, clipTime) -> {
            mRequests.add(mTrack.getClipIndex(clip.getIdentifier()) + "@" + clipTime.getSeconds());
            return new GLTrackBuffer(new Size(8, 8), new Size(8, 8), new GLBuffer(new Size(8, 8), mContext), clipTime, "clip");
        });
    }

    /** A 2 s clip at the end of the track. */
    private Clip clip() {
        Clip clip = new Clip();
        clip.setDuration(new Time(2.0));
        mTrack.insertClip(clip);
        return clip;
    }

    private GLBuffer draw(double seconds) {
        GLProcess.Option option = new GLProcess.Option();
        option.time = new Time(seconds);
        return mProcess.processBuffer(null, option);
    }

    @Test
    public void drawsTheClipThereAndInsideItsTransitionGoesIntoTheNextClipsStart() throws Exception {
        mTrack.setTransitionToClip(mSecond.getIdentifier(), new Transition("Slide Left", "basic", new TimeRange(Time.zero(), new Time(1.0)), null, null));

        draw(0.5);
        assertEquals(Arrays.asList("0@0.5"), mRequests);
        assertTrue(mProcess.mRunParts.isEmpty());

        mRequests.clear();
        draw(3.75);
        assertEquals(Arrays.asList("1@1.75", "2@0.0"), mRequests);
        GLProcess transition = mProcess.mRunParts.get(0);
        assertTrue(transition instanceof GLFilterTransitionSlide);
        // The transition runs over 3 s to 4 s, so 3.75 s is three quarters through.
        Field ratio = GLFilterTransitionBasic.class.getDeclaredField("mTimeRatio");
        ratio.setAccessible(true);
        assertEquals(0.75, ratio.getDouble(transition), 1e-9);

        mRequests.clear();
        draw(5.0);
        assertEquals(Arrays.asList("2@1.0"), mRequests);
        assertTrue(mProcess.mPartProcesses.isEmpty());
    }

    @Test
    public void runsTheClipsLayersInSortedOrderThenItsCanvas() {
        Layer.registerSortingLayerKeys(Arrays.asList("sharpen", "color", "light", "filter-preset", "vignetting"), Layer.Location.INPUT);
        Layer vignetting = new Layer("vignetting", "VignettingCommand", "Vignetting");
        vignetting.setValues(Arrays.asList(0.4));
        Layer light = new Layer("light", "LightCommand", "Light");
        light.setValues(Arrays.asList(0.1, 1.0, 0.0, 0.0, 0.0));
        Layer canvas = Layer.getLayer("canvas", "CanvasCommand", "canvas");
        canvas.setOptionMap(new OptionMap("canvas-transform", new Transform3D()));
        mFirst.addLayer(vignetting, Layer.Location.INPUT);
        mFirst.addLayer(light, Layer.Location.INPUT);
        mFirst.setOperationLayer(canvas);

        GLBuffer output = draw(0.5);

        List<GLProcess> parts = mProcess.mRunParts;
        assertEquals(3, parts.size());
        assertTrue(parts.get(0) instanceof GLFilterLight);
        assertEquals(0.1f, ((GLFilterLight) parts.get(0)).getBrightness(), 0f);
        assertTrue(parts.get(1) instanceof GLFilterVignetting);
        assertEquals(0.4f, parts.get(1).getStrength(), 1e-6f);
        assertTrue(parts.get(2) instanceof GLFilterRenderCanvas);
        // The canvas draws the clip into the track's size.
        assertTrue(output.equalsSize(new Size(32, 18)));

        // Kept while the layer stays; dropped with it.
        GLProcess lightProcess = parts.get(0);
        mFirst.removeLayer("Light", Layer.Location.INPUT);
        draw(0.6);
        assertEquals(2, mProcess.mRunParts.size());
        assertFalse(mProcess.mPartProcesses.containsValue(lightProcess));
    }

    @Test
    public void addsTheShowingAddonsAndThePreviewAddonOnTop() {
        AddonTrackGroup design = new AddonTrackGroup(AddonTrackGroup.Type.DESIGN);
        mTrack.setAddonTrackGroup(AddonTrackGroup.Type.DESIGN, design);
        StickerAddon showing = sticker(0, 1), later = sticker(3, 1);
        design.addAddon(showing, showing.getNaturalTimeRange().getEnd(), 0);
        design.addAddon(later, later.getNaturalTimeRange().getEnd(), 0);

        draw(0.5);
        assertEquals(Arrays.asList(GLTrackProcessAddAddon.getAddonProcessName(showing)), names());

        mProcess.setPreviewAddon(later);
        draw(0.5);
        assertEquals(Arrays.asList(GLTrackProcessAddAddon.getAddonProcessName(showing),
                GLTrackProcessAddAddon.getAddonProcessName(later)), names());
    }

    private static StickerAddon sticker(double start, double seconds) {
        StickerAddon addon = new StickerAddon(new OptionMap());
        addon.setTimeRange(new TimeRange(new Time(start), new Time(seconds)));
        return addon;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (GLProcess process : mProcess.getProcesses()) names.add(process.getName());
        return names;
    }
}
