/*
 * A process-wide singleton map from key to parsed PresetData. put and get both synchronize on the
 * store, so data stored on one thread is seen by a reader on another.
 */
package com.privodex.preset;

import java.util.HashMap;

/**
 * The one store of parsed preset data, kept under each data class's KEY.
 */
public class PresetStore {

    private static final PresetStore sStore = new PresetStore();

    private final HashMap<String, PresetData> mDataMap = new HashMap<>();

    public static PresetStore store() {
        return sStore;
    }

    public synchronized void putData(String key, PresetData data) {
        // Storing again under a key replaces the earlier data.
        mDataMap.put(key, data);
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public synchronized PresetData getData(String key) {
        return mDataMap.get(key);
    }
}
