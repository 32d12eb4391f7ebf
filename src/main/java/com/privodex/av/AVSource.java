/*
 * Pairs an asset with an already-open file descriptor and hands both to each AVAssetExtractor it
 * creates; every createExtractor call returns a new extractor over the same descriptor.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;

import com.privodex.av.asset.Asset;

/**
 * The media a decoder reads: an asset and the open descriptor of its file.
 */
public class AVSource {

    private final Asset mAsset;
    private final AssetFileDescriptor mDescriptor;

    public AVSource(Asset asset, AssetFileDescriptor descriptor) {
        mAsset = asset;
        mDescriptor = descriptor;
    }

    /**
     * A new extractor on the source, with its first video track selected.
     */
    public AVAssetExtractor createExtractor() {
        AVAssetExtractor extractor = new AVAssetExtractor();
        extractor.setDataSource(mAsset, mDescriptor);
        return extractor;
    }
}
