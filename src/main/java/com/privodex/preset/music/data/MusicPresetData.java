/*
 * Holds the music tracks as PresetData stored under KEY, reached by name through its group.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.music.preset.MusicPresetItem;

/**
 * The music tracks from data/music/music_presets.xml, in one group, found by name.
 */
public class MusicPresetData extends PresetData<PresetGroup<MusicPresetItem>, MusicPresetItem> {

    public static final String KEY = "music-presets";
}
