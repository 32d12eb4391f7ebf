/*
 * Describes one effect on a clip by type, name and tag, and holds its numeric values, a snapshot
 * of those values and an option map. A static table shared by every layer maps each location to an
 * ordered list of types. sortingIndex reads that table so groups can order their layers, which
 * means registerSortingLayerKeys must run before layers are sorted for its order to apply. clone
 * replaces the value lists and the option map, so a copy's lists can be edited without touching
 * the original's.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One effect on a clip: a type ("filter-preset", "light", "canvas" ...), a name, a tag, its
 * values and an option map. cacheValues keeps a copy of the values to go back to.
 */
public class Layer implements Cloneable {

    /**
     * Where a layer is applied: INPUT layers work on the clip's source image.
     */
    public enum Location {
        INPUT
    }

    /**
     * Shared by all groups; registering a location again replaces its earlier list entirely.
     */
    private static final Map<Location, List<String>> sortingLayerKeys = new HashMap<>();

    protected String mType;
    protected String mName;
    protected String mTag;
    protected List<Double> mValues = new ArrayList<>();
    /**
     * Null until cacheValues runs; it holds its own list, so later setValues calls leave it
     * unchanged.
     */
    protected List<Double> mCacheValues;
    protected OptionMap mOptionMap = new OptionMap();

    /**
     * Sets the order of the layers at a location by type: a layer whose type comes earlier in
     * keys goes first; types not in keys go last.
     */
    public static void registerSortingLayerKeys(List<String> keys, Location location) {
        // The keys are copied, so changing the caller's list afterwards does not change the order.
        sortingLayerKeys.put(location, new ArrayList<>(keys));
    }

    /**
     * The sorting position of a type at a location.
     */
    public static int sortingIndex(String type, Location location) {
        List<String> keys = sortingLayerKeys.get(location);
        // A location that was never registered gives -1, the same as a type missing from its list.
        int index = keys == null ? -1 : keys.indexOf(type);
        // Unknown types map to Integer.MAX_VALUE so they sort after every registered type; e.g.
        // with keys [light, canvas], light gives 0, canvas gives 1 and filter-preset gives
        // MAX_VALUE.
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    public static Layer getLayer(String type, String name, String tag) {
        return new Layer(type, name, tag);
    }

    public Layer(String type, String name, String tag) {
        mType = type;
        mName = name;
        mTag = tag;
    }

    /**
     * The values and the option map are copied; the option map's values are shared.
     */
    @Override
    public Layer clone() {
        try {
            // super.clone copies every field by reference, so the lists and the option map are
            // replaced below to keep the copy from sharing them; the strings are immutable and
            // need no copy.
            Layer layer = (Layer) super.clone();
            layer.mValues = mValues == null ? null : new ArrayList<>(mValues);
            layer.mCacheValues = mCacheValues == null ? null : new ArrayList<>(mCacheValues);
            layer.mOptionMap = mOptionMap == null ? null : new OptionMap(mOptionMap);
            return layer;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because Layer implements Cloneable, so it is raised as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    public String getType() { return mType; }

    public String getName() { return mName; }

    public String getTag() { return mTag; }

    public void setTag(String tag) { mTag = tag; }

    /** A copy: the layer's values change only through setValues. */
    public List<Double> getValues() { return mValues == null ? null : new ArrayList<>(mValues); }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setValues(List<Double> values) { mValues = values; }

    /**
     * Takes the snapshot as a new list, so later edits to the values don't reach it; it stays null
     * when the values are null.
     */
    public void cacheValues() { mCacheValues = mValues == null ? null : new ArrayList<>(mValues); }

    public List<Double> getCacheValues() { return mCacheValues; }

    public OptionMap getOptionMap() { return mOptionMap; }

    public void setOptionMap(OptionMap optionMap) { mOptionMap = optionMap; }
}
