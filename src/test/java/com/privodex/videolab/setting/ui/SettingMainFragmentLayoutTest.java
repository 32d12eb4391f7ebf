/*
 * Inflates the settings main page without an activity and checks what inflation alone built from
 * the settings data: the custom main and title layouts, the first groups' titles, three toggle
 * switches and the premium banner's title. The global context and the parsed settings data are set
 * up first because the page reads them while it is inflated.
 */
package com.privodex.videolab.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GlobalContext;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetStore;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetParser;
import com.privodex.util.AssetUtil;
import com.privodex.videolab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingMainFragmentLayoutTest {

    /**
     * Depth-first collection of every view with the id into found, parent before children.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    @Test
    public void mainPageBuildsTheFirstGroupsAndRowsFromTheSettingsData() throws Exception {
        // Gives GlobalContext the Robolectric application before anything that reads it runs.
        GlobalContext.register(RuntimeEnvironment.getApplication());
        // Registered as the application does at start.
        SettingPresetData data = new SettingPresetParser(new OptionMap("input_stream", AssetUtil.open("data/setting_contents.xml"))).parseData();
        // Stores the parsed data under SettingPresetData.KEY in the shared PresetStore, where the
        // page looks for it.
        PresetStore.store().putData(SettingPresetData.KEY, data);

        // Inflated as SettingMainFragment does; the first three groups are built on the main thread.
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.setting_main_frame, null);
        assertTrue(page.findViewById(R.id.setting_main_fragment_layout) instanceof SettingMainFragmentLayout);
        assertTrue(page.findViewById(R.id.setting_title_layout) instanceof SettingTitleLayout);

        List<View> titles = new ArrayList<>();
        collect(page, R.id.setting_group_title_text, titles);
        List<String> texts = new ArrayList<>();
        for (View v : titles) texts.add(((TextView) v).getText().toString());
        // Only containment is checked, not order or count, because the later groups are not built
        // on the main thread; the message lists the titles found.
        assertTrue(texts.toString(), texts.contains("General") && texts.contains("Support"));

        List<View> toggles = new ArrayList<>();
        collect(page, R.id.setting_toggle_switch, toggles);
        // Exactly three toggle switches must exist among the groups built during inflation.
        assertEquals(3, toggles.size());
        TextView bannerTitle = page.findViewById(R.id.setting_content_premium_banner_title_text);
        assertNotNull(bannerTitle);
        assertEquals("Go Premium", bannerTitle.getText().toString());
    }
}
