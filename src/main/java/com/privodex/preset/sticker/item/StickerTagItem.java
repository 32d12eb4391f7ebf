/*
 * A sticker tag that owns a mutable list of stickers, filled in place by the parser, with a
 * shuffled copy on request.
 */
package com.privodex.preset.sticker.item;

import com.privodex.preset.PresetTagItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sticker tag and the stickers it lists; its title is the language key's string.
 */
public class StickerTagItem extends PresetTagItem {

    /**
     * Returned directly by getPresets, so additions there change the tag itself.
     */
    protected final List<StickerPresetItem> mPresets = new ArrayList<>();

    public StickerTagItem(String name, Type type, String languageKey) {
        // Sticker tags belong to no group, so the group name is null.
        super(name, null, type, languageKey);
    }

    public List<StickerPresetItem> getPresets() {
        return mPresets;
    }

    /** A new list of the tag's stickers in random order. */
    public List<StickerPresetItem> getShufflePresets() {
        // Copies first, so shuffling never reorders the tag's own list.
        List<StickerPresetItem> presets = new ArrayList<>(mPresets);
        Collections.shuffle(presets);
        return presets;
    }
}
