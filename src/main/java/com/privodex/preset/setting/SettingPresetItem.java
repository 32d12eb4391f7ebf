/*
 * An immutable settings row built by SettingPresetParser. The row layout and the tap action are
 * chosen from its type and name strings, and its texts come from string resource keys.
 */
package com.privodex.preset.setting;

import com.privodex.preset.PresetItem;

/**
 * A row of the settings screen. Its type picks the row layout (premium_banner, photo_banner,
 * instagram_photo_banner, instagram_center_button, instagram_tag_button, top_uri, icon_uri,
 * icon_toggle, icon_text, icon_text_sub, bottom); its name picks what a tap does; its value is what
 * the tap uses (an app key, an account name, a tag). The keys name string resources.
 */
public class SettingPresetItem extends PresetItem {

    private final String mType;
    private final String mLocaleKey;
    /**
     * Null, like the short description key and the locale key, when the item element lacks the
     * attribute.
     */
    private final String mDescriptionKey;
    private final String mShortDescriptionKey;
    /**
     * Read with attrBoolean from the item's update attribute.
     */
    private final boolean mUpdate;
    private final String mValue;

    public SettingPresetItem(String name, String groupName, String type, String localeKey,
                             String descriptionKey, String shortDescriptionKey, boolean update) {
        // Gives an empty value, the same default the parser uses, so rows never hold a null value
        // from either path.
        this(name, groupName, type, localeKey, descriptionKey, shortDescriptionKey, update, "");
    }

    public SettingPresetItem(String name, String groupName, String type, String localeKey,
                             String descriptionKey, String shortDescriptionKey, boolean update, String value) {
        // The group name is the section's name, the key its group is stored under in
        // SettingPresetData.
        super(name, groupName);
        mType = type;
        mLocaleKey = localeKey;
        mDescriptionKey = descriptionKey;
        mShortDescriptionKey = shortDescriptionKey;
        mUpdate = update;
        mValue = value;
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

    /** The row's value; empty when the data gives none. */
    public String getValue() {
        return mValue;
    }
}
