/*
 * Forces a single line from initStyle, which RefTextView's constructors call. getMeasureText
 * measures the text with the view's own paint, so callers can size the view to fit its text.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefTextView;

/**
 * TextView kept on one line; getMeasureText tells the width its whole text needs.
 */
public class SingleLineTextView extends RefTextView {

    public SingleLineTextView(Context context) {
        super(context);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        setSingleLine(true);
    }

    /** Width in pixels of the current text in the current paint, with the side paddings. */
    public int getMeasureText() {
        float textWidth = getPaint().measureText(getText().toString());
        // Rounded up so the text is not cut by a fraction: 120.3 px of text with 8 px padding on
        // each side gives 121 + 16 = 137.
        return (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
    }
}
