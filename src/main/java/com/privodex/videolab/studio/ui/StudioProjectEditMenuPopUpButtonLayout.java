/*
 * Dims the whole button while pressed: setPressed lets the base class update the pressed state,
 * then sets alpha to 0.5 when pressed and back to 1.0 when released.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class StudioProjectEditMenuPopUpButtonLayout extends ConstraintLayout {

    public StudioProjectEditMenuPopUpButtonLayout(Context context) {
        super(context);
    }

    public StudioProjectEditMenuPopUpButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudioProjectEditMenuPopUpButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            // Alpha on this layout dims all of its children together.
            this.setAlpha(0.5f);
        }
        else {
            this.setAlpha(1.0f);
        }

    }
}
