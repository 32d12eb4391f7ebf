/*
 * A tag whose track list is rebuilt from the names saved in a PresetHistory, then kept in step
 * with it as tracks are added.
 */
package com.privodex.preset.music.tag;

import com.privodex.preset.PresetHistory;
import com.privodex.preset.music.preset.MusicPresetItem;

import java.util.List;

/**
 * The "History" tag: the tracks added most recently, newest first, kept in the preferences.
 */
public class MusicTagHistoryItem extends MusicTagItem {

    private final PresetHistory mHistory = new PresetHistory("MusicHistory") { };

    public MusicTagHistoryItem(String languageKey, String thumbnailName, List<MusicPresetItem> allPresets) {
        super("HISTORY", null, Type.STYLE, languageKey, null, null, thumbnailName);
        // Each saved name that matches is prepended, so the order reverses: saved names [a, b]
        // give the list [b, a]. Names with no matching track are dropped.
        for (String name : mHistory.getPresetNames()) {
            for (MusicPresetItem item : allPresets) {
                if (item.getName().equals(name)) {
                    mPresets.add(0, item);
                }
            }
        }
    }

    @Override
    public boolean isTagHistory() {
        return true;
    }

    public void addPresetItem(MusicPresetItem item) {
        // Removing first means a re-added track moves to the front instead of appearing twice. The
        // history is then told the same name.
        mPresets.remove(item);
        mPresets.add(0, item);
        mHistory.addPresetName(item.getName());
    }
}
