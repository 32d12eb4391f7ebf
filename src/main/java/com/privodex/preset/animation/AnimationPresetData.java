/*
 * Reads the parsed animation data from PresetStore under KEY and provides a NONE value even before
 * parsing.
 */
package com.privodex.preset.animation;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

/**
 * The animations from data/animation-presets.json, by group. Item (0, 0) is NONE.
 */
public class AnimationPresetData extends PresetData<AnimationPresetGroup, AnimationPresetItem> {

    public static final String KEY = "animation-presets";

    /** Stands in for item (0, 0) before the presets are parsed. */
    private static final AnimationPresetItem NONE_ITEM = new AnimationPresetItem("NONE", "", 0, null, 0);

    public static AnimationPresetData data() {
        // Null until data has been stored under KEY.
        return (AnimationPresetData) PresetStore.store().getData(KEY);
    }

    /** A new value of the NONE preset with its default duration. */
    public static AnimationPresetValue noneValue() {
        AnimationPresetData data = data();
        // Empty data also falls back to NONE_ITEM, whose default duration is 0 seconds.
        AnimationPresetItem item = data != null && data.getTotalItemCount() > 0 ? data.getItem(0, 0) : NONE_ITEM;
        return AnimationPresetValue.value(item, item.getDefaultDuration());
    }
}
