/*
 * A settings row carrying an on/off switch. Inflation finds the SettingToggleSwitchLayout child
 * and registers this row as its event listener. A tap on the switch then comes back through
 * onToggleSwitchClicked and is passed on to the row's own listener. Each accessor does nothing, or
 * reports off, when the switch was not found.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.privodex.R;
import com.privodex.util.UIUtil;

public class SettingContentToggleLayout extends SettingContentLayout implements SettingToggleSwitchLayout.OnEventListener {

   protected SettingToggleSwitchLayout mToggleSwitch;

    public SettingContentToggleLayout(Context context) {
        super(context);
    }

    public SettingContentToggleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentToggleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        super.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        UIUtil.enumerateChild(this, (view, id, tag) -> {
            if (view instanceof SettingToggleSwitchLayout && id == R.id.setting_toggle_switch) {
                mToggleSwitch = (SettingToggleSwitchLayout) view;
                // Wires the switch back to this row so its clicks reach onToggleSwitchClicked.
                mToggleSwitch.eventListener = this;
            }
        });
    }

    /**
     * Flips the state by selecting the opposite of the switch's current mSwitchOn flag.
     */
    public void clickSwitch() {
        if (mToggleSwitch != null) {
            mToggleSwitch.setSelected(!mToggleSwitch.mSwitchOn);
        }
    }

    public void setSwitchValue(boolean isChecked, boolean animation) {
        if (mToggleSwitch != null) {
            mToggleSwitch.setSelected(isChecked, animation);
        }
    }


    /**
     * Returns false when no switch was found, so a missing switch reads as off.
     */
    public boolean getSwitchValue() {
        if (mToggleSwitch != null) {
            return mToggleSwitch.mSwitchOn;
        }
        return false;
    }


    //******************************
    //
    //  EVENT LISTENER
    //
    //******************************
    @Override
    public void onToggleSwitchClicked() {
        // Passes this row, not the switch, to the listener.
        if (mEventListener != null) {
            mEventListener.onContentClickLayout(this);
        }
    }
}
