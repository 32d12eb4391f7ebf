/*
 * A sticker tag whose list is rebuilt from the names saved in a PresetHistory, then kept in step
 * with it as stickers are added.
 */
package com.privodex.preset.sticker.item;

import com.privodex.preset.PresetHistory;

import java.util.List;

/**
 * The stickers added most recently, newest first, kept in the preferences.
 */
public class StickerTagHistoryItem extends StickerTagItem {

    private final PresetHistory mHistory = new PresetHistory("StickerHistory") { };

    public StickerTagHistoryItem(String languageKey, List<StickerPresetItem> allPresets) {
        super("HISTORY", Type.STYLE, languageKey);
        // Each saved name that matches is prepended, so saved [a, b] becomes [b, a]. Names with no
        // matching sticker are dropped.
        for (String name : mHistory.getPresetNames()) {
            for (StickerPresetItem item : allPresets) {
                if (item.getName().equals(name)) {
                    mPresets.add(0, item);
                }
            }
        }
    }

    public void addPresetItem(StickerPresetItem item) {
        // Removing first moves a re-added sticker to the front instead of listing it twice, then
        // records its name.
        mPresets.remove(item);
        mPresets.add(0, item);
        mHistory.addPresetName(item.getName());
    }
}
