/*
 * Keeps the size last set through setTextSize as the largest. In each measure pass with a bounded
 * width, it steps the paint size down by 1 px from that size until the text fits the width inside
 * the paddings.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line TextView that shrinks its text, when measured, until it fits the width it is given;
 * the size set with setTextSize is the largest it uses.
 */
public class TextAutoResizeView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 1.0f;

    /**
     * Updated only through setTextSize(int, float); the measure pass calls super.setTextSize so it
     * does not overwrite this.
     */
    private float mMaxTextSize;

    public TextAutoResizeView(Context context) {
        super(context);
        setSingleLine(true);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            String text = getText().toString();
            float currentSize = getTextSize();
            float size = mMaxTextSize;
            getPaint().setTextSize(size);
            // Example: at 40 px, a text 300 px wide in 250 px of space shrinks one pixel at a time
            // until it fits; the loop also stops once the size reaches 1 px.
            while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(text) > available) {
                size -= 1.0f;
                getPaint().setTextSize(size);
            }
            // The paint returns to its size from before the search, so only super.setTextSize
            // changes the view's size.
            getPaint().setTextSize(currentSize);
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
