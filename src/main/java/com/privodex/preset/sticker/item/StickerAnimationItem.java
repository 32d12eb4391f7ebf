/*
 * An immutable record of an animation: its identifier, which StickerManager.getAnimationItem
 * searches by, and the drawable names for its button's two states.
 */
package com.privodex.preset.sticker.item;

/**
 * An animation a sticker can play, shown as a button with normal and selected drawables.
 */
public class StickerAnimationItem {

    /**
     * Compared with == in getAnimationItem; when two items share it, the first in the list wins.
     */
    private final int mIdentifier;
    private final String mThumbNormalName;
    private final String mThumbSelectedName;

    public StickerAnimationItem(int identifier, String thumbNormalName, String thumbSelectedName) {
        mIdentifier = identifier;
        mThumbNormalName = thumbNormalName;
        mThumbSelectedName = thumbSelectedName;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public String getThumbNormalName() {
        return mThumbNormalName;
    }

    public String getThumbSelectedName() {
        return mThumbSelectedName;
    }
}
