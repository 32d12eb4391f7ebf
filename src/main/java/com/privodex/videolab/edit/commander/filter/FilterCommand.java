/*
 * Applies a filter preset, or new values for it, to the input layer that getLayerName() names in
 * the layer group. When the option map holds a preset object, it reuses or creates that input
 * layer, tags it with the preset name and stores the preset in the layer's own option map, and
 * then applies any "values" entry. Without a preset, it only updates the values of a layer that
 * already exists.
 */
package com.privodex.videolab.edit.commander.filter;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.filter.FilterPresetItem;

public class FilterCommand extends Command {

    protected final String TAG = "FilterCommand";

    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap optionMap) {
        super.commandTo(layerGroup, optionMap);

        FilterPresetItem presetItem = (FilterPresetItem) optionMap.get("filter-preset-object");
        String layerName = getLayerName();

        if (presetItem != null) {
            // The layer is looked up by name at the INPUT location, so repeating the command
            // reuses one layer instead of stacking new ones.
            Layer layer = layerGroup.getLayerContains(layerName, Layer.Location.INPUT);
            if (layer == null) {
                layer = new Layer("filter-preset", layerName, null);
                // Only a newly created layer starts from the preset's process values; an existing
                // layer keeps its current values unless "values" is given.
                layer.setValues(presetItem.getProcessValues());
                layerGroup.addLayer(layer, Layer.Location.INPUT);
            }

            layer.setTag(presetItem.getName());
            layer.setOptionMap(new OptionMap("filter-preset-object", presetItem));

            // This branch checks for the key, while the branch below requires a non-null value.
            if (optionMap.containsKey("values")) {
                layer.setValues(optionMap.get("values"));
            }
        } else if (optionMap.get("values") != null) {
            Layer layer = layerGroup.getLayerContains(layerName, Layer.Location.INPUT);
            if (layer != null) {
                layer.setValues(optionMap.get("values"));
            } else {
                Log.i(TAG, "ERRROR: filter-preset LAYER IS NULL");
            }
        }
    }

}
