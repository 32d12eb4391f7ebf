/*
 * Gives each music and audio option its fixed key text, used both in saved data and in option
 * maps. Each constant stores its text once and toString returns it, so callers look an option up
 * with KEY.toString().
 */
package com.privodex.av.multitrack.addon.music;

/**
 * The keys of a music addon's options and of the audio options it gives the player; toString
 * gives the key as written. TIME_RANGE is the addon's own "time-range", which Addon reads; ID
 * ("music-id") stays apart from the addon's "id" because a preset puts its song number under it.
 */
public enum MusicParsableKey {
    ID("music-id"),
    TIME_RANGE("time-range"),
    INTRO_RANGE("intro-range"),
    NATURAL_INTRO_SECONDS("natural-intro-seconds"),
    LOOP_RANGE("loop-range"),
    OFFSET_TIME("offset-time"),
    COMPOSITION_RANGE("composition-range"),
    FADE_IN("fade-in"),
    FADE_OUT("fade-out"),
    LOOP("loop"),
    VOLUME("volume"),
    PRIMARY_ASSET_FILE_DESCRIPTOR("primary-asset-file-descriptor"),
    SECONDARY_ASSET_FILE_DESCRIPTOR("secondary-asset-file-descriptor"),
    PRIMARY_FILE_PATH("primary-file-path"),
    SECONDARY_FILE_PATH("secondary-file-path"),
    SUB_PATH("sub-path"),
    PRESET_ITEM("preset-item");

    private final String mKey;

    /**
     * Every constant here has its own text, so no two options can collide under one key in a map.
     */
    MusicParsableKey(String key) { mKey = key; }

    @Override
    public String toString() { return mKey; }
}
