/*
 * Checks that a LayerGroup keeps input layers in the order registered for their type keys,
 * whatever order they were added in, and how removeLayer matches layers by a name part.
 */
package com.privodex.av.multitrack.layer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayerGroupTest {

    @Test
    public void inputLayersFollowTheRegisteredOrderWithUnknownTypesLast() {
        Layer.registerSortingLayerKeys(new ArrayList<>(Arrays.asList("sharpen", "color", "light", "filter-preset", "vignetting")), Layer.Location.INPUT);
        LayerGroup group = new LayerGroup();
        Layer vignetting = new Layer("vignetting", "AdjustVignetting", "Vignetting");
        Layer custom = new Layer("custom", "Custom", null);
        Layer filter = new Layer("filter-preset", "FilterPreset", "Mono");
        Layer sharpen = new Layer("sharpen", "AdjustSharpen", "Sharpen");
        group.addLayer(vignetting, Layer.Location.INPUT);
        group.addLayer(custom, Layer.Location.INPUT);
        group.addLayer(filter, Layer.Location.INPUT);
        group.addLayer(sharpen, Layer.Location.INPUT);

        List<Layer> expected = Arrays.asList(sharpen, filter, vignetting, custom);
        // The registered order gives sharpen, then filter-preset, then vignetting. custom has no
        // registered key and falls to the end.
        assertEquals(expected, group.getLayers(Layer.Location.INPUT));

        // Drops both sharpen and vignetting, the two layers built with an Adjust value, so one
        // call can remove several layers.
        group.removeLayer("Adjust", Layer.Location.INPUT);
        assertEquals(Arrays.asList(filter, custom), group.getLayers(Layer.Location.INPUT));
    }
}
