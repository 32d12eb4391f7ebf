/*
 * Pairs a preset transition with an AssetTransition built from the same name, category, range,
 * size and options, and keeps the two in step. A new time range is handed to both, and a clone
 * gets its own copy of the inner transition.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

/**
 * A transition that draws a preset effect together with a video source (its AssetTransition).
 */
public class ComplexTransition extends Transition {

    protected AssetTransition mAssetTransition;

    public ComplexTransition(String name, String categoryName, TimeRange timeRange, Size size, OptionMap optionMap) {
        super(name, categoryName, timeRange, size, optionMap);
        mAssetTransition = new AssetTransition(name, categoryName, timeRange, size, optionMap);
    }

    public AssetTransition getAssetTransition() { return mAssetTransition; }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // Both transitions then hold the same TimeRange object, since setTimeRange does not copy
        // it.
        mAssetTransition.setTimeRange(timeRange);
    }

    @Override
    public ComplexTransition clone() {
        ComplexTransition transition = (ComplexTransition) super.clone();
        // Without this the copy would share the inner transition, so setAsset or a new file on one
        // would reach the other.
        transition.mAssetTransition = mAssetTransition.clone();
        return transition;
    }
}
