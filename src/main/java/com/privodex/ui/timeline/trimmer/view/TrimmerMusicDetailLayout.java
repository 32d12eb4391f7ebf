/*
 * Holds a range trimmer in the selected state from construction and accepts any view as an
 * overlay. A ViewGroup goes straight to the inherited overlay method, while a single view is first
 * wrapped in a FrameLayout that it fills.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The music detail screen's trimmer over the whole song: it marks the part of the song that
 * plays, over the song's waveform. It is always selected, so its handles show and take a drag.
 */
public class TrimmerMusicDetailLayout extends RangeTrimmerLayout {

    public TrimmerMusicDetailLayout(Context context) {
        super(context);
        // Set in both constructors, so the view starts selected whether it is built from code or
        // from XML.
        setSelected(true);
    }

    public TrimmerMusicDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelected(true);
    }

    /**
     * Lays a plain view (such as the waveform) over the marked part.
     */
    public void addOverlayLayout(View overlaidView) {
        if (overlaidView instanceof ViewGroup) {
            super.addOverlayLayout((ViewGroup) overlaidView);
            return;
        }
        // The inherited overlay method is called with a ViewGroup here, so a lone view gets a
        // full-size FrameLayout around it.
        FrameLayout wrapper = new FrameLayout(getContext());
        wrapper.addView(overlaidView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.addOverlayLayout(wrapper);
    }
}
