/*
 * Finds or creates the group's input layer for the option map's "layer_type" and applies the map's
 * "values" to it, logging the group and resulting values.
 */
package com.privodex.videolab.edit.commander.adjust;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

public class AdjustCommand extends Command {

    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap optionMap) {
        super.commandTo(layerGroup, optionMap);

        Log.a("LAYER GROUP:"+layerGroup);

        String layerType = optionMap.getString("layer_type");
        String layerName = AdjustOption.asLayerName(layerType);
        String layerTag = AdjustOption.asTag(layerType);

        // Lookup uses the name derived from layer_type and only the INPUT location, so a matching
        // layer is reused instead of duplicated.
        Layer layer = layerGroup.getLayerContains(layerName, Layer.Location.INPUT);
        if (layer == null) {
            layer = new Layer(layerType, layerName, layerTag);
            layer.setValues(optionMap.get("values"));
            layerGroup.addLayer(layer, Layer.Location.INPUT);
        }

        // An existing layer's values change only when the map has a "values" key.
        if (optionMap.containsKey("values")) {
            layer.setValues(optionMap.get("values"));
        }

        Log.a("LAYER:"+layer.getValues());
    }

}
