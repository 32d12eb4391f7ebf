/*
 * Builds one PresetTheme per filter preset group on first request and keeps them in a single
 * lazily made instance.
 */
package com.privodex.aimg.edit.service;

import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetGroup;

import java.util.ArrayList;

/**
 * The filter themes the quick filter list shows: one per filter preset group. Views take the
 * service through the static getService of the class they name.
 */
public class FilterBaseService {

    private static FilterBaseService service;

    public ArrayList<PresetTheme> themes = new ArrayList<>();

    static FilterBaseService getService() {
        // The themes are built only on the first call, in group order, so later changes to the
        // preset data are not seen.
        if (service == null) {
            service = new FilterBaseService();
            for (FilterPresetGroup group : FilterPresetData.data().getGroups()) service.themes.add(new PresetTheme(group));
        }
        return service;
    }
}
