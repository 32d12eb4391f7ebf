/*
 * Holds the option keys for an image sticker's file path and source address. ImageStickerAddon
 * reads the path, and StickerAddon saves both keys.
 */
package com.privodex.av.multitrack.addon.sticker;

/**
 * The keys of an image sticker's options; toString gives the key as written.
 */
public enum StickerParsableKey {
    IMAGE_FILE_NAME("image-file-name"),
    IMAGE_URL("image-url");

    private final String mKey;

    StickerParsableKey(String key) { mKey = key; }

    @Override
    public String toString() { return mKey; }
}
