package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The music detail screen's trimmer over the whole song: it marks the part of the song that
 * plays, over the song's waveform.
 */
public class TrimmerMusicDetailLayout extends RangeTrimmerLayout {

    public TrimmerMusicDetailLayout(Context context) {
        super(context);
    }

    public TrimmerMusicDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
