/*
 * Builds the music preset data from an XML stream. Each music element becomes one MusicPresetItem
 * in a single group named "music", and that group is the only one added to the returned
 * MusicPresetData.
 */
package com.privodex.preset.music.preset;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetParser;
import com.privodex.preset.music.data.MusicPresetData;

import org.w3c.dom.Element;

/**
 * Reads data/music/music_presets.xml: &lt;music id name sub_path primary secondary intro total
 * thumbnail premium new&gt; elements.
 */
public class MusicPresetParser extends PresetParser {

    public MusicPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public MusicPresetData parseData() throws Exception {
        MusicPresetData data = new MusicPresetData();
        PresetGroup<MusicPresetItem> group = new PresetGroup<>("music");
        for (Element element : children(readXml("input_stream"), "music")) {
            // id and intro go through Integer.parseInt, so a missing or non-numeric value throws
            // and ends the whole parse. total becomes 0 and sub_path null when absent.
            MusicPresetItem item = new MusicPresetItem(Integer.parseInt(element.getAttribute("id")),
                    element.getAttribute("name"), attr(element, "sub_path", null),
                    element.getAttribute("primary"), element.getAttribute("secondary"),
                    Integer.parseInt(element.getAttribute("intro")), attrDouble(element, "total", 0),
                    element.getAttribute("thumbnail"), attrBoolean(element, "premium"), attrBoolean(element, "new"));
            group.addItem(item.getName(), item);
        }
        // The group is added after all its items, so the data holds it complete.
        data.addGroup(group.getName(), group);
        return data;
    }
}
