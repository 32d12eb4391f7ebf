/*
 * Adds no behaviour to RefConstraintLayout. The three constructors cover creation in code and
 * inflation from a layout, with or without a default style attribute, so only its type marks this
 * layer.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * A layer a commander shows over the bottom of its player (for example a value seek bar).
 */
public class OverlayBottomLayout extends RefConstraintLayout {

    public OverlayBottomLayout(Context context) {
        super(context);
    }

    public OverlayBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
