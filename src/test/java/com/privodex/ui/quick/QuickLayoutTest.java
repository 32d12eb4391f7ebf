/*
 * Tests two mappings: how QuickItemAdapter converts between total and per-group item indexes, and
 * how QuickLayout turns an item bar's offset into a category index. GroupAdapter fixes three
 * groups of 3, 4 and 5 items, 12 in all. ItemBar is a minimal QuickItemScrollView whose sizes come
 * from ref attributes. The test sets both adapters and adds the bar before calling
 * onFinishInflate, then refreshes the end offsets before any lookup.
 */
package com.privodex.ui.quick;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import org.robolectric.RuntimeEnvironment;

import com.privodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickLayoutTest {

    /** Groups of 3, 4 and 5 items; an item is its total index. */
    private static final int[] GROUP_SIZES = {3, 4, 5};

    /**
     * getGroupFirstTotalIndex is not overridden here, so its result comes from QuickItemAdapter
     * itself, and several overrides build on it.
     */
    static class GroupAdapter extends QuickItemAdapter<Integer> {
        @Override public int getTotalItemCount() { return 12; }
        @Override public int getGroupItemCount(int groupIndex) { return GROUP_SIZES[groupIndex]; }
        @Override public int groupItemIndexOf(Integer item) { return getGroupItemIndex(item); }
        @Override public int totalItemIndexOf(Integer item) { return item; }
        /**
         * The index within a group is the total index minus the group's first total index, for
         * example 9 - 7 = 2.
         */
        @Override public int getGroupItemIndex(int totalIndex) { return totalIndex - getGroupFirstTotalIndex(getGroupIndex(totalIndex)); }
        /**
         * The group boundaries are written out to match GROUP_SIZES: items 0–2, 3–6 and 7–11.
         */
        @Override public int getGroupIndex(int totalIndex) { return totalIndex < 3 ? 0 : totalIndex < 7 ? 1 : 2; }
        @Override public Integer getItem(int totalIndex) { return totalIndex; }
        @Override public Integer getItem(int groupIndex, int groupItemIndex) { return getGroupFirstTotalIndex(groupIndex) + groupItemIndex; }
    }

    static class ItemBar extends QuickItemScrollView<String, Integer> {
        ItemBar(Context context, AttributeSet attrs) { super(context, attrs); }
        /**
         * These two return fixed zeros; the test only reads getPosition and the category lookup.
         */
        @Override protected int getFrontIndex(int scrollX) { return 0; }
        @Override public int getAdapterTotalWidth() { return 0; }
    }

    @Test
    public void groupFirstTotalIndexSumsTheGroupsBefore() {
        GroupAdapter adapter = new GroupAdapter();

        assertEquals(0, adapter.getGroupFirstTotalIndex(0));
        // Group 2 starts after 3 + 4 = 7 items.
        assertEquals(7, adapter.getGroupFirstTotalIndex(2));
        // Item 2 of group 2 is total index 7 + 2 = 9.
        assertEquals(9, (int) adapter.getItem(2, 2));
    }

    @Test
    public void itemBarOffsetSelectsTheCategoryOfThatItem() {
        Context context = RuntimeEnvironment.getApplication();
        // Slots 100 wide, 10 apart, a 20 start margin and a 30 gap after each group.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ref_width, "100px")
                .addAttribute(R.attr.ref_paddingWidth, "10px")
                .addAttribute(R.attr.ref_horizontal, "20px")
                .addAttribute(R.attr.ref_length, "30px")
                .build();
        ItemBar itemBar = new ItemBar(context, attrs);
        QuickLayout<String, Integer> layout = new QuickLayout<>(context);
        layout.setCategoryAdapter(new QuickCategoryAdapter<String>() {
            @Override public int getCount() { return 3; }
            @Override public int indexOf(String category) { return Integer.parseInt(category); }
            @Override public String getCategory(int index) { return String.valueOf(index); }
        });
        layout.setItemAdapter(new GroupAdapter());
        layout.addView(itemBar);
        layout.onFinishInflate();

        // This computes the end offset of each group from the bar's positions and the adapter's
        // groups, and the lookups below read those offsets.
        layout.refreshEndItemOffsetXList();

        // Item 3 (group 1) sits at 20 + 3 * 110 + 30.
        assertEquals(380, itemBar.getPosition(3));
        // Group 0 ends at item 2: 20 + 220 + 100 = 340; group 1 at item 6: 20 + 660 + 30 + 100 = 810.
        assertEquals(0, layout.getCategoryIndexAtOffsetX(339));
        // An offset equal to a group's end offset already belongs to the next category.
        assertEquals(1, layout.getCategoryIndexAtOffsetX(340));
        // 900 lies past group 1's end at 810.
        assertEquals(2, layout.getCategoryIndexAtOffsetX(900));
        // An offset beyond the last end still returns the last category, 2.
        assertEquals(2, layout.getCategoryIndexAtOffsetX(5000));
    }
}
