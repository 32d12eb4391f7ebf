/*
 * Holds the filter categories parsed from the preset XML and marks the presets a version update
 * names. FilterUpdateData's group map is the input to updateFilters, which sets a flag on matching
 * items. The instance is reached through PresetStore under KEY.
 */
package com.privodex.preset.filter;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

import java.util.HashMap;
import java.util.List;

/**
 * The filter presets from data/filter-presets.xml, by category.
 */
public class FilterPresetData extends PresetData<FilterPresetGroup, FilterPresetItem> {

    public static final String KEY = "filter-presets";

    /**
     * The cast fails with ClassCastException if the store holds some other type under KEY.
     */
    public static FilterPresetData data() {
        return (FilterPresetData) PresetStore.store().getData(KEY);
    }

    /**
     * Marks as updating the presets that the update list names, per category. Names the presets
     * do not hold are skipped.
     */
    public void updateFilters(HashMap<String, List<String>> groupMap) {
        for (String groupName : groupMap.keySet()) {
            FilterPresetGroup group = getGroup(groupName);
            if (group == null) {
                // A category in the update list that no parsed group matches is ignored as a
                // whole.
                continue;
            }
            for (String itemName : groupMap.get(groupName)) {
                FilterPresetItem item = group.getItem(itemName);
                if (item != null) {
                    // Flags are only ever set here, never cleared, so a marked item stays marked
                    // for the life of this data object.
                    item.setUpdating(true);
                }
            }
        }
    }
}
