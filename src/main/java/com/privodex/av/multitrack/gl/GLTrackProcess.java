/*
 * Draws one track at a time in two steps that share mFrames. processBuffer first reads the frames
 * of the clip at that time, and of the next clip inside a transition, through the FrameSource.
 * processBufferOnContext then turns those frames into the clip picture: flip, layers, then the
 * transition. After that it rebuilds the group's list of addon processes for the time. Layer and
 * transition processes are cached in mPartProcesses by identity. mRunParts records which of them
 * ran, so any not run in the next pass are destroyed. Addon processes are matched to the last
 * pass's processes and reused, and the unmatched old ones are destroyed.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.art.GLFilterSketch;
import com.privodex.gl.filter.blend.GLFilterBlendBufferAlpha;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLookup;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionDissolve;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.process.creator.GLProcessCreator;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.filter.FilterPresetProcess;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A track's GL chain at a time. The clip there gives its frame (a video's external texture is
 * first copied into a buffer), mirrored by the clip's flip, which goes through the clip's INPUT
 * layers in their sorted order and then its operation layer (the canvas, with its transform and
 * animation). Inside the clip's transition, the next clip's first frame goes through its own
 * layers and the transition's filter runs from the one into the other. Then comes one process per
 * addon showing then, group by group in priority order and back to front inside a group, and the preview addon last. Processes are
 * kept from one time to the next while their layer, transition or addon is still drawn.
 */
public class GLTrackProcess extends GLProcessGroup {

    /**
     * Gives a clip's frame at a time inside the clip (from its start), or null when it has none.
     */
    public interface FrameSource {
        /**
         * clipTime is measured from the clip's start. For example, a clip starting at 10 s seen at
         * track time 12 s gets 2 s.
         */
        GLTrackBuffer frameAt(Clip clip, Time clipTime);
    }

    /** The filter class of each layer type; a filter preset is drawn by presetProcess. */
    private static final Map<String, String> LAYER_CLASSES = new HashMap<>();

    static {
        // A layer type with no entry here, other than a filter preset, gets no process and is
        // skipped.
        LAYER_CLASSES.put("light", GLFilterLight.class.getName());
        LAYER_CLASSES.put("color", GLFilterColor.class.getName());
        LAYER_CLASSES.put("sharpen", GLFilterSharpen.class.getName());
        LAYER_CLASSES.put("vignetting", GLFilterVignetting.class.getName());
        LAYER_CLASSES.put("canvas", GLFilterRenderCanvas.class.getName());
    }

    private final MultiTrack mTrack;
    private FrameSource mFrameSource;
    private Addon mPreviewAddon;
    /** Draw a clip's frame mirrored by its flip: [0] from a buffer, [1] from a video's texture. */
    final GLRenderBufferAdditional[] mFrameRenders = new GLRenderBufferAdditional[2];
    /** The clips drawn at the time of the pass with their frames, read before the pass. */
    private Map<Clip, GLTrackBuffer> mFrames = new LinkedHashMap<>();
    /** Layer and transition processes by the layer, canvas options or transition they draw. */
    final Map<Object, GLProcess> mPartProcesses = new IdentityHashMap<>();
    /** The layer and transition processes of the last pass, in the order they ran. */
    final List<GLProcess> mRunParts = new ArrayList<>();

    public GLTrackProcess(GLContext context, MultiTrack track) {
        super(context);
        mTrack = track;
    }

    public GLContext getGLContext() { return mGLContext; }

    public void setFrameSource(FrameSource frameSource) { mFrameSource = frameSource; }

    public Addon getPreviewAddon() { return mPreviewAddon; }

    /**
     * The addon drawn on top whether or not it shows at the time (the text being edited); null
     * for none.
     */
    public void setPreviewAddon(Addon previewAddon) { mPreviewAddon = previewAddon; }

    /**
     * Draws the track at the option's time; inputBuffer stands for the picture only where no clip
     * gives a frame, and the result is null when neither does. The frames are read first, on the
     * caller's thread, as decoding may wait on the GL thread.
     */
    @Override
    public GLBuffer processBuffer(GLBuffer inputBuffer, Option option) {
        // A null option draws the track at time zero.
        mFrames = framesAt(option != null ? option.time : Time.zero());
        return super.processBuffer(inputBuffer, option);
    }

