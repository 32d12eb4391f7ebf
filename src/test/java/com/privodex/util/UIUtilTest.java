/*
 * Checks that UIUtil.enumerateChild walks every descendant of a view depth-first but skips the
 * root itself. Both its callback forms are tested, the one given an id and the one given an id and
 * a tag.
 */
package com.privodex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

    @Test
    public void enumerateChildReachesNestedChildrenWithIdsAndTags() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        root.setId(1);
        LinearLayout group = new LinearLayout(context);
        group.setId(2);
        View leaf = new View(context);
        leaf.setId(3);
        leaf.setTag("color_view");
        View sibling = new View(context);
        sibling.setId(4);
        group.addView(leaf);
        root.addView(group);
        // The tree is root (1), holding group (2) with leaf (3) inside it, followed by sibling
        // (4).
        root.addView(sibling);

        List<String> visited = new ArrayList<>();
        UIUtil.enumerateChild(root, (view, id) -> visited.add(id + ""));
        UIUtil.enumerateChild(root, (view, id, tag) -> visited.add(id + ":" + tag));

        // The order 2, 3, 4 shows that a group's children are visited before its next sibling, and
        // id 1 never appears. Untagged views reach the callback with an empty tag, not the text
        // null.
        assertEquals(List.of("2", "3", "4", "2:", "3:color_view", "4:"), visited);
    }
}
