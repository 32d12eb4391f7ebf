/*
 * Holds the state of one sticker and moves it between saved data, the GL chain and copies. The
 * constructor reads a saved "sticker" element and the "transform3d", "animation-in" and
 * "animation-out" elements beside it. appendBasicTo writes those same elements with the same
 * attribute names, so a saved sticker reads back unchanged. getGLProcessInfoMap joins the options
 * with the current values for the process that draws the sticker. clone gives the copy its own
 * placement and animations, so moving or animating the copy leaves the original in place.
 */
package com.privodex.av.multitrack.addon.sticker;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.lang.transform.Transform3DAnimationCreator;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;

/**
 * A sticker on the track: its source kind, size, colour, hue, opacity, flip, placement
 * (Transform3D) and in/out animations.
 */
public class StickerAddon extends Addon {

    /**
     * The kind of source the sticker plays.
     */
    public enum Type {
        /**
         * IMAGE is the default kind, and it is kept whenever the options carry no "sticker"
         * element.
         */
        IMAGE, GIF, VIDEO, SEQUENCE;

        public boolean isVideo() { return this == VIDEO; }

        public boolean isSequence() { return this == SEQUENCE; }
    }

    protected String mName;
    protected Type mAssetType = Type.IMAGE;
    protected StickerPresetItem.ColorType mColorType;
    protected String mColor;
    protected String mColorDefault;
    protected float mHue;
    /**
     * Fully opaque unless saved data says otherwise.
     */
    protected float mOpacity = 1.0f;
    protected boolean mFlip;
    /**
     * On by default for a new sticker. Boolean.parseBoolean turns a missing "animate-enabled"
     * attribute into false, so saved data without that attribute loads with animation off.
     */
    protected boolean mAnimateEnabled = true;
    protected boolean mAlphaEnabled;
    protected boolean mSelectedAlpha;
    /**
     * The size used when nothing else sets one. ImageStickerAddon replaces it with the image's
     * pixel size when it can read that size.
     */
    protected Size mSize = new Size(500, 500);
    protected Ratio mRatio = new Ratio(1, 1);
    protected Transform3D mTransform3D = new Transform3D();
    protected Transform3DAnimation mAnimationIn;
    protected Transform3DAnimation mAnimationOut;
    /**
     * Holds the image file name and image URL that appendBasicTo writes back, and it is the base
     * of the GL process map.
     */
    protected OptionMap mOptions;
    protected StickerPresetItem mPresetItem;

    /**
     * Saved data has the sticker's values (and an image sticker's options) in a "sticker"
     * element, its placement and animations in elements beside it; the preset is found by name.
     */
    public StickerAddon(OptionMap options) {
        super(options);
        OptionMap sticker = options.get("sticker");
        // Without a "sticker" element, mOptions is the options map itself, not a copy, and every
        // other field keeps its default.
        mOptions = sticker != null ? new OptionMap(sticker) : options;
        if (sticker == null) return;
        mName = sticker.getString("name");
        mPresetItem = StickerManager.manager().getStickerPreset(mName);
        // The asset type, hue and opacity must all be present. Type.valueOf and Float.parseFloat
        // throw on a missing or malformed value, so the load fails.
        mAssetType = Type.valueOf(sticker.getString("asset-type"));
        String colorType = sticker.getString("color-type");
        // The colour type is optional. Without it, mColorType stays null.
        if (colorType != null) mColorType = StickerPresetItem.ColorType.valueOf(colorType);
        mColor = sticker.getString("color");
        mHue = Float.parseFloat(sticker.getString("hue"));
        mOpacity = Float.parseFloat(sticker.getString("opacity"));
        mFlip = Boolean.parseBoolean(sticker.getString("flip"));
        mAnimateEnabled = Boolean.parseBoolean(sticker.getString("animate-enabled"));
        // The placement is read before the animations because readAnimation builds each animation
        // against mTransform3D.
        mTransform3D = readTransform3D(options.get("transform3d"));
        mAnimationIn = readAnimation(options.get("animation-in"));
        mAnimationOut = readAnimation(options.get("animation-out"));
    }

    private Transform3DAnimation readAnimation(OptionMap map) {
        // A missing element gives no animation, which matches appendBasicTo writing an animation
        // only when it is set.
        return map == null ? null : Transform3DAnimationCreator.transform3DAnimation(mTransform3D, map);
    }