    /**
     * The clips drawn at the time with their frames: the clip there at its own time and, inside
     * its transition, the next clip at its start.
     */
    Map<Clip, GLTrackBuffer> framesAt(Time time) {
        // Insertion order matters: the current clip comes first, and processBufferOnContext relies
        // on that to tell the clip from the next one.
        Map<Clip, GLTrackBuffer> frames = new LinkedHashMap<>();
        Clip clip = mTrack.getClipAt(time);
        // With no clip at the time, no frame source, or no frame, the map is empty and the input
        // buffer stands for the picture.
        if (clip == null || mFrameSource == null) return frames;
        GLTrackBuffer frame = mFrameSource.frameAt(clip, time.subtract(clip.getStart()));
        if (frame == null) return frames;
        frames.put(clip, frame);
        Clip next = mTrack.getClip(mTrack.getClipIndex(clip.getIdentifier()) + 1);
        Transition transition = clip.getTransition();
        // A transition named "none", in any letter case, draws no next clip.
        if (next != null && transition != null && !"none".equalsIgnoreCase(transition.getName())
                && transition.getTimeRange().contains(time)) {
            // The next clip always shows its first frame, however far into the transition the time
            // is.
            GLTrackBuffer nextFrame = mFrameSource.frameAt(next, Time.zero());
            if (nextFrame != null) frames.put(next, nextFrame);
        }
        return frames;
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        // The last pass's parts are snapshotted before clearing, so parts not run again in this
        // pass can be found afterwards.
        List<GLProcess> lastParts = new ArrayList<>(mRunParts);
        mRunParts.clear();
        GLBuffer buffer = inputBuffer;
        GLBuffer nextBuffer = null;
        Clip clip = null;
        Time time = option != null ? option.time : Time.zero();
        for (Map.Entry<Clip, GLTrackBuffer> entry : mFrames.entrySet()) {
            if (clip == null) {
                clip = entry.getKey();
                buffer = clipBuffer(clip, time.subtract(clip.getStart()), entry.getValue());
                // The first clip's buffer is held while the next clip is drawn, so the pool
                // doesn't hand it out as the next clip's output.
                buffer.getUsingPool().holdObject(buffer);
            } else {
                nextBuffer = clipBuffer(entry.getKey(), Time.zero(), entry.getValue());
            }
        }
        if (clip != null) buffer.getUsingPool().unholdObject(buffer);
        // The transition runs only when the next clip actually gave a frame.
        if (nextBuffer != null) buffer = transitionBuffer(clip.getTransition(), buffer, nextBuffer, time);

        // What is left are parts that didn't run this pass, such as a removed layer. They are
        // destroyed and dropped from the cache by value.
        lastParts.removeAll(mRunParts);
        for (GLProcess part : lastParts) part.destroy();
        mPartProcesses.values().removeAll(lastParts);

        // Null only when no clip gave a frame and inputBuffer was null.
        if (buffer == null) return null;
        // A one-unit range at the time, since addons that only touch a range are left out.
        prepareProcesses(new TimeRange(time, Time.valueOf(1L)));
        return super.processBufferOnContext(buffer, option);
    }

