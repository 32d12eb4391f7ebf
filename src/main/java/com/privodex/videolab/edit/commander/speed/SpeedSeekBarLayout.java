/*
 * A RefConstraintLayout whose three constructors pass straight to the superclass. Its initStyle
 * override only calls the parent version, so styling behaves exactly as in RefConstraintLayout.
 */
package com.privodex.videolab.edit.commander.speed;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class SpeedSeekBarLayout extends RefConstraintLayout {

    public SpeedSeekBarLayout(Context context) {
        super(context);
    }

    public SpeedSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only delegates, so subclasses still reach RefConstraintLayout's style setup through super.
     */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

}
