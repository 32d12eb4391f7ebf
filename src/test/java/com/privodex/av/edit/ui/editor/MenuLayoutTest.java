/*
 * Builds a MenuLayout by hand: a horizontal scroll view holding a constraint layout of
 * MenuButtons, with the ids it looks up. The layout is put in an activity and its listener events
 * are recorded. A click on a commander item is reported by its commander class, and one on a key
 * item by its command key. getMenuItem is expected to find the key item by "copy". A registered
 * badge name adds a child to its button until the button is tapped, and a later layout for the
 * same name shows no badge.
 */
package com.privodex.av.edit.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalContext;
import com.privodex.R;
import com.privodex.av.edit.CommanderTest;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.geometry.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuLayoutTest {

    private final List<String> mEvents = new ArrayList<>();

    private MenuLayout menuLayout(MenuItem... items) {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        MenuLayout menuLayout = new MenuLayout(context);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        // The scroll view and its layout get the ids the menu layout is expected to look up when
        // it finishes inflating.
        scrollView.setId(R.id.av_menu_scroll_view);
        ConstraintLayout scrollLayout = new ConstraintLayout(context);
        scrollLayout.setId(R.id.av_menu_scroll_layout);
        for (MenuItem item : items) {
            scrollLayout.addView(new MenuButton(context, item, null));
        }
        scrollView.addView(scrollLayout);
        menuLayout.addView(scrollView);
        // Called by hand because the layout is built in code rather than inflated, and the buttons
        // are only collected here.
        menuLayout.onFinishInflate();
        // Put in an activity's content so the buttons are attached to a window before they are
        // clicked.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(menuLayout);
        menuLayout.setOnEventListener(new MenuLayout.OnEventListener() {
            @Override
            public void onMenuLayoutCommandItemClicked(MenuLayout layout, MenuItem menuItem) {
                mEvents.add("key:" + menuItem.getCommandKey());
            }

            @Override
            public void onMenuLayoutCommandClassItemClicked(MenuLayout layout, MenuItem menuItem) {
                mEvents.add("commander:" + menuItem.getCommanderClass().getSimpleName());
            }
        });
        return menuLayout;
    }

    @Test
    public void aCommanderItemOpensItsCommanderAndAKeyItemIsPassedOn() {
        MenuItem commander = new MenuItem(CommanderTest.TestCommander.class, "Test", "Test", 0, new Size(1, 1), 0);
        MenuItem key = new MenuItem(MenuItem.Type.KEY, "Copy", "Copy", "Copy", 0, new Size(1, 1), 0);
        MenuLayout menuLayout = menuLayout(commander, key);

        for (MenuButton button : menuLayout.getMenuButtons()) {
            button.performClick();
        }
        assertEquals(List.of("commander:TestCommander", "key:Copy"), mEvents);
        // The key item is found by "copy" although it was made with "Copy".
        assertSame(key, menuLayout.getMenuItem("copy"));
    }

    @Test
    public void aRegisteredBadgeShowsUntilTheButtonIsTapped() {
        // The name is registered before the layout is built, so its button is created with a
        // badge.
        MenuLayout.registerBadgeTargetNames(new ArrayList<>(List.of("Shop")));
        MenuLayout menuLayout = menuLayout(new MenuItem(MenuItem.Type.KEY, "Shop", "Shop", "Shop", 0, new Size(1, 1), 0));
        MenuButton button = menuLayout.getMenuButtons().get(0);
        // The badge is expected only after pending main-looper work runs, making three children
        // instead of two.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(3, button.getChildCount());

        button.performClick();
        // Tapping the button removes the badge child.
        assertEquals(2, button.getChildCount());

        MenuButton again = menuLayout(new MenuItem(MenuItem.Type.KEY, "Shop", "Shop", "Shop", 0, new Size(1, 1), 0)).getMenuButtons().get(0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A new layout for the same name shows no badge, so the tap is remembered beyond the first
        // layout.
        assertEquals(2, again.getChildCount());
    }
}