    /**
     * A clip's frame at a time inside it, through its INPUT layers and then its operation layer.
     */
    private GLBuffer clipBuffer(Clip clip, Time clipTime, GLTrackBuffer frame) {
        GLBuffer buffer = frame.mBuffer;
        // An unflipped buffer goes straight to the layers. A texture frame, or a flipped buffer,
        // is first redrawn.
        if (buffer == null || clip.getFlip().isFlip()) {
            // A video's external texture (id, matrix, size), or a flipped clip's buffer, drawn
            // into a buffer of the frame's size through the flip.
            int oes = buffer == null ? 1 : 0;
            // Each of the two renders is built on first need and then reused for every clip, with
            // the flip set anew each time.
            if (mFrameRenders[oes] == null) mFrameRenders[oes] = new GLRenderBufferAdditional(mGLContext, oes == 1);
            OptionMap map = buffer == null ? new OptionMap(frame.getOptionMap()) : new OptionMap("buffer", buffer);
            map.put("normalized_frame", new RectF(0.0f, 0.0f, 1.0f, 1.0f));
            mFrameRenders[oes].setAdditionalFlip(clip.getFlip());
            buffer = GLBufferPool.defaultPool().poolBuffer(frame.getSize(), frame.mBuffer);
            mFrameRenders[oes].processInputOptionMap(map, buffer);
        }
        // The layers are copied so that adding the operation layer, which always runs last,
        // doesn't change the clip's own list.
        List<Layer> layers = new ArrayList<>(clip.getLayers(Layer.Location.INPUT));
        layers.add(clip.getOperationLayer());
        for (Layer layer : layers) {
            // Each layer gets a fresh Option carrying the clip-relative time, so one layer's data
            // can't leak into the next.
            Option option = new Option();
            option.time = clipTime;
            GLProcess process = layerProcess(clip, layer, option);
            if (process != null) buffer = runPart(process, buffer, option);
        }
        return buffer;
    }

    /**
     * The layer's process, built once (by GLProcessCreator, or presetProcess for a filter preset)
     * and given the layer's values (and a canvas its options, in option.data) for this pass; null
     * for a type without a filter. A canvas is built anew when its options are replaced, a filter
     * preset when its preset is.
     */
    private GLProcess layerProcess(Clip clip, Layer layer, Option option) {
        boolean canvas = "canvas".equals(layer.getType());
        boolean preset = "filter-preset".equals(layer.getType());
        // The cache is an IdentityHashMap, so a canvas map with the same contents but a new object
        // still counts as a new key.
        Object key = canvas ? layer.getOptionMap() : preset ? layer.getOptionMap().get("filter-preset-object") : layer;
        GLProcess process = mPartProcesses.get(key);
        boolean built = process == null;
        if (built) {
            String className = LAYER_CLASSES.get(layer.getType());
            if (preset) {
                process = presetProcess((FilterPresetItem) key);
            } else if (className != null) {
                process = GLProcessCreator.getProcess(new OptionMap("class", className, "name", layer.getName()), null, mGLContext);
            }
            // A failed build isn't cached, so it is tried again on the next pass.
            if (process == null) return null;
            mPartProcesses.put(key, process);
        }
        // The filter panel may hand in floats.
        List<? extends Number> values = layer.getValues();
        if (canvas) {
            // The canvas runs over the whole clip, from 0 to its ranged duration, and its output
            // is forced to the track size whatever the input size.
            process.setTimeRange(new TimeRange(Time.zero(), clip.getDurationPassRanged()));
            process.setOutputSizeForced(new Size(mTrack.getSize()));
            // The preset (its image) is loaded once; the rest is read at each time for the motion.
            option.data = new OptionMap(layer.getOptionMap());
            if (!built) option.data.remove("canvas-preset");
            // An empty map is passed as no data at all.
            if (option.data.isEmpty()) option.data = null;
        } else if (preset) {
            // A step's opacity is the value at its index among the preset's steps.
            List<GLProcess> steps = ((GLProcessGroup) process).getProcesses();
            // Values and steps are paired by index, up to the shorter list. For example, values
            // [1, 0.5] on three steps set the first two steps and leave the third unchanged.
            for (int i = 0; i < steps.size() && i < values.size(); i++) steps.get(i).setOpacity(values.get(i).floatValue());
        } else if (process instanceof GLFilterLight) {
            GLFilterLight light = (GLFilterLight) process;
            // A light layer must carry at least five values, in the order brightness, contrast,
            // fade, highlight, shadow.
            light.setBrightness(values.get(0).floatValue());
            light.setContrast(values.get(1).floatValue());
            light.setFade(values.get(2).floatValue());
            light.setHighlight(values.get(3).floatValue());
            light.setShadow(values.get(4).floatValue());
        } else if (process instanceof GLFilterColor) {
            ((GLFilterColor) process).setHue(values.get(0).floatValue());
        } else {
            // Any other filter takes its strength from the first value.
            process.setStrength(values.get(0).floatValue());
        }
        return process;
    }

