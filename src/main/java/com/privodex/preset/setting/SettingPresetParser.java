/*
 * Builds the settings screen data from XML, one SettingPresetGroup per group element with its item
 * rows inside. Each item records its section's name.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;

import org.w3c.dom.Element;

/**
 * Reads data/setting_contents.xml: &lt;group name type locale&gt; elements holding &lt;item name
 * type locale description short_description update value&gt;.
 */
public class SettingPresetParser extends PresetParser {

    public SettingPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public SettingPresetData parseData() throws Exception {
        SettingPresetData data = new SettingPresetData();
        for (Element groupElement : children(readXml("input_stream"), "group")) {
            // DOM getAttribute returns "" for an absent attribute, so a group without a name
            // becomes the untitled section.
            SettingPresetGroup group = new SettingPresetGroup(groupElement.getAttribute("name"),
                    groupElement.getAttribute("type"), attr(groupElement, "locale", null));
            for (Element element : children(groupElement, "item")) {
                // locale, description and short_description fall back to null and value to "".
                // name and type fall back to "" through getAttribute.
                SettingPresetItem item = new SettingPresetItem(element.getAttribute("name"), group.getName(),
                        element.getAttribute("type"), attr(element, "locale", null),
                        attr(element, "description", null), attr(element, "short_description", null),
                        attrBoolean(element, "update"), attr(element, "value", ""));
                group.addItem(item.getName(), item);
            }
            // A group is added only after all its rows are in it.
            data.addGroup(group.getName(), group);
        }
        return data;
    }
}
