/*
 * Chooses the Transition subclass for a preset and fills it with the preset's name, using its
 * group name as the category. The string form first looks the preset up in TransitionPresetData
 * and then takes the same path as the item form.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

/**
 * Makes the transition a preset names: a ComplexTransition for a complex preset (one with a
 * video source), an AssetTransition for a masking one (its mask images), otherwise a plain
 * Transition.
 */
public class TransitionCreator {

    public static Transition createTransition(TransitionPresetItem item, TimeRange timeRange, Size size, OptionMap optionMap) {
        // Checked before masking, so a preset that is both complex and masking becomes a
        // ComplexTransition.
        if (item.isComplex()) {
            return new ComplexTransition(item.getName(), item.getGroupName(), timeRange, size, optionMap);
        }
        if (item.isMasking()) {
            return new AssetTransition(item.getName(), item.getGroupName(), timeRange, size, optionMap);
        }
        return new Transition(item.getName(), item.getGroupName(), timeRange, size, optionMap);
    }

    /**
     * By the preset's category and name; an unknown preset gives a plain Transition.
     */
    public static Transition createTransition(String name, String categoryName, TimeRange timeRange, Size size, OptionMap optionMap) {
        TransitionPresetItem item = TransitionPresetData.data().getItem(categoryName, name);
        if (item != null) {
            return createTransition(item, timeRange, size, optionMap);
        }
        // The given name and category are kept, so the transition still carries them when no
        // preset matches.
        return new Transition(name, categoryName, timeRange, size, optionMap);
    }
}