    /**
     * A filter preset's steps as a chain in their order: a sketch step a GLFilterSketch, any other
     * a GLFilterLookup with the step's lookup image, channel turn and (EDGE_LOOKUP) edges. Null
     * without a preset.
     */
    private GLProcess presetProcess(FilterPresetItem item) {
        if (item == null) return null;
        GLProcessGroup group = new GLProcessGroup(mGLContext);
        for (FilterPresetProcess step : item.getProcesses()) {
            OptionMap data = step.getData();
            // A lookup step with no "lut" gets null, and one with no "channel" gets 0.
            group.getProcesses().add(step.getType() == FilterPresetProcess.Type.SKETCH ? new GLFilterSketch(mGLContext)
                    : new GLFilterLookup(mGLContext, data.getString("lut", null), data.getInt("channel", 0), step.getType() == FilterPresetProcess.Type.EDGE_LOOKUP));
        }
        return group;
    }

    /**
     * The transition's filter from the clip's buffer (input) into the next clip's (primary) at the
     * track time, over the transition's range: its progress runs from 0 at the start to 1 at the
     * end. A masking transition blends through its mask image at the time (secondary).
     */
    private GLBuffer transitionBuffer(Transition transition, GLBuffer buffer, GLBuffer nextBuffer, Time time) {
        // Cached by the transition object, so the filter is built once per transition.
        GLProcess filter = mPartProcesses.get(transition);
        if (filter == null) {
            filter = transitionProcess(transition);
            mPartProcesses.put(transition, filter);
        }
        // The range is set on every pass, so a transition that has moved is drawn over its current
        // range.
        filter.setTimeRange(transition.getTimeRange());
        Option option = new Option();
        option.time = time;
        option.setPrimaryBuffer(nextBuffer);
        // The hue slider gives degrees.
        if (transition instanceof ComplexTransition) ((GLFilterBlendBufferAlpha) ((GLProcessGroup) filter).getProcesses().get(1)).setHue(transition.getHue() / 360.0f);
        if (!(filter instanceof GLFilterTransitionMask)) return runPart(filter, buffer, option, nextBuffer);
        // The mask image at the track time is passed as an extra input to runPart, so it stays
        // held while the filter runs.
        GLBuffer mask = new TrackImageSource((AssetTransition) transition).poolTextureBuffer(time, GLBufferPool.defaultPool());
        filter.setSecondaryBuffer(mask);
        return runPart(filter, buffer, option, nextBuffer, mask);
    }

    /**
     * A masking transition (a bare AssetTransition) whose mask images can be read gets the mask
     * filter; any other the filter named by the first word of its name (Slide Left:
     * GLFilterTransitionSlide), else a dissolve, and a complex transition that filter with its
     * video (colour over alpha) drawn on top, covering the track and turned by its hue.
     */
    private GLProcess transitionProcess(Transition transition) {
        if (transition instanceof AssetTransition && maskReady((AssetTransition) transition)) {
            // The mask keeps its shape, cropped about the centre (the preset has one per orientation).
            GLFilterTransitionMask mask = new GLFilterTransitionMask(mGLContext);
            mask.setTransformMode(GLTransformMode.NONE, GLFillMode.ASPECT_FILL, GLMaskPosition.CENTER);
            return mask;
        }
        // A name without a space uses the whole name.
        String className = GLFilterTransitionBasic.class.getPackage().getName() + ".GLFilterTransition" + transition.getName().split(" ")[0];
        GLProcess filter = GLProcessCreator.getProcess(new OptionMap("class", className), null, mGLContext);
        // The filter is replaced by a dissolve when the class can't be built or isn't a basic
        // transition.
        if (!(filter instanceof GLFilterTransitionBasic)) filter = new GLFilterTransitionDissolve(mGLContext);
        if (!(transition instanceof ComplexTransition)) return filter;

        GLFilterBlendBufferAlpha overlay = new GLFilterBlendBufferAlpha(mGLContext);
        overlay.setAlphaEnabled(true);
        overlay.setBlendMode(GLBlendMode.NORMAL);
        // The overlay starts with a default transform until its first frame sets the scale.
        overlay.setTransform3D(new Transform3D());
        overlay.setImageSource(new TrackImageSource(((ComplexTransition) transition).getAssetTransition()) {
            @Override
            public GLBuffer poolTextureBuffer(Time time, GLBufferPool pool) {
                GLBuffer frame = super.poolTextureBuffer(time, pool);
                if (frame != null) {
                    // Scale 1 is the frame's own pixel size, and its upper half is the colour.
                    Transform3D transform = new Transform3D();
                    // For example, a 1080 by 1920 track and a 540 by 1920 frame give sx = 2 and sy
                    // = 1920 × 2 / 1920 = 2.
                    transform.scale.sx = mTrack.getSize().width / frame.getSize().width;
                    transform.scale.sy = mTrack.getSize().height * 2.0 / frame.getSize().height;
                    overlay.setTransform3D(transform);
                }
                return frame;
            }
        });
        GLProcessGroup group = new GLProcessGroup(mGLContext);
        group.getProcesses().addAll(Arrays.asList(filter, overlay));
        return group;
    }

