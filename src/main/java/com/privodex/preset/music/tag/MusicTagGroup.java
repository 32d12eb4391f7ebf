/*
 * Typed PresetGroup of MusicTagItem; MusicTagParser builds the global, theme and style groups from
 * it.
 */
package com.privodex.preset.music.tag;

import com.privodex.preset.PresetGroup;

/**
 * Music tags keyed by name (the history tag by its id).
 */
public class MusicTagGroup extends PresetGroup<MusicTagItem> {

    public MusicTagGroup(String name) {
        super(name);
    }
}
