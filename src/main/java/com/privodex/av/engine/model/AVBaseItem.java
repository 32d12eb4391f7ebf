/*
 * Holds what every timeline item shares: clip identity, source URI or file descriptor, asset,
 * asset info and asset type, plus an ordering by the asset's start time and then its play
 * duration. Subclasses fill the context and resource fields and replace the empty init and destroy
 * hooks.
 */
package com.privodex.av.engine.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.av.asset.Asset;
import com.privodex.av.engine.data.AssetInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVBaseItem implements Comparable<AVBaseItem> {

    int mItemId;
    long mClipId;

    Context mContext;

    // Resources
    Uri mUri = null;
    AssetFileDescriptor mAfd = null;

    Asset.Type mAssetType;

    /**
     * Becomes true only once an item finishes initializing; AVTotalItem.init swaps in a fresh
     * false instance at the start of each call.
     */
    AtomicBoolean refInitialized = new AtomicBoolean(false);

    Asset mAsset;

    AssetInfo mAssetInfo;

    public long getClipId() {
        return mClipId;
    }

    public String getClipTag() {
        return String.valueOf(mClipId);
    }

    /**
     * Both items need non-null asset info. Example: A starting at 0 with duration 5 against B
     * starting at 0 with duration 3 returns 1, so A sorts after B; equal start and duration
     * returns 0.
     */
    @Override
    public int compareTo(AVBaseItem item) {
        if (this.getAssetInfo().startTime.getValue() >
                item.getAssetInfo().startTime.getValue()) {
            return 1;
        } else if (this.getAssetInfo().startTime.getValue() <
                item.getAssetInfo().startTime.getValue()) {
            return -1;
        } else {
            if (this.getAssetInfo().getPlayDuration() >
                    item.getAssetInfo().getPlayDuration()) {
                return 1;
            } else if (this.getAssetInfo().getPlayDuration() <
                    item.getAssetInfo().getPlayDuration()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public void setAsset(Asset asset) {
        this.mAsset = asset;
    }

    public void setAssetInfo(AssetInfo assetInfo) {
        this.mAssetInfo = assetInfo;
    }

    public void setAssetType(Asset.Type assetType) {
        this.mAssetType = assetType;
    }

    public Asset getAsset() {
        return mAsset;
    }

    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    public Asset.Type getAssetType() {
        return mAssetType;
    }

    public void init() {
    }

    public void destroy() {
    }
}
