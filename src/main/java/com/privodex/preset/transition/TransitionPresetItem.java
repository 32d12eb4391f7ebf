/*
 * An immutable transition preset, parsed from XML, that keeps a reference to its group. The group
 * name decides whether the item counts as history. Mask paths are built per canvas shape in
 * getSources. isPrepared checks the web cache for a complex item's clip. The thumbnail path and
 * frame count feed PresetDrawable for the static and animated previews.
 */
package com.privodex.preset.transition;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.geometry.Size;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetDrawable;
import com.privodex.preset.PresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition preset. A complex one plays a downloaded clip (its source sub path on the content
 * host); a masking one blends through mask images that ship in the assets under the source sub
 * path, one set per orientation when it has multiple sources.
 */
public class TransitionPresetItem extends PresetItem {

    private final TransitionPresetGroup mGroup;
    private final Time mDefaultDuration;
    private final boolean mPremium;
    private final boolean mComplex;
    private final boolean mMasking;
    private final String mSourceSubPath;
    /**
     * Stored as passed, so these are the parser's lists themselves.
     */
    private final List<String> mLandscapeSources;
    private final List<String> mPortraitSources;
    private final String mThumbnailPath;
    private final int mThumbnailFrameCount;

    public TransitionPresetItem(String name, TransitionPresetGroup group, double defaultSeconds, boolean premium,
                                boolean complex, boolean masking, String sourceSubPath,
                                List<String> landscapeSources, List<String> portraitSources,
                                String thumbnailPath, int thumbnailFrameCount) {
        // group.getName() is called right away, so group must not be null.
        super(name, group.getName());
        mGroup = group;
        // Converted to Time once; the parser passes 1.0 when duration is absent.
        mDefaultDuration = new Time(defaultSeconds);
        mPremium = premium;
        mComplex = complex;
        mMasking = masking;
        mSourceSubPath = sourceSubPath;
        mLandscapeSources = landscapeSources;
        mPortraitSources = portraitSources;
        mThumbnailPath = thumbnailPath;
        mThumbnailFrameCount = thumbnailFrameCount;
    }

    public TransitionPresetGroup getGroup() {
        return mGroup;
    }

    public Time getDefaultDuration() {
        return mDefaultDuration;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean isComplex() {
        return mComplex;
    }

    public boolean isMasking() {
        return mMasking;
    }

    /** Whether the item's group is the history group rather than the one it was parsed into. */
    public boolean isHistory() {
        // Compares the group's name case-insensitively, so "history" also matches.
        return "History".equalsIgnoreCase(mGroup.getName());
    }

    public boolean isMultipleSource() {
        // Any portrait source makes the item multi-source; landscape sources alone do not.
        return !mPortraitSources.isEmpty();
    }

    public String getSourceSubPath() {
        return mSourceSubPath;
    }

    /**
     * The asset paths of the mask sources for a canvas: the portrait set when the canvas is
     * taller than wide and the item has one, otherwise the landscape set.
     */
    public List<String> getSources(Size size) {
        // A 1080×1920 canvas picks the portrait set when there is one. A square or wide canvas, or
        // an item without portrait sources, uses the landscape set.
        List<String> names = size.height > size.width && !mPortraitSources.isEmpty() ? mPortraitSources : mLandscapeSources;
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            // Sub path "masks/wipe" and name "a.png" give "masks/wipe/a.png".
            paths.add(mSourceSubPath + "/" + name);
        }
        return paths;
    }

    /** Whether a complex item's clip is already in the web cache. */
    public boolean isPrepared() {
        // A non-complex item, or one without a sub path, has nothing to download and counts as
        // prepared.
        if (!mComplex || mSourceSubPath == null) {
            return true;
        }
        try {
            // The cache key comes from the sub path's cache URL, and the clip is expected under
            // that key as "<key>.mp4".
            String cacheKey = WebFeature.cacheKeyFromURL(WebFeature.cacheURL(mSourceSubPath));
            return WebCache.existCachePath(cacheKey, cacheKey + ".mp4");
        } catch (Exception e) {
            return false;
        }
    }

    public Drawable getFrontDrawable() {
        // The static preview comes from the thumbnail path alone.
        return PresetDrawable.frontDrawable(mThumbnailPath);
    }

    public AnimationDrawable getAnimationDrawable() {
        // The animated preview uses the thumbnail path with the parsed frame count.
        return PresetDrawable.animationDrawable(mThumbnailPath, mThumbnailFrameCount);
    }
}
