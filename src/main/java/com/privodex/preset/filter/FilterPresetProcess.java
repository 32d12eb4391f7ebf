/*
 * One immutable step of a filter preset, as created by FilterPresetParser. Its Type also supplies
 * the slider label that FilterPresetItem compares and sorts by.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;

/**
 * One step of a filter preset: its type, its default opacity (the slider's start value) and
 * its data (the LUT image name under "lut", the swapped channel under "channel").
 */
public class FilterPresetProcess {

    public enum Type {
        LUT("Opacity"),
        CHANNEL_SWAP("Channel Swap"),
        EDGE_LOOKUP("Edge Opacity"),
        SKETCH("Sketch");

        /**
         * Several types may share nothing but this label. compareProcessTo matches processes by
         * label, not by enum constant.
         */
        private final String mSliderName;

        Type(String sliderName) {
            mSliderName = sliderName;
        }

        /** The name the filter panel shows on, and styles, this process's slider by. */
        public String toSliderName() {
            return mSliderName;
        }
    }

    private final Type mType;
    private final double mOpacity;
    private final OptionMap mData;

    public FilterPresetProcess(Type type, double opacity, OptionMap data) {
        mType = type;
        mOpacity = opacity;
        // The map is kept by reference, so later changes to it by the caller show through getData.
        mData = data;
    }

    public Type getType() {
        return mType;
    }

    public double getOpacity() {
        return mOpacity;
    }

    public OptionMap getData() {
        return mData;
    }
}
