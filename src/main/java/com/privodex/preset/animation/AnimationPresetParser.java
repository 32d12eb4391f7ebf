/*
 * Builds AnimationPresetData from the JSON text under "input_stream". Each group object becomes an
 * AnimationPresetGroup, and each item becomes an AnimationPresetItem added under its own name. The
 * group is added to the data under its name once all its items are read.
 */
package com.privodex.preset.animation;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads data/animation-presets.json: {"groups": [{"name", "items": [{"name", "duration"
 * (seconds), "thumb", "frames"}]}]}.
 */
public class AnimationPresetParser extends PresetParser {

    public AnimationPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public AnimationPresetData parseData() throws Exception {
        AnimationPresetData data = new AnimationPresetData();
        // A missing "groups", "name", "items", "duration" or "thumb" throws JSONException and
        // stops the parse; only "frames" is optional.
        JSONArray groups = new JSONObject(readText("input_stream")).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject groupObject = groups.getJSONObject(i);
            AnimationPresetGroup group = new AnimationPresetGroup(groupObject.getString("name"));
            JSONArray items = groupObject.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject itemObject = items.getJSONObject(j);
                // When "frames" is absent it defaults to 1, which leaves the item without an
                // animated thumbnail.
                AnimationPresetItem item = new AnimationPresetItem(itemObject.getString("name"), group.getName(),
                        itemObject.getDouble("duration"),
                        itemObject.getString("thumb"),
                        itemObject.optInt("frames", 1));
                group.addItem(item.getName(), item);
            }
            data.addGroup(group.getName(), group);
        }
        return data;
    }
}
