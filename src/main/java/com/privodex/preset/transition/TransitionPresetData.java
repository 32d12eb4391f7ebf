/*
 * The transition data as stored in PresetStore under KEY; data() fetches it back.
 */
package com.privodex.preset.transition;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

/**
 * The transitions from data/transition-presets.xml, by group. Item (0, 0) is NONE.
 */
public class TransitionPresetData extends PresetData<TransitionPresetGroup, TransitionPresetItem> {

    public static final String KEY = "transition-presets";

    public static TransitionPresetData data() {
        // The cast fails if data of another type is stored under KEY.
        return (TransitionPresetData) PresetStore.store().getData(KEY);
    }
}
