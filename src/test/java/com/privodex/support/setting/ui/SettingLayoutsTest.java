/*
 * Checks two setting-screen views under Robolectric. Each view is an anonymous subclass that
 * records calls to its protected click hook in a local list. The row test gives the row a
 * SettingPresetItem and expects the click to report that item's name and type. The title test adds
 * its back button by hand and expects only that button's click to reach clickBackButton.
 */
package com.privodex.support.setting.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingLayoutsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tappingARowReportsItWithItsPresetNameAndType() {
        List<SettingContentLayout> clicked = new ArrayList<>();
        SettingContentLayout row = new SettingContentLayout(context, null) {
            @Override
            protected void clickedContent() {
                clicked.add(this);
            }
        };
        // Only the first and third arguments are checked after the click, as the row's name and
        // type.
        row.setContentData(new SettingPresetItem("rate_us", "support", "icon_text", "setting_rate_us", null, null, false));

        row.performClick();

        assertEquals(1, clicked.size());
        assertEquals("rate_us", clicked.get(0).getName());
        assertEquals("icon_text", clicked.get(0).getType());
    }

    @Test
    public void tappingTheTitleBackButtonCallsClickBackButton() {
        List<String> events = new ArrayList<>();
        SettingTitleLayout title = new SettingTitleLayout(context) {
            @Override
            protected void clickBackButton() {
                events.add("back");
            }
        };
        View backButton = new View(context);
        backButton.setId(R.id.setting_title_back_button);
        title.addView(backButton);
        // The layout is not inflated from XML, so onFinishInflate is called directly. The button
        // with the expected id is added first, so it is already a child when that call runs.
        title.onFinishInflate();

        // Clicking the title itself must not count. After both clicks exactly one event is
        // expected, and it comes from the button.
        title.performClick();
        backButton.performClick();

        assertEquals(1, events.size());
    }
}
