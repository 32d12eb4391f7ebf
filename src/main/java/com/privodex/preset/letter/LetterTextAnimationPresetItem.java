/*
 * A text animation that keeps a reference to its owning group in addition to the group's name from
 * PresetItem.
 */
package com.privodex.preset.letter;

import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetItem;

/**
 * A text animation, by name, in its group.
 */
public class LetterTextAnimationPresetItem extends PresetItem {

    private final PresetGroup<LetterTextAnimationPresetItem> mGroup;

    public LetterTextAnimationPresetItem(String name, PresetGroup<LetterTextAnimationPresetItem> group) {
        // The group name is read at construction, so the group's name must already be set.
        super(name, group.getName());
        mGroup = group;
    }

    public PresetGroup<LetterTextAnimationPresetItem> getGroup() {
        return mGroup;
    }
}
