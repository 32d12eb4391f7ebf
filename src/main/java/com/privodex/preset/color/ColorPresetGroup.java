/*
 * A group type for background items, named by their type's key.
 */
package com.privodex.preset.color;

import com.privodex.preset.PresetGroup;

/**
 * The backgrounds of one type.
 */
public class ColorPresetGroup extends PresetGroup<ColorPresetItem> {

    public ColorPresetGroup(String name) {
        super(name);
    }
}
