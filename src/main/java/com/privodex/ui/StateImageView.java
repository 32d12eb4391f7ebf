/*
 * Dims its image to half alpha while pressed or disabled, and recomputes this on every drawable
 * state change so the alpha always follows the current press and enable flags.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its state: the image is drawn at half alpha while pressed or disabled.
 */
public class StateImageView extends ImageView {

    public StateImageView(Context context) {
        super(context);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 128 of 255 is half alpha; releasing the press or re-enabling the view brings it back to
        // 255 on the next state change.
        setImageAlpha(isPressed() || !isEnabled() ? 128 : 255);
    }
}
