/*
 * Tag list layout whose only change from ContentTagListLayout is naming MusicContentStyleTagButton
 * as its button class; the tag list goes straight to the superclass constructor.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.content.Context;

import com.privodex.preset.PresetTagItem;
import com.privodex.ui.content.ContentTagListLayout;

import java.util.ArrayList;

public class MusicContentStyleTagListLayout<T extends PresetTagItem> extends ContentTagListLayout {

    public MusicContentStyleTagListLayout(Context context, ArrayList<T> tagList) {
        super(context, tagList);
    }

    @Override
    public Class getContentTagButtonClass() { return MusicContentStyleTagButton.class; }
}
