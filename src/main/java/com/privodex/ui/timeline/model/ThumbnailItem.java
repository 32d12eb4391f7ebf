/*
 * Plain value holder: both fields are public and final, set once by the constructor and never
 * changed afterwards.
 */
package com.privodex.ui.timeline.model;

/**
 * Names one timeline thumbnail: the asset it comes from and its frame index at 30 fps.
 */
public class ThumbnailItem {

    public final String assetHash;
    public final int timeIndex;

    public ThumbnailItem(String assetHash, int timeIndex) {
        this.assetHash = assetHash;
        this.timeIndex = timeIndex;
    }
}
