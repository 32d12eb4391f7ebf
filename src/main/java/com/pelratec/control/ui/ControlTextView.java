/*
 * TextView with a helper that sets the text size in raw pixels, skipping the scaled-pixel
 * conversion that setTextSize(float) applies.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view sized in pixels.
 */
public class ControlTextView extends TextView {

    public ControlTextView(Context context) {
        super(context);
    }

    public void setTextSizePx(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
