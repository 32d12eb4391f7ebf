/*
 * Overrides the one-argument setTextSize to mean pixels and adds a shadow helper that takes its
 * radius in dp.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Plain label whose text size is given in pixels (a resource dimension) and whose shadow radius
 * is given in dp.
 */
public class TextLabel extends TextView {

    public TextLabel(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float sizePx) {
        // Example: setTextSize(24) gives 24 px, not 24 sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /** A shadow of the given radius in dp, straight under the text. */
    public void setShadowDp(float radiusDp, int color) {
        // At a display density of 3, a radius of 2 dp becomes 6 px.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, getResources().getDisplayMetrics());
        setShadowLayer(radius, 0, 0, color);
    }
}
