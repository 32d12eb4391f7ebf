/*
 * The settings screen data as stored in PresetStore under KEY; data() fetches it back.
 */
package com.privodex.preset.setting;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

/**
 * The settings screen's sections and rows from data/setting_contents.xml.
 */
public class SettingPresetData extends PresetData<SettingPresetGroup, SettingPresetItem> {

    public static final String KEY = "setting-contents";

    public static SettingPresetData data() {
        // The cast fails if data of another type is stored under KEY.
        return (SettingPresetData) PresetStore.store().getData(KEY);
    }
}
