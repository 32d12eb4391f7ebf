/*
 * Builds the transition data from XML, one TransitionPresetGroup per group element holding its
 * transition items. Each item keeps its own group object and its mask sources, split by
 * orientation.
 */
package com.privodex.preset.transition;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads data/transition-presets.xml: &lt;group name&gt; elements holding &lt;transition name
 * duration premium complex masking source thumb frames&gt;, with &lt;source ratio&gt; children
 * naming mask images ("portrait" ones make the item multi-source).
 */
public class TransitionPresetParser extends PresetParser {

    public TransitionPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public TransitionPresetData parseData() throws Exception {
        TransitionPresetData data = new TransitionPresetData();
        for (Element groupElement : children(readXml("input_stream"), "group")) {
            // getAttribute gives "" when a group has no name.
            TransitionPresetGroup group = new TransitionPresetGroup(groupElement.getAttribute("name"));
            for (Element element : children(groupElement, "transition")) {
                List<String> landscape = new ArrayList<>();
                List<String> portrait = new ArrayList<>();
                // Only ratio exactly "portrait" goes to the portrait list. Any other value, or
                // none, counts as landscape, and the file name is trimmed of surrounding
                // whitespace.
                for (Element sourceElement : children(element, "source")) {
                    ("portrait".equals(sourceElement.getAttribute("ratio")) ? portrait : landscape).add(sourceElement.getTextContent().trim());
                }
                // duration defaults to 1.0 and frames to "1", and parseInt throws on a non-numeric
                // frames value. A missing thumb becomes "".
                TransitionPresetItem item = new TransitionPresetItem(element.getAttribute("name"), group,
                        attrDouble(element, "duration", 1.0),
                        attrBoolean(element, "premium"),
                        attrBoolean(element, "complex"),
                        attrBoolean(element, "masking"),
                        attr(element, "source", null),
                        landscape, portrait,
                        element.getAttribute("thumb"),
                        Integer.parseInt(attr(element, "frames", "1")));
                group.addItem(item.getName(), item);
            }
            // Each group is added once all its transitions are in it.
            data.addGroup(group.getName(), group);
        }
        return data;
    }
}
