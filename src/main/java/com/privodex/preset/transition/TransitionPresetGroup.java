/*
 * A typed PresetGroup of TransitionPresetItem.
 */
package com.privodex.preset.transition;

import com.privodex.preset.PresetGroup;

public class TransitionPresetGroup extends PresetGroup<TransitionPresetItem> {

    public TransitionPresetGroup() {
        // Leaves the group without a name.
        super(null);
    }

    public TransitionPresetGroup(String name) {
        super(name);
    }
}
