/*
 * Runs each preset parser over the data files in the app assets and checks the parsed groups and
 * items. Each parser is given an OptionMap that holds an open asset stream. Past the counts and
 * flags, the tests cover data derived after parsing: update marks on filters, the order of slider
 * values, rebuilt group indices, the none animation item resolved through PresetStore,
 * StickerManager contents, music tags built from parsed presets, and the mapping of color types.
 * setUp registers the application with GlobalContext before every test.
 */
package com.privodex.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetParser;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.color.ColorPresetJsonParser;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.filter.FilterPresetParser;
import com.privodex.preset.filter.FilterPresetProcess;
import com.privodex.preset.filter.FilterUpdateParser;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetParser;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.music.preset.MusicPresetParser;
import com.privodex.preset.music.tag.MusicTagParser;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetParser;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.parser.StickerPresetParser;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.util.AssetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each parser on the data file the app ships, opened as Application.initRegisterXmls opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetParsersTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    /**
     * Wraps a freshly opened asset stream under the "input_stream" key the parsers take. The
     * stream is not closed here.
     */
    private static OptionMap input(String path) throws Exception {
        return new OptionMap("input_stream", AssetUtil.open(path));
    }

    @Test
    public void filterPresetsParseAndTheUpdateListMarksItsItems() throws Exception {
        // Items are looked up by group name and item name. CITY LIGHTS has a channel swap at
        // process index 1, with an integer channel of 1 in its data.
        FilterPresetData data = new FilterPresetParser(input("data/filter-presets.xml")).parseData();
        assertEquals(5, data.getGroups().size());
        assertEquals(8, data.getTotalItemCount());
        FilterPresetItem cityLights = data.getItem("PREMIUM", "CITY LIGHTS");
        assertTrue(cityLights.isPremium());
        assertEquals(FilterPresetProcess.Type.CHANNEL_SWAP, cityLights.getProcess(1).getType());
        assertEquals(1, cityLights.getProcess(1).getData().getInt("channel"));
        assertEquals("lamer", data.getItem("PREMIUM", "LA MER").getProcess(0).getData().getString("lut"));

        // The update file's group map is applied to the already parsed data. cityLights, fetched
        // before the update, now reports updating, so existing items are marked in place. FOREST
        // does not report updating.
        data.updateFilters(new FilterUpdateParser(input("data/filter-presets-update.xml")).parseData().getGroupMap());
        assertTrue(data.getItem("STANDARD", "LOVELY").isUpdating());
        assertTrue(cityLights.isUpdating());
        assertFalse(data.getItem("STANDARD", "FOREST").isUpdating());
    }

    @Test
    public void filterSlidersPutOpacityProcessesFirstAndKeepProcessOrderForValues() throws Exception {
        FilterPresetItem mono = new FilterPresetParser(input("data/filter-presets.xml")).parseData().getItem("STANDARD", "MONO");
        // cacheValueProcesses builds the value-process list that getValueProcess reads. Value
        // process 0 is the LUT, found at process index 1, so slider order differs from process
        // order.
        mono.cacheValueProcesses();
        assertEquals(FilterPresetProcess.Type.LUT, mono.getValueProcess(0).getType());
        assertEquals(Integer.valueOf(1), mono.indexOf(mono.getValueProcess(0)));
        // The first slider value is 0.6. isEqualToValues accepts [1.0, 0.6] but rejects the same
        // numbers reversed, so the comparison depends on order.
        assertEquals(0.6, mono.getProcessValues().get(0), 0.0001);
        assertTrue(mono.isEqualToValues(java.util.Arrays.asList(1.0, 0.6)));
        assertFalse(mono.isEqualToValues(java.util.Arrays.asList(0.6, 1.0)));
    }

    @Test
    public void groupIndexFollowsAnItemInsertedAfterRebuild() throws Exception {
        // The index is built once, then a clone of FOREST is inserted at position 0 of group 1
        // under a prefixed key. Invalidating before refreshing makes the rebuild see the insert.
        FilterPresetData data = new FilterPresetParser(input("data/filter-presets.xml")).parseData();
        data.refreshGroupIndex();
        FilterPresetItem forest = (FilterPresetItem) data.getItem("STANDARD", "FOREST").clone();
        data.getGroup(1).insertItem(0, "FAVORITES" + forest.getName(), forest);
        data.invalidateGroupIndex();
        data.refreshGroupIndex();

        // Group 1 begins at total index 1, so the clone at its position 0 has total index 1 + 0 =
        // 1, and getItem(1) returns that same object.
        assertEquals(1, data.getGroupIndex(1));
        assertEquals(1, data.totalItemIndexOf(forest));
        assertSame(forest, data.getItem(1));

        // After the keyed removal the clone is no longer found, with no explicit refresh in
        // between.
        data.getGroup(1).removeItem("FAVORITES" + forest.getName());
        assertEquals(-1, data.totalItemIndexOf(forest));
    }

    @Test
    public void transitionPresetsParse() throws Exception {
        // Item 0 of group 0 is NONE. Heart is premium, masking and multi-source, with a default
        // duration of 1.2 s.
        TransitionPresetData data = new TransitionPresetParser(input("data/transition-presets.xml")).parseData();
        assertEquals(3, data.getGroups().size());
        assertEquals(7, data.getTotalItemCount());
        assertEquals("NONE", data.getItem(0, 0).getName());
        TransitionPresetItem heart = data.getItem("mask", "Heart");
        assertTrue(heart.isPremium() && heart.isMasking() && heart.isMultipleSource());
        assertFalse(data.getItem("basic", "Fade").isMultipleSource());
        assertTrue(data.getItem("complex", "Ripple").isComplex());
        assertEquals(1.2, heart.getDefaultDuration().getSeconds(), 0.0001);
    }

    @Test
    public void animationPresetsParseAndNoneIsTheFirstItem() throws Exception {
        // The animation data has 3 groups and 15 items, and group 2 holds at least 8 items.
        AnimationPresetData data = new AnimationPresetParser(input("data/animation-presets.json")).parseData();
        assertEquals(3, data.getGroups().size());
        assertEquals(15, data.getTotalItemCount());
        assertEquals("Diagonal D", data.getGroup(2).getItem(7).getName());

        // Once the data is stored under AnimationPresetData.KEY, noneValue resolves to the same
        // instance as item 0 of group 0, and that item reports isNone.
        PresetStore.store().putData(AnimationPresetData.KEY, data);
        assertSame(data.getItem(0, 0), AnimationPresetData.noneValue().getItem());
        assertTrue(AnimationPresetData.noneValue().getItem().isNone());
    }

    @Test
    public void stickerPresetsParseIntoTheManager() throws Exception {
        // The sticker parser takes the main presets stream plus nested OptionMaps: tags with both
        // a tag stream and a tag-list stream, animation, and color.
        OptionMap optionMap = input("data/motion_sticker/motion-sticker-presets.json");
        optionMap.put("tag", new OptionMap("input_stream", AssetUtil.open("data/motion_sticker/motion-sticker-tags.json"),
                "list_input_stream", AssetUtil.open("data/motion_sticker/motion-sticker-tag-list.json")));
        optionMap.put("animation", input("data/motion_sticker/motion-sticker-animation-preset.json"));
        optionMap.put("color", input("data/motion_sticker/motion-sticker-color-preset.json"));
        StickerPresetParser parser = new StickerPresetParser(optionMap);
        // parseData is followed by storePresetData, which fills the StickerManager singleton read
        // below.
        parser.parseData();
        parser.storePresetData();

        StickerManager manager = StickerManager.manager();
        assertEquals(3, manager.getAllTag().getPresets().size());
        assertEquals(3, manager.getAnimationItems().size());
        // Stickers are looked up by name, and an unknown name gives null. Star is a premium video
        // asset carrying two tags; Heart is not premium.
        StickerPresetItem star = manager.getStickerPreset("Star");
        assertTrue(star.isPremium());
        assertEquals(StickerPresetItem.AssetType.VIDEO, star.getAssetType());
        assertEquals(2, star.getTags().size());
        assertFalse(manager.getStickerPreset("Heart").isPremium());
        assertNull(manager.getStickerPreset("Nothing"));
    }

    @Test
    public void settingContentsParse() throws Exception {
        // Items are found by group key and item key, and expose type, update flag and value as
        // parsed.
        SettingPresetData data = new SettingPresetParser(input("data/setting_contents.xml")).parseData();
        assertEquals(8, data.getGroups().size());
        assertEquals(24, data.getTotalItemCount());
        assertEquals("icon_toggle", data.getItem("general", "remove_watermark").getType());
        assertTrue(data.getItem("general", "tutorial").getUpdate());
        assertEquals("MOLDIV", data.getItem("apps", "moldiv").getValue());
        assertEquals("", data.getItem("general", "tutorial").getValue());
    }

    @Test
    public void musicPresetsAndTagsParse() throws Exception {
        MusicPresetData presets = new MusicPresetParser(input("data/music/music_presets.xml")).parseData();
        assertEquals(3, presets.getTotalItemCount());
        // The tag parser takes the already parsed presets, so presets are parsed first. The global
        // All tag then holds all 3 presets, and All also leads the theme tags.
        MusicTagData tags = new MusicTagParser(new OptionMap("input_stream", AssetUtil.open("data/music/music_tags.json"),
                "list_input_stream", AssetUtil.open("data/music/music_tag_list.json"))).parseData(presets);
        assertEquals(3, tags.getGlobalGroup().getItem("All").getPresets().size());
        assertEquals(3, tags.getThemeTags().size());
        assertEquals("All", tags.getThemeTags().get(0).getName());
        assertEquals(2, tags.getStyleTags().size());

        MusicPresetItem sunset = presets.getItem("music", "Sunset Drive");
        assertTrue(sunset.isPremium() && sunset.isCloud());
        assertEquals(3, sunset.getTags().size());
        MusicPresetItem happyWalk = presets.getItem("music", "Happy Walk");
        assertFalse(happyWalk.isPremium() || happyWalk.isCloud());
        // Happy Walk's intro of 1 s also appears in its process info as 1.0 under the
        // NATURAL_INTRO_SECONDS key. Its secondary file resolves to an android_asset URL.
        assertEquals(1, happyWalk.getIntroSeconds());
        assertEquals("file:///android_asset/data/music/happy_walk_loop.ogg", happyWalk.getSecondaryFilePath());
        assertEquals(1.0, happyWalk.getProcessInfo().getDouble(MusicParsableKey.NATURAL_INTRO_SECONDS.toString()), 0.0001);
    }

    @Test
    public void colorPresetsParse() throws Exception {
        ColorPresetData data = new ColorPresetJsonParser(input("data/color-presets.json")).parseData();
        assertEquals(6, data.getGroups().size());
        assertEquals(13, data.getTotalItemCount());
        // The canvas preset group is chosen by item type. Item 2 of the SOLID group is premium
        // with the color string #FF4D7B. Item 1 of the moving group is a video with two sources.
        ColorPresetItem pink = data.getCanvasPresetGroup(ColorPresetItem.Type.SOLID).getItem(2);
        assertTrue(pink.isPremium());
        assertEquals("#FF4D7B", pink.getColorString());
        assertEquals(2, data.getCanvasMovingGroup().getItem(1).getSourceCount());
        assertEquals(ColorPresetItem.Type.VIDEO, data.getCanvasMovingGroup().getItem(1).getType());
    }

    @Test
    public void colorTypesMapBetweenKeysAndTheirPicker() {
        // fromKey maps an unrecognised key to UNKNOWN rather than null, and DROPPER is shown with
        // the SOLID picker.
        assertEquals(ColorPresetItem.Type.PATTERN, ColorPresetItem.Type.fromKey("pattern"));
        assertEquals(ColorPresetItem.Type.UNKNOWN, ColorPresetItem.Type.fromKey("nothing"));
        assertEquals(ColorPresetItem.Type.SOLID, ColorPresetItem.Type.DROPPER.asShowingType());
    }

    @Test
    public void textAnimationPresetsParse() throws Exception {
        LetterTextAnimationPresetData data = new LetterTextAnimationPresetParser(input("data/text-animation-presets.xml")).parseData();
        assertEquals(2, data.getGroups().size());
        assertEquals(5, data.getTotalItemCount());
        // An item reached by group and item index keeps a reference back to its group, here the
        // MOTION group.
        assertEquals("MOTION", data.getItem(1, 0).getGroup().getName());
    }
}
