/*
 * One font, found by FontPresetLoader, whose isAsset flag says whether its path opens through the
 * asset manager or the file system.
 */
package com.privodex.preset.font;

import com.privodex.preset.PresetItem;

/**
 * A font: its display name and its file, in the assets (a path under "font/") or on the device.
 */
public class FontPresetItem extends PresetItem {

    private final String mFilePath;
    private final boolean mAsset;

    public FontPresetItem(String name, String groupName, String filePath, boolean asset) {
        // The display name is the item's key in its group, and the file path is stored as given.
        super(name, groupName);
        mFilePath = filePath;
        mAsset = asset;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /** Whether the file path is an asset path rather than a device path. */
    public boolean isAsset() {
        return mAsset;
    }
}
