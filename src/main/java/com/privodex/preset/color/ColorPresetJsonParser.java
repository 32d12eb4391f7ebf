/*
 * Turns the color preset JSON, read through the "input_stream" option, into ColorPresetData. Each
 * entry of "groups" becomes one ColorPresetGroup named by its type's key, and each entry of its
 * "items" becomes a ColorPresetItem added to that group under its name. A missing "groups",
 * "type", "items" or "name" makes the org.json getters throw JSONException, which parseData passes
 * to its caller.
 */
package com.privodex.preset.color;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads data/color-presets.json: {"groups": [{"type" (a type key), "items": [{"name", "locale",
 * "color", "source", "format", "count", "scale", "blur", "premium"}]}]}.
 */
public class ColorPresetJsonParser extends PresetParser {

    public ColorPresetJsonParser(OptionMap optionMap) {
        super(optionMap);
    }

    public ColorPresetData parseData() throws Exception {
        ColorPresetData data = new ColorPresetData();
        // The whole text is parsed in one go, so one malformed entry fails the entire file rather
        // than just skipping that group.
        JSONArray groups = new JSONObject(readText("input_stream")).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject groupObject = groups.getJSONObject(i);
            ColorPresetItem.Type type = ColorPresetItem.Type.fromKey(groupObject.getString("type"));
            // The group is named by the type's key as the enum gives it back, not by the raw
            // "type" string, so every group of one type gets the same name.
            ColorPresetGroup group = new ColorPresetGroup(type.asKey());
            JSONArray items = groupObject.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject o = items.getJSONObject(j);
                // Only "name" is required. A missing locale, color, source or format becomes null,
                // count becomes 0, scale 1.0, blur the item's default strength, and premium false
                // (optBoolean's default).
                ColorPresetItem item = new ColorPresetItem(o.getString("name"), group.getName(), type,
                        o.optString("locale", null), o.optString("color", null), o.optString("source", null),
                        o.optString("format", null), o.optInt("count", 0), (float) o.optDouble("scale", 1.0),
                        (float) o.optDouble("blur", ColorPresetItem.defaultBlurStrength()), o.optBoolean("premium"));
                group.addItem(item.getName(), item);
            }
            data.addGroup(group.getName(), group);
        }
        return data;
    }
}
