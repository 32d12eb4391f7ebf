/*
 * Holds the per-clip settings on top of ClipBase's timing and layers: identifier, foreground and
 * background volume, flip, pass range, animation and a source error. The OptionMap constructor
 * reads back the attributes appendBeginTo writes and the layer elements appendBasicTo writes, so
 * both sides must keep the same keys and value formats. clone gives an independent copy with the
 * same identifier, and refreshIdentifier then lets that copy be addressed on its own. A pass range
 * change reruns refreshNaturalDuration, so durations that depend on it stay current.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.geometry.Flip;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip of the track: ClipBase's timing plus its identity, volumes, flip, pass range, animation
 * and the error met while reading its source.
 */
public class Clip extends ClipBase {

    protected double mVolume = defaultVolume();
    protected double mBackgroundVolume = defaultBackgroundVolume();
    protected Flip mFlip = Flip.NONE;
    protected AnimationPresetValue mAnimationValue = AnimationPresetData.noneValue();
    /**
     * Null until setException stores the error met while reading the clip's source.
     */
    protected Exception mException;

    public static double defaultVolume() { return 1.0; }

    public static double defaultBackgroundVolume() { return 1.0; }

    public Clip() {
        // Every new clip takes a fresh value from generateClipIdentifier; the OptionMap
        // constructor may then overwrite it with a saved one.
        mIdentifier = generateClipIdentifier();
    }

    /**
     * Reads what appendBasicTo wrote: identifier, timing, trims, speed, delays, pass range,
     * volumes, flip and the INPUT layers.
     */
    public Clip(OptionMap map) {
        this();
        if (map.containsKey("id")) {
            mIdentifier = Long.parseLong(map.getString("id"));
            // The counter starts again in each process; it is moved past loaded identifiers so new
            // clips don't take one of them.
            while (generateClipIdentifier() < mIdentifier) { }
        }
        // The timing, volume, flip and delay keys are read only when duration is present, and are
        // expected to be there alongside it.
        if (map.containsKey("duration")) {
            mDuration.set(Time.valueOf(Long.parseLong(map.getString("duration"))));
            mVideoFront.set(Time.valueOf(Long.parseLong(map.getString("video-front"))));
            mVideoBack.set(Time.valueOf(Long.parseLong(map.getString("video-back"))));
            mSpeed = Double.parseDouble(map.getString("speed"));
            // The rate is the reciprocal of the speed: speed 2.0 gives 0.5.
            mSpeedRate = 1.0 / mSpeed;
            mVolume = Double.parseDouble(map.getString("volume"));
            mBackgroundVolume = Double.parseDouble(map.getString("background-volume"));
            mFlip = Flip.valueOf(map.getString("flip"));
            setFrontDelayRange(new TimeRange(map.getString("front-delay")));
            setLastDelayRange(new TimeRange(map.getString("last-delay")));
        }
        // pass-secondary is read whenever pass-primary is present, as appendBeginTo writes both or
        // neither.
        if (map.containsKey("pass-primary")) {
            mPassRange = new PassRange();
            mPassRange.setPrimaryRange(new TimeRange(map.getString("pass-primary")));
            mPassRange.setSecondaryRange(new TimeRange(map.getString("pass-secondary")));
        }
        List<OptionMap> layers = map.get("layer-list");
        if (layers != null) {
            for (OptionMap layerMap : layers) {
                Layer layer = new Layer(layerMap.getString("type"), layerMap.getString("name"), layerMap.getString("tag"));
                List<Double> values = new ArrayList<>();
                String valueString = layerMap.getString("values", "");
                // Values are comma-separated doubles; an empty or missing values string, or an
                // empty piece, adds nothing, so such a layer gets an empty list.
                for (String value : valueString.split(",")) if (!value.isEmpty()) values.add(Double.parseDouble(value));
                layer.setValues(values);
                // Every layer read here goes back as an INPUT layer, the only location
                // appendBasicTo writes.
                addLayer(layer, Layer.Location.INPUT);
            }
        }
    }

