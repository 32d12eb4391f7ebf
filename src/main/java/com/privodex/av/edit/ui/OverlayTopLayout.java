/*
 * Nothing is added to RefConstraintLayout. All three constructors simply pass through, for code
 * and for layout inflation, so the class serves only as a distinct view type.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * A layer a commander shows over the top of its player.
 */
public class OverlayTopLayout extends RefConstraintLayout {

    public OverlayTopLayout(Context context) {
        super(context);
    }

    public OverlayTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
