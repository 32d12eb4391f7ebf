/*
 * A process-wide holder of the parsed motion stickers, replaced whole by each store call. Readers
 * go through manager(), which starts as an empty instance, so lookups return null or empty until
 * StickerPresetParser.storePresetData has run. Its GIF helpers turn a key into cache and file
 * names.
 */
package com.privodex.preset.sticker;

import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The motion stickers, their tags and animations, as StickerPresetParser stored them. GIPHY
 * downloads are cached under "giphy_&lt;key&gt;".
 */
public class StickerManager {

    /**
     * Empty until store runs, so the tags are null and the lists empty before that.
     */
    private static StickerManager sManager = new StickerManager();

    private final LinkedHashMap<String, StickerPresetItem> mPresets = new LinkedHashMap<>();
    private final List<StickerAnimationItem> mAnimationItems = new ArrayList<>();
    private StickerTagItem mAllTag;
    private StickerTagItem mHistoryTag;

    public static StickerManager manager() {
        return sManager;
    }

    /** Replaces the stored stickers with a parse's result. */
    public static void store(List<StickerPresetItem> presets, StickerTagItem allTag, StickerTagItem historyTag,
                             List<StickerAnimationItem> animationItems) {
        // A fresh manager is filled and only then made current, so a caller holding the old one
        // never sees a half-filled state.
        StickerManager manager = new StickerManager();
        for (StickerPresetItem preset : presets) {
            // LinkedHashMap keeps parse order. A later sticker with the same name replaces the
            // earlier value but keeps its position.
            manager.mPresets.put(preset.getName(), preset);
        }
        manager.mAllTag = allTag;
        manager.mHistoryTag = historyTag;
        manager.mAnimationItems.addAll(animationItems);
        sManager = manager;
    }

    /** Null when no sticker has the name. */
    public StickerPresetItem getStickerPreset(String name) {
        return mPresets.get(name);
    }

    public StickerTagItem getAllTag() {
        return mAllTag;
    }

    public StickerTagItem getHistoryTag() {
        return mHistoryTag;
    }

    public List<StickerAnimationItem> getAnimationItems() {
        return mAnimationItems;
    }

    /** Null when no animation has the identifier. */
    public StickerAnimationItem getAnimationItem(int identifier) {
        // Linear search in parse order; the first item with the identifier wins.
        for (StickerAnimationItem item : mAnimationItems) {
            if (item.getIdentifier() == identifier) {
                return item;
            }
        }
        return null;
    }

    /**
     * For key "abc" this gives "giphy_abc", the GIF file "giphy_abc.gif" and the cover
     * "giphy_abc_cover.png".
     */
    public String getGifCacheKey(String key) {
        return "giphy_" + key;
    }

    public String getGifFileName(String key) {
        return getGifCacheKey(key) + ".gif";
    }

    public String getGifCoverFileName(String key) {
        return getGifCacheKey(key) + "_cover.png";
    }
}
