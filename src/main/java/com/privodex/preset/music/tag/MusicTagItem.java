/*
 * A tag that owns a mutable list of its tracks, plus the drawable or thumbnail names the tag
 * picker needs. Parsers fill the list in place through getPresets. The "All" and history tags are
 * recognised through isTagAll and isTagHistory rather than by their group.
 */
package com.privodex.preset.music.tag;

import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.preset.MusicPresetItem;

import java.util.ArrayList;

/**
 * A music tag and the tracks it lists. THEME tags show a picture (normal and selected drawable
 * names), STYLE tags a thumbnail; "All" lists every track.
 */
public class MusicTagItem extends PresetTagItem {

    /** The id, as text, under which the history tag is kept in the global group. */
    public static final int HISTORY_TAG_ID = -1;

    /**
     * Matched case-insensitively by isTagAll, so "ALL" or "all" count too.
     */
    public static final String TAG_ALL = "All";

    /**
     * Returned directly by getPresets, so callers and subclasses change this list itself and not a
     * copy.
     */
    protected final ArrayList<MusicPresetItem> mPresets = new ArrayList<>();
    private final String mNormalResourceName;
    private final String mSelectedResourceName;
    private final String mThumbnailName;

    public MusicTagItem(String name, String groupName, Type type, String languageKey,
                        String normalResourceName, String selectedResourceName, String thumbnailName) {
        super(name, groupName, type, languageKey);
        mNormalResourceName = normalResourceName;
        mSelectedResourceName = selectedResourceName;
        mThumbnailName = thumbnailName;
    }

    public ArrayList<MusicPresetItem> getPresets() {
        return mPresets;
    }

    public boolean isTagAll() {
        // mName comes from PresetTagItem.
        return TAG_ALL.equalsIgnoreCase(mName);
    }

    public boolean isTagHistory() {
        // Only MusicTagHistoryItem overrides this to return true.
        return false;
    }

    public String getNormalResourceName() {
        return mNormalResourceName;
    }

    public String getSelectedResourceName() {
        return mSelectedResourceName;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }
}