    /**
     * Writes the sticker's values, placement and animations besides the addon's timing.
     */
    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);
        // The image file name and URL come from mOptions, so an image sticker's path is written
        // inside the sticker element, where ImageStickerAddon reads it on load.
        data.appendTabFormat("<sticker" + attribute("name", mName) + attribute("asset-type", mAssetType) +
                attribute("color-type", mColorType) + attribute("color", mColor) + attribute("hue", mHue) +
                attribute("opacity", mOpacity) + attribute("flip", mFlip) + attribute("animate-enabled", mAnimateEnabled) +
                attribute(StickerParsableKey.IMAGE_FILE_NAME.toString(), mOptions.get(StickerParsableKey.IMAGE_FILE_NAME.toString())) +
                attribute(StickerParsableKey.IMAGE_URL.toString(), mOptions.get(StickerParsableKey.IMAGE_URL.toString())) + " />");
        data.appendTabFormat("<transform3d " + transform3DDescription(mTransform3D) + "/>");
        if (mAnimationIn != null) data.appendTabFormat("<animation-in " + mAnimationIn.parsableDescription() + "/>");
        if (mAnimationOut != null) data.appendTabFormat("<animation-out " + mAnimationOut.parsableDescription() + "/>");
    }

    @Override
    public StickerAddon clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference. The placement and the two animations are cloned
        // here, and mOptions and the preset item are not cloned here.
        StickerAddon addon = (StickerAddon) super.clone();
        addon.mTransform3D = mTransform3D == null ? null : mTransform3D.clone();
        addon.mAnimationIn = mAnimationIn == null ? null : mAnimationIn.clone();
        addon.mAnimationOut = mAnimationOut == null ? null : mAnimationOut.clone();
        return addon;
    }

    /**
     * What the GL process that draws this sticker is built from.
     */
    public OptionMap getGLProcessInfoMap() {
        // The map starts as a copy of mOptions, so the puts below don't change the sticker's
        // options. The current values overwrite any option of the same name, so edits made through
        // the setters reach the process.
        OptionMap map = new OptionMap(mOptions);
        map.put("class", GLProcess.class.getName());
        map.put("opacity", mOpacity);
        map.put("hue", mHue);
        map.put("flip", mFlip);
        map.put("transform3d", mTransform3D);
        return map;
    }

    /**
     * The length comes from the natural time range, not from a stored value.
     */
    public Time getDuration() { return getNaturalTimeRange().getDuration(); }

    public StickerPresetItem getPresetItem() { return mPresetItem; }

    public void setPresetItem(StickerPresetItem presetItem) { mPresetItem = presetItem; }

    public String getName() { return mName; }

    public void setName(String name) { mName = name; }

    public Type getAssetType() { return mAssetType; }

    public void setAssetType(Type assetType) { mAssetType = assetType; }

    public StickerPresetItem.ColorType getColorType() { return mColorType; }

    public void setColorType(StickerPresetItem.ColorType colorType) { mColorType = colorType; }

    public String getColor() { return mColor; }

    public void setColor(String color) { mColor = color; }

    public String getColorDefault() { return mColorDefault; }

    public float getHue() { return mHue; }

    public void setHue(float hue) { mHue = hue; }

    public float getOpacity() { return mOpacity; }

    public void setOpacity(float opacity) { mOpacity = opacity; }

    public boolean getFlip() { return mFlip; }

    public void setFlip(boolean flip) { mFlip = flip; }

    public float getSpeed() { return (float) mSpeed; }

    public void setSpeed(float speed) { mSpeed = speed; }

    public boolean getAnimateEnabled() { return mAnimateEnabled; }

    public void setAnimateEnabled(boolean animateEnabled) { mAnimateEnabled = animateEnabled; }

    public boolean getAlphaEnabled() { return mAlphaEnabled; }

    public void setSelectedAlpha(boolean selectedAlpha) { mSelectedAlpha = selectedAlpha; }

    public Size getSize() { return mSize; }

    public Ratio getRatio() { return mRatio; }

    public Transform3D getTransform3D() { return mTransform3D; }

    public void setTransform3D(Transform3D transform3D) { mTransform3D = transform3D; }

    public Transform3DAnimation getAnimationIn() { return mAnimationIn; }

    public void setAnimationIn(Transform3DAnimation animationIn) { mAnimationIn = animationIn; }

    public Transform3DAnimation getAnimationOut() { return mAnimationOut; }

    public void setAnimationOut(Transform3DAnimation animationOut) { mAnimationOut = animationOut; }

    public boolean hasAnimation() { return mAnimationIn != null || mAnimationOut != null; }

    /**
     * With both animations cleared, hasAnimation returns false and appendBasicTo writes neither
     * animation element.
     */
    public void resetAnimation() {
        mAnimationIn = null;
        mAnimationOut = null;
    }
}
