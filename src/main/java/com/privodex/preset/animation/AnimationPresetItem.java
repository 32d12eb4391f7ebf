/*
 * Holds an animation's default duration as a Time, plus the thumbnail path and frame count that
 * are handed to PresetDrawable.
 */
package com.privodex.preset.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.lang.time.Time;
import com.privodex.preset.PresetDrawable;
import com.privodex.preset.PresetItem;

/**
 * A clip animation. Its name is what Transform3DMotionCreator matches ("Zoom In", "Left",
 * "Diagonal A" ...); "NONE" means no animation.
 */
public class AnimationPresetItem extends PresetItem {

    private final Time mDefaultDuration;
    private final String mThumbnailPath;
    private final int mThumbnailFrameCount;

    public AnimationPresetItem(String name, String groupName, double defaultSeconds, String thumbnailPath, int thumbnailFrameCount) {
        super(name, groupName);
        mDefaultDuration = new Time(defaultSeconds);
        mThumbnailPath = thumbnailPath;
        mThumbnailFrameCount = thumbnailFrameCount;
    }

    public boolean isNone() {
        // The match ignores letter case, so "none" and "None" count as well.
        return "NONE".equalsIgnoreCase(mName);
    }

    public Time getDefaultDuration() {
        return mDefaultDuration;
    }

    public Drawable getFrontDrawable() {
        // Each call loads the bitmaps again; nothing is cached here.
        return PresetDrawable.frontDrawable(mThumbnailPath);
    }

    public AnimationDrawable getAnimationDrawable() {
        // A frame count below 2 gives null.
        return PresetDrawable.animationDrawable(mThumbnailPath, mThumbnailFrameCount);
    }
}
