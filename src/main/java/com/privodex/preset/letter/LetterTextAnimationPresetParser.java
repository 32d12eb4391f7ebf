/*
 * Reads the text animation XML through the "input_stream" option into
 * LetterTextAnimationPresetData. It creates each group first and then passes it to each animation
 * item, so items point back to their group, and adds each item to the group by name.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetParser;

import org.w3c.dom.Element;

/**
 * Reads data/text-animation-presets.xml: &lt;group name&gt; elements holding &lt;animation name&gt;.
 */
public class LetterTextAnimationPresetParser extends PresetParser {

    public LetterTextAnimationPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public LetterTextAnimationPresetData parseData() throws Exception {
        LetterTextAnimationPresetData data = new LetterTextAnimationPresetData();
        for (Element groupElement : children(readXml("input_stream"), "group")) {
            // The group is created before its children because each item's constructor needs it.
            PresetGroup<LetterTextAnimationPresetItem> group = new PresetGroup<>(groupElement.getAttribute("name"));
            for (Element element : children(groupElement, "animation")) {
                LetterTextAnimationPresetItem item = new LetterTextAnimationPresetItem(element.getAttribute("name"), group);
                group.addItem(item.getName(), item);
            }
            data.addGroup(group.getName(), group);
        }
        return data;
    }
}
