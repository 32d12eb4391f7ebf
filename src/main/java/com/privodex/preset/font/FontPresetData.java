/*
 * Font groups indexed by position, with the recommended group always at index 0. FontPresetLoader
 * adds the asset and device groups after construction, then calls refreshRecommendGroup. That
 * method rebuilds index 0 from the other groups using the name list given at construction.
 */
package com.privodex.preset.font;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetStore;

import java.util.List;

/**
 * The fonts found by FontPresetLoader: group 0 is the recommended fonts, then one group per
 * asset folder (by language) and one for the device's fonts.
 */
public class FontPresetData extends PresetData<PresetGroup<FontPresetItem>, FontPresetItem> {

    public static final String KEY = "font-presets";
    public static final String RECOMMEND_GROUP_NAME = "recommend";

    private final List<String> mRecommendNames;

    public FontPresetData(List<String> recommendNames) {
        mRecommendNames = recommendNames;
        // Added first so the recommended group occupies index 0 before any other group, and starts
        // empty until refreshRecommendGroup runs.
        addGroup(RECOMMEND_GROUP_NAME, new PresetGroup<>(RECOMMEND_GROUP_NAME));
    }

    public static FontPresetData data() {
        return (FontPresetData) PresetStore.store().getData(KEY);
    }

    public PresetGroup<FontPresetItem> getRecommendGroup() {
        return getGroup(RECOMMEND_GROUP_NAME);
    }

    /** Refills the recommended group, in the recommended list's order, from the fonts found. */
    public void refreshRecommendGroup() {
        PresetGroup<FontPresetItem> recommendGroup = new PresetGroup<>(RECOMMEND_GROUP_NAME);
        for (String name : mRecommendNames) {
            // Starts at 1 to skip the recommended group itself.
            for (int i = 1; i < mGroups.size(); i++) {
                FontPresetItem item = mGroups.get(i).getItem(name);
                // The first group holding a name wins, so asset groups, added before the device
                // group, take precedence.
                if (item != null && recommendGroup.getItem(name) == null) {
                    recommendGroup.addItem(name, item);
                }
            }
        }
        // The new group is swapped into both the list and the name map so lookups by index and by
        // name return the same object.
        mGroups.set(0, recommendGroup);
        mGroupMap.put(RECOMMEND_GROUP_NAME, recommendGroup);
        // Needed because the group list was changed directly rather than through addGroup.
        invalidateGroupIndex();
    }
}
