/*
 * Reads the update XML through the "input_stream" option into FilterUpdateData. It collects, per
 * group element, the names of its filter children in document order.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads data/filter-presets-update.xml: &lt;group name&gt; elements holding &lt;filter name&gt;.
 */
public class FilterUpdateParser extends PresetParser {

    public FilterUpdateParser(OptionMap optionMap) {
        super(optionMap);
    }

    public FilterUpdateData parseData() throws Exception {
        FilterUpdateData data = new FilterUpdateData();
        for (Element groupElement : children(readXml("input_stream"), "group")) {
            List<String> names = new ArrayList<>();
            for (Element filterElement : children(groupElement, "filter")) {
                names.add(filterElement.getAttribute("name"));
            }
            // HashMap.put replaces earlier lists, so if a group name repeats only its last
            // element's filters survive.
            data.getGroupMap().put(groupElement.getAttribute("name"), names);
        }
        return data;
    }
}
