/*
 * Extends the support title layout so that a back-button click calls onClickedBackButton on the
 * listener held in mEventListener.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingTitleLayout extends com.privodex.support.setting.ui.SettingTitleLayout {
    public SettingTitleLayout(Context context) {
        super(context);
    }

    public SettingTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEventListener(OnEventListener eventListener) {
        super.setEventListener(eventListener);
    }

    @Override
    protected void clickBackButton() {
        // With no listener set, the click does nothing, and the base class version of this method
        // is not called.
        if (mEventListener != null) {
            mEventListener.onClickedBackButton();
        }
    }
}
