/*
 * Builds FilterPresetData from the filter preset XML read through the "input_stream" option. It
 * walks groups, then filters, then processes. Each filter becomes a FilterPresetItem, its process
 * elements are appended in document order through addProcess, and the item is then added to its
 * group by name. A malformed channel or unknown process type throws and aborts the whole parse.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetParser;

import org.w3c.dom.Element;

/**
 * Reads data/filter-presets.xml: &lt;group name&gt; elements holding &lt;filter name tag premium
 * instagram review&gt;, each with &lt;process type opacity lut channel&gt; steps.
 */
public class FilterPresetParser extends PresetParser {

    public FilterPresetParser(OptionMap optionMap) {
        super(optionMap);
    }

    public FilterPresetData parseData() throws Exception {
        FilterPresetData data = new FilterPresetData();
        for (Element groupElement : children(readXml("input_stream"), "group")) {
            // DOM getAttribute returns "" for a missing attribute, so a group without a name gets
            // the empty name rather than null.
            String groupName = groupElement.getAttribute("name");
            FilterPresetGroup group = new FilterPresetGroup(groupName);
            for (Element filterElement : children(groupElement, "filter")) {
                FilterPresetItem item = new FilterPresetItem(filterElement.getAttribute("name"), groupName,
                        attr(filterElement, "tag", ""),
                        attrBoolean(filterElement, "premium"),
                        attrBoolean(filterElement, "instagram"),
                        attrBoolean(filterElement, "review"));
                for (Element processElement : children(filterElement, "process")) {
                    OptionMap processData = new OptionMap();
                    // Keys are put only when the attribute exists, so readers of the process data
                    // must expect "lut" or "channel" to be absent.
                    if (processElement.hasAttribute("lut")) {
                        processData.put("lut", processElement.getAttribute("lut"));
                    }
                    if (processElement.hasAttribute("channel")) {
                        // The channel is stored as an Integer. A non-numeric value throws
                        // NumberFormatException.
                        processData.put("channel", Integer.parseInt(processElement.getAttribute("channel")));
                    }
                    // valueOf needs the exact enum constant name, such as "LUT" or "CHANNEL_SWAP",
                    // otherwise IllegalArgumentException. Opacity defaults to 1.0 when the
                    // attribute is absent.
                    item.addProcess(new FilterPresetProcess(
                            FilterPresetProcess.Type.valueOf(processElement.getAttribute("type")),
                            attrDouble(processElement, "opacity", 1.0),
                            processData));
                }
                group.addItem(item.getName(), item);
            }
            data.addGroup(groupName, group);
        }
        return data;
    }
}
