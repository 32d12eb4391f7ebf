/*
 * Fixes the preferences key to "AnimationHistory". parse builds a fresh instance, which reloads
 * the stored names.
 */
package com.privodex.preset.animation;

import com.privodex.preset.PresetHistory;

/**
 * The animations used recently, kept in the preferences.
 */
public class AnimationHistoryData extends PresetHistory {

    private AnimationHistoryData() {
        super("AnimationHistory");
    }

    public static AnimationHistoryData parse() {
        return new AnimationHistoryData();
    }
}
