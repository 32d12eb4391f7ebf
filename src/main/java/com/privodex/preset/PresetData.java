/*
 * Keeps the groups both in insertion order (mGroups) and by name (mGroupMap). Items can be looked
 * up by group and item position, by group name and item key, or by a flat index that runs across
 * all groups. Most flat-index methods walk the groups on every call. getGroupIndex is the
 * exception: it reads the cached mGroupIndexes array, which addGroup drops and which is rebuilt
 * lazily.
 */
package com.privodex.preset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Parsed presets: ordered groups of items. Items are also counted across all groups (the
 * "total" index); the table from total index to group index is built by refreshGroupIndex and
 * must be rebuilt (invalidate, then refresh) after a group's items change.
 */
public class PresetData<G extends PresetGroup<I>, I extends PresetItem> {

    protected final ArrayList<G> mGroups = new ArrayList<>();
    protected final LinkedHashMap<String, G> mGroupMap = new LinkedHashMap<>();
    /**
     * Holds one entry per item, in total order, giving that item's group index. Null means the
     * table is stale.
     */
    protected int[] mGroupIndexes;

    /**
     * A repeated name replaces the map entry but still appends to the list, so both groups stay in
     * mGroups while getGroup(name) returns the newer one.
     */
    public void addGroup(String name, G group) {
        mGroups.add(group);
        mGroupMap.put(name, group);
        invalidateGroupIndex();
    }

    public List<G> getGroups() {
        return mGroups;
    }

    public G getGroup(int index) {
        return mGroups.get(index);
    }

    public G getGroup(String name) {
        return mGroupMap.get(name);
    }

    public I getItem(String groupName, String itemName) {
        G group = getGroup(groupName);
        return group != null ? group.getItem(itemName) : null;
    }

    public I getItem(int groupIndex, int groupItemIndex) {
        return mGroups.get(groupIndex).getItem(groupItemIndex);
    }

    /**
     * The item at a total index, or null past the last item.
     */
    public I getItem(int totalItemIndex) {
        // Example: groups of 3 and 2 items with total index 4. The first group fails (4 >= 3),
        // count drops to 1, and the second group returns its item 1. A negative index never
        // matches and gives null.
        int count = totalItemIndex;
        for (G group : mGroups) {
            if (count >= 0 && count < group.getItemCount()) {
                return group.getItem(count);
            }
            count -= group.getItemCount();
        }
        return null;
    }

    public int getTotalItemCount() {
        int count = 0;
        for (G group : mGroups) {
            count += group.getItemCount();
        }
        return count;
    }

    /**
     * The index of the item within its group, or -1.
     */
    public int groupItemIndexOf(Object item) {
        // Returns the position within the first group that holds an equal item. The result does
        // not tell which group that was.
        for (G group : mGroups) {
            int index = group.getItems().indexOf(item);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The index of the item across all groups, or -1.
     */
    public int totalItemIndexOf(Object item) {
        int count = 0;
        for (G group : mGroups) {
            // indexOf compares with equals, so an equal item found in an earlier group wins.
            int index = group.getItems().indexOf(item);
            if (index != -1) {
                return count + index;
            }
            count += group.getItemCount();
        }
        return -1;
    }

    /**
     * The group index of a total item index; past the end gives the last group.
     */
    public int getGroupIndex(int totalItemIndex) {
        refreshGroupIndex();
        // With no items at all the answer is 0, even when there are no groups.
        if (mGroupIndexes.length == 0) {
            return 0;
        }
        // The index is clamped at both ends. Example: a table of [0,0,0,1,1] with index 9 is
        // clamped to 4 and gives group 1, and a negative index reads entry 0.
        int index = Math.max(0, Math.min(totalItemIndex, mGroupIndexes.length - 1));
        return mGroupIndexes[index];
    }

    public void invalidateGroupIndex() {
        mGroupIndexes = null;
    }

    public void refreshGroupIndex() {
        if (mGroupIndexes != null) {
            return;
        }
        // The array is sized by the total count, so each position maps to exactly one item.
        int[] indexes = new int[getTotalItemCount()];
        int position = 0;
        for (int groupIndex = 0; groupIndex < mGroups.size(); groupIndex++) {
            for (int i = 0; i < mGroups.get(groupIndex).getItemCount(); i++) {
                indexes[position++] = groupIndex;
            }
        }
        mGroupIndexes = indexes;
    }
}
