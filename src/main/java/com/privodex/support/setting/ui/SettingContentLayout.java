package com.privodex.support.setting.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * A settings row bound to one SettingPresetItem. A tap calls clickedContent, which subclasses
 * route to their listener.
 */
public class SettingContentLayout extends RefConstraintLayout {

    private SettingPresetItem mContentData;

    public SettingContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackgroundDrawable();
        setOnClickListener(v -> clickedContent());
    }

    public SettingContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackgroundDrawable();
        setOnClickListener(v -> clickedContent());
    }

    /** Gives the row a white background that turns grey while pressed. */
    protected void initBackgroundDrawable() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFEEEEEE));
        background.addState(new int[]{}, new ColorDrawable(0xFFFFFFFF));
        setBackground(background);
    }

    public void setContentData(SettingPresetItem settingPresetItem) {
        mContentData = settingPresetItem;
    }

    /** The row's preset name; it says what a tap does. */
    public String getName() {
        return mContentData.getName();
    }

    /** The row's preset type; it says which layout shows the row. */
    public String getType() {
        return mContentData.getType();
    }

    /** The row's value from the presets, such as an account name or an app key. */
    public String getValue() {
        return mContentData.getValue();
    }

    /** Does nothing here. */
    protected void clickedContent() {
    }
}
