/*
 * Keeps the items twice: mItems for order and position, and mItemMap for lookup by key. addItem
 * and insertItem write to both, and removeItem removes from both.
 */
package com.privodex.preset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An ordered, named list of items, each also found by its key (normally the item's name).
 */
public class PresetGroup<I extends PresetItem> {

    protected String mName;
    protected final ArrayList<I> mItems = new ArrayList<>();
    protected final HashMap<String, I> mItemMap = new HashMap<>();

    public PresetGroup(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<I> getItems() {
        return mItems;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public I getItem(int index) {
        return mItems.get(index);
    }

    public I getItem(String key) {
        return mItemMap.get(key);
    }

    /**
     * With a repeated key, the list holds both items while the map keeps only the newer one.
     */
    public void addItem(String key, I item) {
        mItems.add(item);
        mItemMap.put(key, item);
    }

    public void insertItem(int index, String key, I item) {
        // index must lie between 0 and the item count; otherwise ArrayList throws
        // IndexOutOfBoundsException before the map is touched.
        mItems.add(index, item);
        mItemMap.put(key, item);
    }

    /** The name: the category bars label a group by its string form. */
    @Override
    public String toString() {
        return mName;
    }

    public void removeItem(String key) {
        // The item is found by key and then removed from the list with equals, which takes out the
        // first equal item.
        I item = mItemMap.remove(key);
        if (item != null) {
            mItems.remove(item);
        }
    }
}
