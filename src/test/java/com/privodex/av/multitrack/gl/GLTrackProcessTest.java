/*
 * Drives a GLTrackProcess over a track of three 2 s clips, with an offscreen GL context and a stub
 * frame source that logs each frame the chain asks for. It then checks what the process builds at
 * chosen times: the clip frames it fetches, the transition filter and its progress, input layers
 * in sorted order followed by the canvas, addon processes, a filter preset's steps, a mask image
 * and flipped texture coordinates. Each test goes through draw and then reads package-visible
 * fields such as mRunParts, mPartProcesses and mFrameRenders. setUp has to build the track and set
 * the frame source before any draw.
 */
package com.privodex.av.multitrack.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.av.multitrack.transition.TransitionCreator;
import com.privodex.geometry.Flip;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.art.GLFilterSketch;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterLookup;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.filter.transition.GLFilterTransitionSlide;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.render.GLRenderCoord;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.PresetStore;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.filter.FilterPresetProcess;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.util.AssetUtil;
import com.privodex.videolab.edit.commander.filter.FilterCommand;
import com.privodex.videolab.edit.commander.rotate.RotateCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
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
        // Registers the Robolectric application before any GL context, track or clip is created.
        GlobalContext.register(RuntimeEnvironment.getApplication());
        mContext = new GLContext(GLContext.Mode.Offscreen);
        mTrack = new MultiTrack(new Ratio(16, 9), 160);
        // 32 x 18 keeps the 16:9 ratio, and the canvas test expects its output at this size.
        mTrack.setSize(new Size(32, 18).toFloatSize());
        // Each clip() call appends a 2 s clip, so the clips cover 0–2 s, 2–4 s and 4–6 s of the
        // track.
        mFirst = clip();
        mSecond = clip();
        clip();
        mProcess = new GLTrackProcess(mContext, mTrack);
        // The stub logs "clip index@clip seconds" and returns a blank 8 x 8 buffer stamped with
        // the requested time, so the tests see which frames were asked for without decoding any
        // video.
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

    /**
     * The input buffer is null because the track process gets its frames from the frame source
     * itself.
     */
    private GLBuffer draw(double seconds) {
        GLProcess.Option option = new GLProcess.Option();
        option.time = new Time(seconds);
        return mProcess.processBuffer(null, option);
    }

    @Test
    public void drawsTheClipThereAndInsideItsTransitionGoesIntoTheNextClipsStart() throws Exception {
        // Sets a 1 s slide on the second clip. Since that clip ends at 4 s, the transition runs
        // over 3 s to 4 s.
        mTrack.setTransitionToClip(mSecond.getIdentifier(), new Transition("Slide Left", "basic", new TimeRange(Time.zero(), new Time(1.0)), null, null));

        draw(0.5);
        // At 0.5 s only the first clip is inside its range, so the one request is 0.5 s into clip
        // 0. With no layers and no transition, no parts run.
        assertEquals(Arrays.asList("0@0.5"), mRequests);
        assertTrue(mProcess.mRunParts.isEmpty());

        mRequests.clear();
        draw(3.75);
        // 3.75 s is 1.75 s into the second clip and inside its last second. Both that frame and
        // the third clip's frame at 0.0 are fetched for the slide to mix.
        assertEquals(Arrays.asList("1@1.75", "2@0.0"), mRequests);
        GLProcess transition = mProcess.mRunParts.get(0);
        assertTrue(transition instanceof GLFilterTransitionSlide);
        // The transition runs over 3 s to 4 s, so 3.75 s is three quarters through.
        Field ratio = GLFilterTransitionBasic.class.getDeclaredField("mTimeRatio");
        ratio.setAccessible(true);
        // (3.75 − 3) / 1 = 0.75.
        assertEquals(0.75, ratio.getDouble(transition), 1e-9);

        mRequests.clear();
        draw(5.0);
        // 5.0 s is 1.0 s into the third clip, past the transition, so only that frame is fetched
        // and no part processes are kept.
        assertEquals(Arrays.asList("2@1.0"), mRequests);
        assertTrue(mProcess.mPartProcesses.isEmpty());
    }

    @Test
    public void runsTheClipsLayersInSortedOrderThenItsCanvas() {
        // Registers an INPUT order that puts light before vignetting, even though the clip gets
        // the vignetting layer first.
        Layer.registerSortingLayerKeys(Arrays.asList("sharpen", "color", "light", "filter-preset", "vignetting"), Layer.Location.INPUT);
        Layer vignetting = new Layer("vignetting", "VignettingCommand", "Vignetting");
        vignetting.setValues(Arrays.asList(0.4));
        Layer light = new Layer("light", "LightCommand", "Light");
        // The first value, 0.1, is expected back as the light filter's brightness. The vignetting
        // value of 0.4 is likewise expected back as that filter's strength.
        light.setValues(Arrays.asList(0.1, 1.0, 0.0, 0.0, 0.0));
        // An operation layer with an identity transform. The asserts expect its canvas filter
        // after every input layer.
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
        // The layer is removed by the name given as its third constructor argument.
        mFirst.removeLayer("Light", Layer.Location.INPUT);
        draw(0.6);
        // Only the vignetting and canvas parts are left, and the removed light process is no
        // longer held among the part processes.
        assertEquals(2, mProcess.mRunParts.size());
        assertFalse(mProcess.mPartProcesses.containsValue(lightProcess));
    }

    @Test
    public void addsTheShowingAddonsAndThePreviewAddonOnTop() {
        AddonTrackGroup design = new AddonTrackGroup(AddonTrackGroup.Type.DESIGN);
        mTrack.setAddonTrackGroup(AddonTrackGroup.Type.DESIGN, design);
        // The stickers cover 0–1 s and 3–4 s, so at 0.5 s only the first one is showing.
        StickerAddon showing = sticker(0, 1), later = sticker(3, 1);
        design.addAddon(showing, showing.getNaturalTimeRange().getEnd(), 0);
        design.addAddon(later, later.getNaturalTimeRange().getEnd(), 0);

        draw(0.5);
        // The addon that is not showing gets no process.
        assertEquals(Arrays.asList(GLTrackProcessAddAddon.getAddonProcessName(showing)), names());
        // The process's name gives back the addon's layer tag and priority.
        GLProcess drawn = mProcess.getProcesses().get(0);
        assertEquals(showing.getLayerTag(), GLTrackProcessAddAddon.getTag(mProcess, drawn));
        assertEquals(showing.getLayerPriority(), GLTrackProcessAddAddon.getPriority(mProcess, drawn));

        // The preview addon is drawn after the showing ones, even though its range of 3–4 s does
        // not cover 0.5 s.
        mProcess.setPreviewAddon(later);
        draw(0.5);
        assertEquals(Arrays.asList(GLTrackProcessAddAddon.getAddonProcessName(showing),
                GLTrackProcessAddAddon.getAddonProcessName(later)), names());
    }

    @Test
    public void drawsAFilterPresetsStepsWithTheLayersOpacities() {
        // A preset with two steps, a lookup at 0.9 and a sketch at 0.6. The slider values passed
        // below should replace those numbers.
        FilterPresetItem item = new FilterPresetItem("CITY LIGHTS", "PREMIUM", null, false, false, false);
        item.addProcess(new FilterPresetProcess(FilterPresetProcess.Type.LUT, 0.9, new OptionMap("lut", "citylights")));
        item.addProcess(new FilterPresetProcess(FilterPresetProcess.Type.SKETCH, 0.6, new OptionMap()));
        // The filter panel's slider values, in the preset's step order.
        new FilterCommand().commandTo(mFirst, new OptionMap("filter-preset-object", item, "values", Arrays.asList(0.5f, 0.25f)));

        draw(0.5);

        // The preset's steps run together as one group, which is the first part.
        List<GLProcess> steps = ((GLProcessGroup) mProcess.mRunParts.get(0)).getProcesses();
        assertTrue(steps.get(0) instanceof GLFilterLookup);
        // The lookup step must hold a primary buffer for its lut option.
        assertNotNull(steps.get(0).getPrimaryBuffer());
        // The opacities are 0.5 and 0.25 from the slider values, not the preset's 0.9 and 0.6.
        assertEquals(0.5f, steps.get(0).getOpacity(), 0f);
        assertTrue(steps.get(1) instanceof GLFilterSketch);
        assertEquals(0.25f, steps.get(1).getOpacity(), 0f);
    }

    @Test
    public void aMaskingTransitionBlendsThroughItsMaskImageForTheTracksOrientation() throws Exception {
        // The presets are parsed from the XML asset and stored before the transition is created,
        // because the chain reads the mask images through the stored data.
        TransitionPresetData data = new TransitionPresetParser(new OptionMap("input_stream", AssetUtil.open("data/transition-presets.xml"))).parseData();
        PresetStore.store().putData(TransitionPresetData.KEY, data);
        // Made as the transition panel makes it; its images are read by the chain.
        Transition heart = TransitionCreator.createTransition(data.getItem("mask", "Heart"), new TimeRange(Time.zero(), new Time(1.0)), null, null);
        mTrack.setTransitionToClip(mSecond.getIdentifier(), heart);

        // 3.5 s is halfway through the 3–4 s transition into the third clip.
        draw(3.5);

        GLProcess transition = mProcess.mRunParts.get(0);
        assertTrue(transition instanceof GLFilterTransitionMask);
        // heart_l.png, 4 x 2, for the landscape track.
        assertTrue(transition.getSecondaryBuffer().equalsSize(new Size(4, 2)));
    }

    @Test
    public void aFlippedClipsFrameIsDrawnMirrored() throws Exception {
        draw(0.5);
        // Without a flip, no frame render is kept for clip 0.
        assertNull(mProcess.mFrameRenders[0]);

        // Applies values of 0 and the horizontal flip, as an int, to the first clip.
        new RotateCommand().commandTo(mFirst, new OptionMap("values", Arrays.asList(0, Flip.HORIZONTAL.asInt())));
        draw(0.5);

        Field coordinates = GLRenderCoord.class.getDeclaredField("mTextureCoordinates");
        coordinates.setAccessible(true);
        // Reads the texture coordinates that the clip's frame render actually holds, to compare
        // them with the library's horizontal-flip coordinates.
        FloatBuffer drawn = (FloatBuffer) coordinates.get(mProcess.mFrameRenders[0]);
        FloatBuffer mirrored = GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.FLIP_HORIZONTAL);
        // The first eight floats of the two buffers must match.
        for (int i = 0; i < 8; i++) assertEquals(mirrored.get(i), drawn.get(i), 1e-6f);
    }

    /**
     * Builds a TimeRange from a start and a duration, so sticker(3, 1) covers 3–4 s.
     */
    private static StickerAddon sticker(double start, double seconds) {
        StickerAddon addon = new StickerAddon(new OptionMap());
        addon.setTimeRange(new TimeRange(new Time(start), new Time(seconds)));
        return addon;
    }

    /**
     * Lists the names of the top-level processes in draw order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (GLProcess process : mProcess.getProcesses()) names.add(process.getName());
        return names;
    }
}
