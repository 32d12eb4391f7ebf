/*
 * Holds the update list parsed by FilterUpdateParser, which FilterPresetData.updateFilters
 * consumes.
 */
package com.privodex.preset.filter;

import java.util.HashMap;
import java.util.List;

/**
 * The presets new in this version (data/filter-presets-update.xml): category name to the
 * preset names in it.
 */
public class FilterUpdateData {

    /**
     * Filled in place through getGroupMap, since no setter exists.
     */
    private final HashMap<String, List<String>> mGroupMap = new HashMap<>();

    public HashMap<String, List<String>> getGroupMap() {
        return mGroupMap;
    }
}
