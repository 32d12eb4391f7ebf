/*
 * Delete area of a project row that dims to half opacity while pressed and returns to full opacity
 * on release, giving touch feedback through the normal pressed state.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class StudioProjectContentDeleteLayout extends RefConstraintLayout {

    public StudioProjectContentDeleteLayout(Context context) {
        super(context);
    }

    public StudioProjectContentDeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudioProjectContentDeleteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The super call runs first so the view's pressed state updates before the alpha changes.
        super.setPressed(pressed);

        if (pressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

}
