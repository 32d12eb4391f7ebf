/*
 * Pairs a brush type with the option map it was constructed with; both are set once and never
 * replaced.
 */
package com.privodex.function.paint;

import com.privodex.lang.OptionMap;

/**
 * A brush: what a stroke paints (an image tiled along it, or an image that erases) and its
 * options ("image": the Bitmap).
 */
public class PaintPreset {

    public enum PaintPresetType {
        PAINT_TYPE_IMAGE, PAINT_TYPE_ERASE
    }

    public final PaintPresetType type;
    /**
     * Held as passed to the constructor and returned as is by getOptions.
     */
    private final OptionMap mOptions;

    public PaintPreset(PaintPresetType type, OptionMap options) {
        this.type = type;
        mOptions = options;
    }

    public OptionMap getOptions() { return mOptions; }
}
