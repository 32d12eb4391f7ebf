/*
 * A settings section holding a type and a string resource key besides the name it is stored under.
 */
package com.privodex.preset.setting;

import com.privodex.preset.PresetGroup;

/**
 * A section of the settings screen; a section with an empty name has no title.
 */
public class SettingPresetGroup extends PresetGroup<SettingPresetItem> {

    private final String mType;
    /**
     * Null when the group element has no locale attribute.
     */
    private final String mLocaleKey;

    public SettingPresetGroup(String name, String type, String localeKey) {
        super(name);
        mType = type;
        mLocaleKey = localeKey;
    }

    public String getType() {
        return mType;
    }

    public String getLocaleKey() {
        return mLocaleKey;
    }
}
