/*
 * A group of animation items. The no-argument constructor leaves the name null until setName is
 * called.
 */
package com.privodex.preset.animation;

import com.privodex.preset.PresetGroup;

public class AnimationPresetGroup extends PresetGroup<AnimationPresetItem> {

    public AnimationPresetGroup() {
        super(null);
    }

    public AnimationPresetGroup(String name) {
        super(name);
    }
}
