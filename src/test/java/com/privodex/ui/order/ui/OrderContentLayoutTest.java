/*
 * Tests ordering in OrderContentLayout. Each item is a map carrying a name, and names() reads the
 * current order as one string, so a single assertion covers the whole list. Layouts come from
 * OrderFeature with the application context, after GlobalContext is registered. The first test
 * covers inserting at the front and moving an item, with its X snapped to its slot. The second
 * covers finding a slot from an X offset and removing an item, including the order of listener
 * calls and the closing of the gap.
 */
package com.privodex.ui.order.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.privodex.GlobalContext;
import com.privodex.ui.order.OrderFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OrderContentLayoutTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    private static HashMap<String, Object> data(String name) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", name);
        return data;
    }

    private static String names(OrderContentLayout layout) {
        StringBuilder names = new StringBuilder();
        // Names are joined in the order getItems(null) returns the items.
        for (OrderItemLayout item : layout.getItems(null)) names.append(item.getItemData().get("name"));
        return names.toString();
    }

    @Test
    public void movingAnItemPutsItAtTheNewIndexAndItsSlot() {
        OrderContentLayout layout = OrderFeature.feature().getOrderContentLayout(RuntimeEnvironment.getApplication(), null);
        layout.addItemLayout(data("a"), false);
        layout.addItemLayout(data("b"), false);
        layout.addItemLayout(data("c"), false);
        // Passing true puts z at the front, while the earlier items were appended, giving zabc.
        layout.addItemLayout(data("z"), true);
        assertEquals("zabc", names(layout));

        // Moving index 0 (z) to index 2 takes it out and reinserts it after b, giving abzc.
        layout.sortItemList(0, 2);
        assertEquals("abzc", names(layout));
        OrderItemLayout moved = layout.getItemLayoutAt(2);
        // The moved item's X must match the fixed offset of slot 2 to within 0.001 px.
        assertEquals(layout.getItemLayoutFixedOffsetX(2), moved.getX(), 1e-3);
    }

    @Test
    public void slotsAreFoundByXAndRemovalClosesTheGap() {
        OrderContentLayout layout = OrderFeature.feature().getOrderContentLayout(RuntimeEnvironment.getApplication(), null);
        layout.addItemLayout(data("a"), false);
        layout.addItemLayout(data("b"), false);
        OrderScrollView scrollView = layout.mScrollView;
        // One slot is an item width plus the spacing. slot + 1 lies just inside the second item,
        // while five slots out is past both items, so the lookup returns -1.
        float slot = scrollView.getItemLayoutWidth() + scrollView.getItemSpacingLength();

        assertEquals(1, layout.getItemLayoutIndex(slot + 1));
        assertEquals(-1, layout.getItemLayoutIndex(slot * 5));

        ArrayList<String> removed = new ArrayList<>();
        layout.setOnOrderItemRemoveListener(new OrderScrollView.OnOrderItemRemoveListener() {
            @Override
            public void onOrderItemRemoving(int index, boolean isFinal) {
                removed.add("removing " + index);
            }

            @Override
            public void onOrderItemRemoved(OrderItemLayout item) {
                removed.add("removed " + item.getItemData().get("name"));
            }
        });
        // The completion runnable runs last, after removing and removed, as the recorded order
        // shows.
        layout.removeItemLayout(0, false, () -> removed.add("done"));
        assertEquals("[removing 0, removed a, done]", removed.toString());
        assertEquals("b", names(layout));
        // Once the gap closes, b sits at X 0 in slot 0 and is visible.
        assertEquals(0f, layout.getItemLayoutAt(0).getX(), 1e-3);
        assertEquals(View.VISIBLE, layout.getItemLayoutAt(0).getVisibility());
    }
}
