/*
 * Music tags in three fixed positional groups: global at 0, themes at 1, styles at 2. The getters
 * read those indexes directly and do not look groups up by name. Instances are reached through
 * PresetStore under KEY.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.music.tag.MusicTagGroup;
import com.privodex.preset.music.tag.MusicTagItem;

import java.util.ArrayList;

/**
 * The music tags: group 0 is the global group ("All" and the history tag), group 1 the theme
 * tags and group 2 the style tags, each in the order of music_tag_list.json.
 */
public class MusicTagData extends PresetData<MusicTagGroup, MusicTagItem> {

    public static final String KEY = "music-tags";

    public static MusicTagData data() {
        return (MusicTagData) PresetStore.store().getData(KEY);
    }

    public MusicTagGroup getGlobalGroup() {
        // Position 0 is assumed to be the global group, so the group order must not change.
        return getGroup(0);
    }

    /**
     * The theme list: the "All" tag first, then the theme tags.
     */
    public ArrayList<MusicTagItem> getThemeTags() {
        ArrayList<MusicTagItem> tags = new ArrayList<>();
        // "All" is drawn from the global group, not the theme group, and is put in front of the
        // themes.
        tags.add(getGlobalGroup().getItem(MusicTagItem.TAG_ALL));
        tags.addAll(getGroup(1).getItems());
        return tags;
    }

    public ArrayList<MusicTagItem> getStyleTags() {
        // Returns a fresh list, so callers may change it without touching the group.
        return new ArrayList<>(getGroup(2).getItems());
    }
}