    /**
     * Whether the masking transition's mask images are ready, taking them first from its preset
     * for the track's orientation when the transition was made without them (loaded, reformatted).
     */
    private boolean maskReady(AssetTransition transition) {
        // If the resources are missing, they are prepared from the preset for the track's size.
        // The check is then repeated, so the result reflects the state after preparing.
        if (!transition.checkResource(transition.getDuration())) {
            TransitionPresetItem item = TransitionPresetData.data().getItem(transition.getCategoryName(), transition.getName());
            if (item != null && item.isMasking()) transition.prepareMultiSource(GlobalContext.context(), item.getSources(new Size(mTrack.getSize())), item.getGroupName(), transition.getDuration(), null, null);
        }
        return transition.checkResource(transition.getDuration());
    }

    /**
     * Runs a layer or transition process with its input and other inputs held, so the pool cannot
     * hand one of them out as the output.
     */
    private GLBuffer runPart(GLProcess process, GLBuffer buffer, Option option, GLBuffer... inputs) {
        mRunParts.add(process);
        List<GLBuffer> held = new ArrayList<>(Arrays.asList(inputs));
        held.add(buffer);
        // Every input is held during the run and released afterwards. The output is returned
        // unheld.
        for (GLBuffer input : held) input.getUsingPool().holdObject(input);
        GLBuffer output = process.processBuffer(buffer, option);
        for (GLBuffer input : held) input.getUsingPool().unholdObject(input);
        return output;
    }

    /**
     * The addons showing at the time are collected group by group in sorted order. The preview
     * addon comes last, unless it is already in the list.
     */
    private void prepareProcesses(TimeRange at) {
        List<Addon> addons = new ArrayList<>();
        for (AddonTrackGroup group : mTrack.getSortedAddonTrackGroups()) addons.addAll(group.getSortAddons(at));
        if (mPreviewAddon != null && !addons.contains(mPreviewAddon)) addons.add(mPreviewAddon);

        List<GLProcess> oldProcesses = new ArrayList<>(getProcesses());
        List<GLProcess> processes = new ArrayList<>();
        for (Addon addon : addons) {
            GLProcess process = null;
            for (GLProcess oldProcess : oldProcesses) {
                // The first similar old process is taken and then removed from the candidates, so
                // two addons never share one process.
                if (GLTrackProcessAddAddon.similarProcess(this, oldProcess, addon)) {
                    process = oldProcess;
                    break;
                }
            }
            if (process != null) {
                oldProcesses.remove(process);
            } else {
                // A process that can't be created is skipped, so that addon isn't drawn in this
                // pass.
                process = GLTrackProcessAddAddon.createProcess(this, addon);
            }
            if (process != null) processes.add(process);
        }
        // Old processes no addon matched are destroyed before the list is replaced.
        for (GLProcess oldProcess : oldProcesses) oldProcess.destroy();
        getProcesses().clear();
        getProcesses().addAll(processes);
    }

    @Override
    public void destroy() {
        // Destroys every cached layer and transition process and both frame renders before the
        // group's own teardown.
        for (GLProcess part : mPartProcesses.values()) part.destroy();
        mPartProcesses.clear();
        mRunParts.clear();
        for (GLRenderBufferAdditional render : mFrameRenders) if (render != null) render.destroy();
        super.destroy();
    }
}
