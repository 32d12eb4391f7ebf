/*
 * Abstract source of grouped items, with lookups between total indexes, group indexes and group
 * item indexes; only getGroupFirstTotalIndex is built in, from the group counts.
 */
package com.privodex.ui.quick;

/**
 * The items a QuickLayout shows in its item bar, in groups (one per category). An item has a
 * total index over all groups and a group item index inside its group: with groups of 3 and 4
 * items, total index 5 is group 1, group item 2.
 */
public abstract class QuickItemAdapter<I> {

    public abstract int getTotalItemCount();

    public abstract int getGroupItemCount(int groupIndex);

    public abstract int groupItemIndexOf(I item);

    public abstract int totalItemIndexOf(I item);

    public abstract int getGroupItemIndex(int totalIndex);

    public abstract int getGroupIndex(int totalIndex);

    public abstract I getItem(int totalIndex);

    public abstract I getItem(int groupIndex, int groupItemIndex);

    /** Total index of a group's first item: the item counts of the groups before it, summed. */
    public int getGroupFirstTotalIndex(int groupIndex) {
        int totalIndex = 0;
        for (int i = 0; i < groupIndex; i++) {
            totalIndex += getGroupItemCount(i);
        }
        return totalIndex;
    }
}
