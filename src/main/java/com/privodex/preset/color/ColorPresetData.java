/*
 * Fetches the stored colour data by KEY and finds groups by a type's lowercase key. It also builds
 * standalone GLASS items that are not taken from the parsed data.
 */
package com.privodex.preset.color;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

/**
 * The canvas backgrounds from data/color-presets.json, one group per type, named by the type's
 * key.
 */
public class ColorPresetData extends PresetData<ColorPresetGroup, ColorPresetItem> {

    public static final String KEY = "color-presets";

    public static ColorPresetData data() {
        return (ColorPresetData) PresetStore.store().getData(KEY);
    }

    /** The clip shown unblurred: a GLASS item whose source is "none". */
    public static ColorPresetItem defaultNoneItem() {
        // The item belongs to no group (null group name), has a scale of 1, a blur of 0 and is not
        // premium.
        return new ColorPresetItem("NONE", null, ColorPresetItem.Type.GLASS, null, null, "none", null, 0, 1.0f, 0f, false);
    }

    public static ColorPresetItem defaultGlassItem(float blurStrength) {
        return new ColorPresetItem("GLASS", null, ColorPresetItem.Type.GLASS, null, null, "glass", null, 0, 1.0f, blurStrength, false);
    }

    public ColorPresetGroup getCanvasPresetGroup(ColorPresetItem.Type type) {
        return getGroup(type.asKey());
    }

    public ColorPresetGroup getCanvasMovingGroup() {
        // This is the group named "video".
        return getCanvasPresetGroup(ColorPresetItem.Type.VIDEO);
    }
}
