/*
 * A motion sticker as parsed from JSON, holding what is needed to find and load its source files.
 * It also holds the tags that link to it and a per-sticker flag in the shared preferences. Asset
 * loading passes a path through Asset.valueOf with the type that matches the sticker's kind.
 */
package com.privodex.preset.sticker.item;

import android.content.Context;

import com.privodex.GlobalContext;
import com.privodex.GlobalPreferences;
import com.privodex.av.asset.Asset;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A motion sticker, downloaded from the content host (its source sub path): a VIDEO sticker is
 * one clip "&lt;key&gt;.&lt;extension&gt;", a SEQUENCE sticker a zip of frames named by the source
 * name format.
 */
public class StickerPresetItem extends PresetItem {

    public enum AssetType {
        VIDEO, SEQUENCE
    }

    /** How a sticker addon's colour is changed. */
    public enum ColorType {
        COLOR, COLOR_PALETTE, HUE
    }

    /**
     * Joined with the sticker's name to make one preference key per sticker, e.g.
     * "StickerUpdatingChecked-heart".
     */
    private static final String UPDATING_CHECKED_KEY = "StickerUpdatingChecked-";

    private final boolean mPremium;
    private final AssetType mAssetType;
    private final String mSourceSubPath;
    private final String mSourceNameFormat;
    private final String mSourceExtension;
    /**
     * Not final: setSourceTotalCount can change it after parsing. The parser passes 0 when "count"
     * is absent.
     */
    private int mSourceTotalCount;
    /**
     * Filled by the parser's theme and style tags. The All and history tags do not add themselves
     * here.
     */
    private final List<StickerTagItem> mTags = new ArrayList<>();

    public StickerPresetItem(String name, boolean premium, AssetType assetType, String sourceSubPath, String sourceNameFormat, String sourceExtension, int sourceTotalCount) {
        // Stickers belong to no group, so the group name is null.
        super(name, null);
        mPremium = premium;
        mAssetType = assetType;
        mSourceSubPath = sourceSubPath;
        mSourceNameFormat = sourceNameFormat;
        mSourceExtension = sourceExtension;
        mSourceTotalCount = sourceTotalCount;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public AssetType getAssetType() {
        return mAssetType;
    }

    public String getSourceSubPath() {
        return mSourceSubPath;
    }

    /** A String.format pattern of the frame names without extension, e.g. "heart_%03d". */
    public String getSourceNameFormat() {
        return mSourceNameFormat;
    }

    /** The name of the first frame file. */
    public String getSourceName() {
        // Frame 0 of the format: "heart_%03d" with extension "png" gives "heart_000.png".
        return String.format(mSourceNameFormat, 0) + "." + mSourceExtension;
    }

    public String getSourceExtension() {
        return mSourceExtension;
    }

    public int getSourceTotalCount() {
        return mSourceTotalCount;
    }

    public void setSourceTotalCount(int sourceTotalCount) {
        mSourceTotalCount = sourceTotalCount;
    }

    public List<StickerTagItem> getTags() {
        return mTags;
    }

    public void setUpdatingChecked(boolean checked) {
        // apply() writes to the preferences asynchronously, so the value is not yet on disk when
        // this returns.
        GlobalPreferences.getSharedPreferences(GlobalContext.context()).edit().putBoolean(UPDATING_CHECKED_KEY + mName, checked).apply();
    }

    public Asset getVideoAsset(Context context, String filePath) {
        // The path is passed as given, with no sub path or name added.
        return Asset.valueOf(context, filePath, Asset.Type.VIDEO);
    }

    public Asset getSequenceAsset(Context context, String directoryPath) {
        // Points at the first frame inside the directory: "/x/heart" becomes
        // "/x/heart/heart_000.png".
        return Asset.valueOf(context, directoryPath + "/" + getSourceName(), Asset.Type.SEQUENCE);
    }
}
