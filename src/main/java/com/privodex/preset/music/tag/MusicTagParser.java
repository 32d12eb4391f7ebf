/*
 * Turns two JSON streams into three tag groups: global (All and History), theme and style. Each
 * listed track gets linked both ways, added to the tag's list and the tag to the track's tags.
 * MusicPresetData must already be parsed, because every tag is resolved against its tracks.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.PresetParser;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the music tags: music_tag_list.json ("list_input_stream") gives the tags in order,
 * {"theme": [{"name", "locale", "normal", "selected"}], "style": [{"name", "locale", "thumbnail"}],
 * "all": {...}, "history": {...}}; music_tags.json ("input_stream") maps each tag name to the
 * names of its tracks.
 */
public class MusicTagParser extends PresetParser {

    public MusicTagParser(OptionMap optionMap) {
        super(optionMap);
    }

    /**
     * Both streams are read fully before any tag is built, so a malformed file fails before any
     * tag exists.
     */
    public MusicTagData parseData(MusicPresetData presetData) throws Exception {
        JSONObject tagMap = new JSONObject(readText("input_stream"));
        JSONObject tagList = new JSONObject(readText("list_input_stream"));
        // MusicPresetParser adds only the "music" group, so index 0 is the list of every track.
        List<MusicPresetItem> allPresets = presetData.getGroup(0).getItems();

        MusicTagGroup globalGroup = new MusicTagGroup("global");
        JSONObject all = tagList.getJSONObject("all");
        // "All" holds every track in group order, and each track gets the All tag added to its
        // tags.
        MusicTagItem allItem = new MusicTagItem(MusicTagItem.TAG_ALL, globalGroup.getName(), PresetTagItem.Type.STYLE,
                all.getString("locale"), null, null, all.optString("thumbnail", null));
        for (MusicPresetItem preset : allPresets) {
            allItem.getPresets().add(preset);
            preset.getTags().add(allItem);
        }
        globalGroup.addItem(allItem.getName(), allItem);
        JSONObject history = tagList.getJSONObject("history");
        // The history tag is stored under "-1", the id turned into text. It never adds itself to
        // the tracks' tag lists, unlike the other tags.
        globalGroup.addItem(MusicTagItem.HISTORY_TAG_ID + "",
                new MusicTagHistoryItem(history.getString("locale"), history.optString("thumbnail", null), allPresets));

        MusicTagData data = new MusicTagData();
        data.addGroup(globalGroup.getName(), globalGroup);
        // The global group is added first, then theme, then style.
        data.addGroup("theme", parseGroup("theme", PresetTagItem.Type.THEME, tagList, tagMap, presetData));
        data.addGroup("style", parseGroup("style", PresetTagItem.Type.STYLE, tagList, tagMap, presetData));
        return data;
    }

    private MusicTagGroup parseGroup(String name, PresetTagItem.Type type, JSONObject tagList, JSONObject tagMap, MusicPresetData presetData) throws Exception {
        MusicTagGroup group = new MusicTagGroup(name);
        // getJSONArray throws when the group key is missing, so the tag list must have both
        // "theme" and "style".
        JSONArray tags = tagList.getJSONArray(name);
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            MusicTagItem item = new MusicTagItem(tag.getString("name"), name, type, tag.getString("locale"),
                    tag.optString("normal", null), tag.optString("selected", null), tag.optString("thumbnail", null));
            // A tag with no entry in the tag map keeps an empty track list.
            JSONArray presetNames = tagMap.optJSONArray(item.getName());
            for (int j = 0; presetNames != null && j < presetNames.length(); j++) {
                // Track names that the "music" group does not resolve are skipped, not reported.
                MusicPresetItem preset = presetData.getItem("music", presetNames.getString(j));
                if (preset != null) {
                    item.getPresets().add(preset);
                    preset.getTags().add(item);
                }
            }
            group.addItem(item.getName(), item);
        }
        return group;
    }
}
