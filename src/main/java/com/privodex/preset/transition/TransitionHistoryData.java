/*
 * A PresetHistory over the preference key "TransitionHistory", created only through parse().
 */
package com.privodex.preset.transition;

import com.privodex.preset.PresetHistory;

/**
 * The transitions used recently, kept in the preferences.
 */
public class TransitionHistoryData extends PresetHistory {

    private TransitionHistoryData() {
        super("TransitionHistory");
    }

    /**
     * Each call makes a new instance over the same key.
     */
    public static TransitionHistoryData parse() {
        return new TransitionHistoryData();
    }
}
