/*
 * Subclass of RefConstraintLayout that adds no behaviour of its own and only forwards the three
 * standard view constructors.
 */
package com.privodex.videolab.edit.commander.volume;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Per-clip overlay that the volume commander lays over each timeline clip; its look comes from
 * the av_volume_main_overlay layout.
 */
public class VolumeMainOverlayLayout extends RefConstraintLayout {

    public VolumeMainOverlayLayout(Context context) {
        super(context);
    }

    /**
     * This attribute form is the one layout inflation calls, so the class can appear in XML.
     */
    public VolumeMainOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeMainOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
