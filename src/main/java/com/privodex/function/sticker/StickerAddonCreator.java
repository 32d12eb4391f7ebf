/*
 * Static factories for sticker addons. createStickerAddon wraps a preset in a StickerAddon with
 * empty options, copying its name and picking a type from its asset type. createImageStickerAddon
 * builds the option map an ImageStickerAddon reads, holding the image path and the cover path.
 * defaultTimeRange gives a fixed-length range starting at a time.
 */
package com.privodex.function.sticker;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.sticker.ImageStickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem;

/**
 * Makes sticker addons from sticker presets and from image files.
 */
public class StickerAddonCreator {

    public static final double DEFAULT_DURATION_SECONDS = 3.0;

    public static StickerAddon createStickerAddon(StickerPresetItem presetItem) {
        StickerAddon addon = new StickerAddon(new OptionMap());
        addon.setPresetItem(presetItem);
        addon.setName(presetItem.getName());
        // VIDEO assets become VIDEO stickers; every other asset type becomes SEQUENCE.
        addon.setAssetType(presetItem.getAssetType() == StickerPresetItem.AssetType.VIDEO ? StickerAddon.Type.VIDEO : StickerAddon.Type.SEQUENCE);
        return addon;
    }

    /**
     * An image sticker of the file at imagePath (a folder holding the options' image file name,
     * as a download leaves it, names that file); coverPath is the picture shown for it while it
     * loads.
     */
    public static Addon createImageStickerAddon(String imagePath, String coverPath, OptionMap options) {
        // Null options start from an empty map.
        OptionMap stickerOptions = new OptionMap(options != null ? options : new OptionMap());
        if (new java.io.File(imagePath).isDirectory()) {
            // For a folder, the file name already stored under IMAGE_FILE_NAME is appended, for
            // example "/cache/s1" with "a.png" becomes "/cache/s1/a.png".
            imagePath = imagePath + "/" + stickerOptions.getString(StickerParsableKey.IMAGE_FILE_NAME.toString());
        }
        // The key then holds the full path in both cases, replacing any bare file name it held.
        stickerOptions.put(StickerParsableKey.IMAGE_FILE_NAME.toString(), imagePath);
        stickerOptions.put("cover-path", coverPath);
        return new ImageStickerAddon(stickerOptions);
    }

    /**
     * DEFAULT_DURATION_SECONDS from the current time.
     */
    public static TimeRange defaultTimeRange(StickerAddon addon, Time currentTime) {
        return new TimeRange(currentTime, Time.valueOf(DEFAULT_DURATION_SECONDS));
    }
}
