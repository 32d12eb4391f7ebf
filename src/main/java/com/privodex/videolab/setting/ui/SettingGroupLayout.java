/*
 * A container for settings rows that clips its drawing to its outline. The one-argument
 * constructor passes a null AttributeSet on.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefConstraintLayout;

public class SettingGroupLayout extends RefConstraintLayout {

    public SettingGroupLayout(Context context) {
        super(context, null);
    }

    public SettingGroupLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Clipping takes effect only when the view has an outline, normally supplied by its
        // background.
        setClipToOutline(true);
    }

}
