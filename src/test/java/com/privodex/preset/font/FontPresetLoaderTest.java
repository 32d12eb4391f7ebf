/*
 * Loads font presets from a folder that doesn't exist and two asset folders, guided by the cache
 * list, the name map and the recommended list. It checks the groups built, how many fonts each
 * holds, and that the recommended group follows list order and drops fonts that were not found.
 */
package com.privodex.preset.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontPresetLoaderTest {

    @Test
    public void assetFontsAreNamedByTheMapAndRecommendedInListOrder() throws Exception {
        // A path that doesn't exist is accepted without error, and in this run the system group
        // comes out empty.
        FontPresetData data = FontPresetLoader.load(RuntimeEnvironment.getApplication(),
                new String[] { "/no/such/folder" }, new String[] { "font/en", "font/ja" },
                "font/text_cache_font_list.json", "font/text_font_name_map.json", "font/text_recommended_font_list.json");

        // recommend, en, ja and system; fonts the device lacks are left out of the recommended list.
        assertEquals(4, data.getGroups().size());
        assertEquals(2, data.getGroup("en").getItemCount());
        assertEquals(0, data.getGroup("system").getItemCount());
        // Two fonts survive into the recommended group, in list order. Each takes its display name
        // from the name map, and its file path stays relative to the assets, such as
        // font/en/DejaVuSerif.ttf.
        assertEquals(2, data.getRecommendGroup().getItemCount());
        assertEquals("DejaVu Sans", data.getRecommendGroup().getItem(0).getName());
        assertEquals("font/en/DejaVuSerif.ttf", data.getRecommendGroup().getItem(1).getFilePath());
    }
}
