/*
 * Wraps a FilterPresetGroup as a PresetGroup of PresetFilter items keyed by filter name. One
 * PresetFilter is built per group item, in the group's order, and each gets this theme as its
 * owner. Filters can later be inserted at an index or removed by name.
 */
package com.privodex.aimg.engine.preset.edit;

import com.privodex.preset.PresetGroup;
import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.preset.filter.FilterPresetItem;

import java.util.List;

/**
 * A filter category (FilterPresetGroup) as the filter bar of com.privodex.ui.filter sees it:
 * its filters, keyed by name.
 */
public class PresetTheme extends PresetGroup<PresetFilter> {

    public final String name;
    /**
     * Refers to the same list object as mItems, so it shows the items that the group methods add
     * and remove.
     */
    public final List<PresetFilter> filters = mItems;

    public PresetTheme(FilterPresetGroup group) {
        super(group.getName());
        name = group.getName();
        for (FilterPresetItem item : group.getItems()) {
            addItem(item.getName(), new PresetFilter(item, this));
        }
    }

    public void insertPresetFilter(int index, PresetFilter filter) {
        insertItem(index, filter.name, filter);
    }

    public void removePresetFilter(String filterName) {
        removeItem(filterName);
    }
}
