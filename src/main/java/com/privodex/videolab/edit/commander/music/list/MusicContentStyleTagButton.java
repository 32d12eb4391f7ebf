/*
 * Tag button whose only change from ContentTagButton is the background color for each selection
 * state.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.content.Context;
import android.graphics.Color;

import com.privodex.preset.PresetTagItem;
import com.privodex.ui.content.ContentTagButton;

public class MusicContentStyleTagButton extends ContentTagButton {

    public MusicContentStyleTagButton(Context context, PresetTagItem tagItem) {
        super(context, tagItem);
    }

    /**
     * Selected uses an opaque parsed color; unselected is white with alpha 13 of 255, about 5%
     * opacity.
     */
    @Override
    protected int getBackgroundColor(boolean selected) {
        if(selected) return Color.parseColor("#FF4D7B");
        else return Color.argb(13, 255, 255, 255);
    }

}
