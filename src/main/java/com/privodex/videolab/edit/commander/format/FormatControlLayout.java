/*
 * Gives the format commander its own ControlLayout type without adding behavior; each constructor
 * hands its arguments unchanged to the matching ControlLayout constructor.
 */
package com.privodex.videolab.edit.commander.format;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.ControlLayout;

public class FormatControlLayout extends ControlLayout {

    public FormatControlLayout(Context context) {
        super(context);
    }

    public FormatControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The defStyleAttr theme attribute is passed on untouched, so any default styling is resolved
     * by ControlLayout.
     */
    public FormatControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
