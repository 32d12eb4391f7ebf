/*
 * Layout for the adjust panel that adds no behaviour to ControlLayout; each constructor hands its
 * arguments unchanged to the matching superclass constructor.
 */
package com.privodex.videolab.edit.commander.adjust;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.privodex.av.edit.ui.ControlLayout;

public class AdjustControlLayout extends ControlLayout {

    // MARK: - Initialization

    public AdjustControlLayout(Context context) {
        // Calls the superclass two-argument constructor with null attributes rather than a
        // one-argument one.
        super(context, null);
    }

    public AdjustControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustControlLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
