/*
 * Parses the motion sticker files in one pass: presets first, then tags resolved against them,
 * then animations, with each file reached through its own sub-option map. The results stay in the
 * parser's fields until storePresetData hands them to StickerManager, so parseData must run first.
 * Theme and style tags exist only as links in each sticker's tag list; the parser does not keep
 * them otherwise.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagHistoryItem;
import com.privodex.preset.sticker.item.StickerTagItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the motion sticker files: the presets ([{"name", "premium", "asset" (VIDEO or SEQUENCE),
 * "sub_path", "format", "extension", "count"}]), under "tag" the tag map
 * (tag name to sticker names) and the tag list ({"all", "history", "theme": [...], "style":
 * [...]}, each tag {"name", "locale"}), under "animation" the animations ([{"id", "normal",
 * "selected"}]) and under "color" the colour presets. storePresetData hands the result to
 * StickerManager.
 */
public class StickerPresetParser extends PresetParser {

    /**
     * Appended to by parseData; the same lists are passed to StickerManager.store, which copies
     * their contents.
     */
    private final List<StickerPresetItem> mPresets = new ArrayList<>();
    private final List<StickerAnimationItem> mAnimationItems = new ArrayList<>();
    private StickerTagItem mAllTag;
    private StickerTagItem mHistoryTag;

    public StickerPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public void parseData() throws Exception {
        JSONArray presets = new JSONArray(readText("input_stream"));
        for (int i = 0; i < presets.length(); i++) {
            JSONObject o = presets.getJSONObject(i);
            // premium and count fall back to false and 0. asset must match an AssetType name
            // exactly, or valueOf throws and the parse stops.
            mPresets.add(new StickerPresetItem(o.getString("name"), o.optBoolean("premium"),
                    StickerPresetItem.AssetType.valueOf(o.getString("asset")),
                    o.getString("sub_path"), o.getString("format"), o.getString("extension"), o.optInt("count")));
        }

        // A separate parser over the "tag" options reads both tag files from that map's streams.
        PresetParser tagParser = new PresetParser(mOptionMap.get("tag"));
        JSONObject tagMap = new JSONObject(tagParser.readText("input_stream"));
        JSONObject tagList = new JSONObject(tagParser.readText("list_input_stream"));
        // All lists every sticker in parse order but is not added to the stickers' tag lists.
        mAllTag = new StickerTagItem("All", PresetTagItem.Type.STYLE, tagList.getJSONObject("all").getString("locale"));
        for (StickerPresetItem preset : mPresets) {
            mAllTag.getPresets().add(preset);
        }
        // Built after the presets so the saved names can resolve to stickers.
        mHistoryTag = new StickerTagHistoryItem(tagList.getJSONObject("history").getString("locale"), mPresets);
        addTags(tagList.getJSONArray("theme"), PresetTagItem.Type.THEME, tagMap);
        addTags(tagList.getJSONArray("style"), PresetTagItem.Type.STYLE, tagMap);

        // The animation file comes from the "animation" option map's input stream.
        JSONArray animations = new JSONArray(new PresetParser(mOptionMap.get("animation")).readText("input_stream"));
        for (int i = 0; i < animations.length(); i++) {
            JSONObject o = animations.getJSONObject(i);
            // id, normal and selected are required; getInt and getString throw when one is absent.
            mAnimationItems.add(new StickerAnimationItem(o.getInt("id"), o.getString("normal"), o.getString("selected")));
        }

        // The colour presets are read and closed; the colour pickers take their colours elsewhere.
        new JSONArray(new PresetParser(mOptionMap.get("color")).readText("input_stream"));
    }

    private void addTags(JSONArray tags, PresetTagItem.Type type, JSONObject tagMap) throws Exception {
        for (int i = 0; i < tags.length(); i++) {
            JSONObject o = tags.getJSONObject(i);
            StickerTagItem tag = new StickerTagItem(o.getString("name"), type, o.getString("locale"));
            // A tag with no entry in the tag map stays empty but is still created.
            JSONArray names = tagMap.optJSONArray(tag.getName());
            for (int j = 0; names != null && j < names.length(); j++) {
                for (StickerPresetItem preset : mPresets) {
                    // Every sticker whose name matches is linked, so a name listed twice links
                    // that sticker twice.
                    if (preset.getName().equals(names.getString(j))) {
                        tag.getPresets().add(preset);
                        preset.getTags().add(tag);
                    }
                }
            }
        }
    }

    public void storePresetData() {
        // Passes the same tag objects the stickers link to, so StickerManager and the stickers
        // share them.
        StickerManager.store(mPresets, mAllTag, mHistoryTag, mAnimationItems);
    }
}
