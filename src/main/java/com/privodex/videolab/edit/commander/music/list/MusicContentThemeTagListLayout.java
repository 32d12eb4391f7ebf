/*
 * Tag list layout that names MusicContentTagButton as its button class and overrides two spacing
 * defaults of ContentTagListLayout.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.content.Context;

import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.ui.content.ContentTagListLayout;

import java.util.ArrayList;

public class MusicContentThemeTagListLayout<T extends PresetTagItem> extends ContentTagListLayout {

    public MusicContentThemeTagListLayout(Context context, ArrayList<T> tagList) {
        super(context, tagList);
    }

    @Override
    public Class getContentTagButtonClass() {
        return MusicContentTagButton.class;
    }

    /**
     * The layout margin is 15 and the button margin is 10, each passed through
     * GlobalResource.getPxInt before it is returned.
     */
    @Override
    protected int defaultTagLayoutHorizontalMargin() {
        return GlobalResource.getPxInt(15);
    }
    @Override
    protected int defaultTagButtonHorizontalMargin() {
        return GlobalResource.getPxInt(10);
    }

}
