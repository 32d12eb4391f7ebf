/*
 * Names the keys an addon is read from and maps each constant to its text in project data, for
 * example TIME_RANGE to "time-range".
 */
package com.privodex.av.multitrack.addon;

/**
 * The keys an addon is read from; toString gives the key as written in project data.
 */
public enum AddonParsableKey {
    ID("id"),
    TIME_DATA("time-data"),
    TIME_RANGE("time-range"),
    SPEED("speed"),
    LAYER_TAG("layer-tag"),
    LAYER_PRIORITY("layer-priority");

    private final String mKey;

    AddonParsableKey(String key) { mKey = key; }

    @Override
    public String toString() { return mKey; }
}
