/*
 * Creates or updates the input-location layer named by getLayerName(), "light", in a layer group
 * so that it holds the list passed under the "values" option. When the group has no matching input
 * layer, a new one is built with those values and added. Otherwise only its values are replaced.
 */
package com.privodex.videolab.edit.commander.test;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

import java.util.Objects;

public class TestExposureCommand extends Command {

    @Override
    public String getLayerName() {

        return "light";
    }

    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap optionMap) {

        String layerName = getLayerName();
        Objects.nonNull(optionMap);
        // Without a "values" entry the command leaves the group unchanged.
        if(optionMap != null && optionMap.containsKey("values")) {

            Layer layer = layerGroup.getLayerEquals(layerName, Layer.Location.INPUT);
            try {
                // A new layer gets its values before it is added to the group as an input layer.
                if(layer == null) {

                    layer = new Layer("light",
                                      layerName,
                                      "Light");

                    layer.setValues(optionMap.get("values"));

                    layerGroup.addLayer(layer, Layer.Location.INPUT);

                } else {

                    layer.setValues(optionMap.get("values"));
                }
            } catch (ClassCastException e) { e.printStackTrace(); }
        }
    }
}
