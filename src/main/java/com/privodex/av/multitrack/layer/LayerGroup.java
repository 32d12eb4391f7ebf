/*
 * Keeps a clip's layers in one list per location, plus a single operation layer. Every method goes
 * through getLayers, which creates a location's list the first time it is asked for, so no
 * location is ever without a list. addLayer re-sorts after each insertion using the static order
 * in Layer, so the keys for a location must be registered before layers are added if they are to
 * land in order. Lookups and removal match on the name, by substring or by exact equality, and
 * copyLayersTo gives another group its own cloned layers.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.ObjectBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layers of a clip by location, kept in the registered sorting order, plus one operation
 * layer (canvas, resize) that works on the whole clip.
 */
public class LayerGroup extends ObjectBase {

    protected Map<Layer.Location, List<Layer>> mLayers = new HashMap<>();
    /**
     * Starts as a placeholder of type none rather than null, so getOperationLayer returns a layer
     * even before one is set.
     */
    protected Layer mOperationLayer = new Layer("none", "operation", null);

    public List<Layer> getLayers(Layer.Location location) {
        List<Layer> layers = mLayers.get(location);
        // Stores the new empty list in the map, so callers get the live list and their changes
        // show in the group.
        if (layers == null) mLayers.put(location, layers = new ArrayList<>());
        return layers;
    }

    /**
     * Adds the layer and sorts the location's layers by Layer.registerSortingLayerKeys; layers of
     * one type keep the order they were added in.
     */
    public void addLayer(Layer layer, Layer.Location location) {
        List<Layer> layers = getLayers(location);
        layers.add(layer);
        // Re-sorts the whole list on every add; Collections.sort is stable, so with keys [light,
        // canvas], adding light, canvas, then light gives light, light, canvas.
        Collections.sort(layers, Comparator.comparingInt(l -> Layer.sortingIndex(l.getType(), location)));
    }

    /**
     * The first layer whose name contains the given text.
     */
    public Layer getLayerContains(String name, Layer.Location location) {
        for (Layer layer : getLayers(location)) {
            // Layers with a null name are skipped rather than throwing.
            if (layer.getName() != null && layer.getName().contains(name)) return layer;
        }
        return null;
    }

    public Layer getLayerEquals(String name, Layer.Location location) {
        for (Layer layer : getLayers(location)) {
            // Calls equals on the argument, so name must not be null; layers with a null name
            // simply don't match.
            if (name.equals(layer.getName())) return layer;
        }
        return null;
    }

    /**
     * Removes every layer whose name contains the given text.
     */
    public void removeLayer(String name, Layer.Location location) {
        // Removes from the live list, so the change is visible to anyone holding the result of
        // getLayers.
        getLayers(location).removeIf(layer -> layer.getName() != null && layer.getName().contains(name));
    }

    public Layer getOperationLayer() { return mOperationLayer; }

    public void setOperationLayer(Layer layer) { mOperationLayer = layer; }

    /**
     * Deep copy of the layer lists into the given group.
     */
    protected void copyLayersTo(LayerGroup group) {
        // Replaces the target's map outright, so its earlier lists are dropped; the operation
        // layer is not copied here.
        group.mLayers = new HashMap<>();
        for (Map.Entry<Layer.Location, List<Layer>> entry : mLayers.entrySet()) {
            List<Layer> copies = new ArrayList<>();
            // Each layer is cloned, so edits to a copy's values or option map leave this group's
            // layers alone.
            for (Layer layer : entry.getValue()) copies.add(layer.clone());
            group.mLayers.put(entry.getKey(), copies);
        }
    }
}
