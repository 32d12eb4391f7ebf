/*
 * A named container of FilterPresetItems whose keying and lookup all come from PresetGroup.
 */
package com.privodex.preset.filter;

import com.privodex.preset.PresetGroup;

/**
 * A filter category. Items are keyed by name; the favourites group keys its copies by group
 * name plus item name.
 */
public class FilterPresetGroup extends PresetGroup<FilterPresetItem> {

    public FilterPresetGroup(String name) {
        super(name);
    }
}