    /**
     * A deep copy: layers, pass range and transition are copied too; the identifier is kept.
     */
    @Override
    public Clip clone() {
        try {
            // The lines after this replace the layers, pass range, transition and leading and
            // priority ranges with copies, so edits to the clone don't reach this clip.
            Clip clip = (Clip) super.clone();
            copyLayersTo(clip);
            clip.mPassRange = mPassRange == null ? null : new PassRange(mPassRange);
            clip.mTransition = mTransition == null ? null : mTransition.clone();
            clip.mLeadingRange = mLeadingRange.clone();
            clip.mPriorityRange = mPriorityRange.clone();
            return clip;
        } catch (CloneNotSupportedException e) {
            // Reaching here would mean a superclass refused cloning; it is raised as an error
            // instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Gives the clip a new identifier, as a copy needs to be addressed on its own.
     */
    public void refreshIdentifier() {
        mIdentifier = generateClipIdentifier();
    }

    public double getVolume() { return mVolume; }

    public void setVolume(double volume) { mVolume = volume; }

    public double getBackgroundVolume() { return mBackgroundVolume; }

    public void setBackgroundVolume(double backgroundVolume) { mBackgroundVolume = backgroundVolume; }

    public Flip getFlip() { return mFlip; }

    public void setFlip(Flip flip) { mFlip = flip; }

    public PassRange getPassRange() { return mPassRange; }

    /**
     * The pass range changes the pass-ranged duration, so the transition is placed again.
     */
    public void setPassRange(PassRange passRange) {
        mPassRange = passRange;
        refreshNaturalDuration();
    }

    /**
     * Where the kept span starts in the clip: the end of the head cut (the primary pass range),
     * or zero without one.
     */
    public Time getPassStart() {
        // A primary range that is present but not valid counts as none, so the start is zero.
        return mPassRange != null && mPassRange.isPrimaryRangeValid() ? mPassRange.getPrimaryRange().getEnd() : Time.zero();
    }

    /** The animation the clip's canvas layer holds (AnimationCommand writes "canvas-animation"), else the one set here. */
    public AnimationPresetValue getAnimationValue() {
        // The canvas layer's entry wins whenever it is an AnimationPresetValue; a missing layer,
        // missing entry or other type falls back to mAnimationValue.
        Object value = getOperationLayer() != null ? getOperationLayer().getOptionMap().get("canvas-animation") : null;
        return value instanceof AnimationPresetValue ? (AnimationPresetValue) value : mAnimationValue;
    }

    public void setAnimationValue(AnimationPresetValue animationValue) { mAnimationValue = animationValue; }

    public boolean hasAnimation() {
        AnimationPresetValue animationValue = getAnimationValue();
        // An animation counts only when its item exists and its name is not none, ignoring case.
        return animationValue != null && animationValue.getItem() != null && !"none".equalsIgnoreCase(animationValue.getItem().getName());
    }

    public boolean hasTransition() { return mTransition != null; }

    public Exception getException() { return mException; }

    public void setException(Exception exception) { mException = exception; }

    /**
     * Removes the front and last delays.
     */
    public void resetDelay() {
        setFrontDelayRange(TimeRange.zero());
        setLastDelayRange(TimeRange.zero());
    }

    /**
     * The clip's frame in the track as ratios of the track size (0 to 1): the clip's natural size
     * fitted inside the track and centred.
     */
    public RectF getRatioFrame(SizeF trackSize) {
        SizeF size = getNaturalSize();
        // A zero size on either side can't be fitted, so the frame is the whole track.
        if (size.isZero() || trackSize.isZero()) return new RectF(0, 0, 1, 1);
        // The smaller of the two scale factors keeps the whole clip inside the track: a 1920x1080
        // clip in a 1080x1080 track scales by 0.5625, giving width 1 and height 0.5625 centred at
        // 0.21875 from the top.
        float scale = Math.min(trackSize.width / size.width, trackSize.height / size.height);
        float width = size.width * scale / trackSize.width;
        float height = size.height * scale / trackSize.height;
        return new RectF((1 - width) / 2, (1 - height) / 2, width, height);
    }

    /**
     * The runtime class name, so a subclass writes its own type.
     */
    public String classType() { return getClass().getName(); }

    @Override
    public void appendBeginTo(Data data) {
        // These attribute names are the keys the OptionMap constructor reads back; times are
        // written as raw values that it turns back with Time.valueOf, and the pass attributes
        // appear only with a pass range.
        data.appendTabFormat("<clip type='" + classType() + "' id='" + mIdentifier +
                "' duration='" + mDuration.getValue() + "' video-front='" + mVideoFront.getValue() +
                "' video-back='" + mVideoBack.getValue() + "' speed='" + mSpeed +
                "' volume='" + mVolume + "' background-volume='" + mBackgroundVolume + "' flip='" + mFlip.name() +
                "' front-delay='" + mFrontDelayRange.toParsableString() + "' last-delay='" + mLastDelayRange.toParsableString() +
                (mPassRange == null ? "" : "' pass-primary='" + mPassRange.getPrimaryRange().toParsableString() +
                        "' pass-secondary='" + mPassRange.getSecondaryRange().toParsableString()) + "' >");
    }

    @Override
    public void appendBasicTo(Data data) {
        for (Layer layer : getLayers(Layer.Location.INPUT)) {
            StringBuilder values = new StringBuilder();
            if (layer.getValues() != null) {
                // Values are joined with commas and no separator before the first, the form the
                // OptionMap constructor splits.
                for (Double value : layer.getValues()) values.append(values.length() == 0 ? "" : ",").append(value);
            }
            // Type, name and tag go through Data.escape, and a null tag leaves the attribute out.
            data.appendTabFormat("<layer type='" + Data.escape(layer.getType()) + "' name='" + Data.escape(layer.getName()) +
                    (layer.getTag() == null ? "" : "' tag='" + Data.escape(layer.getTag())) + "' values='" + values + "' />");
        }
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabFormat("</clip>");
    }
}
