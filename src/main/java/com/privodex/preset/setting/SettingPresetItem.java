package com.privodex.preset.setting;

import com.privodex.preset.PresetItem;

/**
 * A row of the settings screen. Its type picks the row layout (premium_banner, photo_banner,
 * instagram_photo_banner, instagram_center_button, instagram_tag_button, top_uri, icon_uri,
 * icon_toggle, icon_text, icon_text_sub, bottom); its name picks what a tap does. The keys name
 * string resources.
 */
public class SettingPresetItem extends PresetItem {

    private final String mType;
    private final String mLocaleKey;
    private final String mDescriptionKey;
    private final String mShortDescriptionKey;
    private final boolean mUpdate;

    public SettingPresetItem(String name, String groupName, String type, String localeKey,
                             String descriptionKey, String shortDescriptionKey, boolean update) {
        super(name, groupName);
        mType = type;
        mLocaleKey = localeKey;
        mDescriptionKey = descriptionKey;
        mShortDescriptionKey = shortDescriptionKey;
        mUpdate = update;
    }

    public String getType() {
        return mType;
    }

    public String getLocaleKey() {
        return mLocaleKey;
    }

    public String getDescriptionKey() {
        return mDescriptionKey;
    }

    public String getShortDescriptionKey() {
        return mShortDescriptionKey;
    }

    /** Whether the row shows the "new" mark. */
    public boolean getUpdate() {
        return mUpdate;
    }
}
