/*
 * A RefConstraintLayout that, after inflation, finds its child with id setting_title_back_button
 * and makes a tap on it call clickBackButton. clickBackButton is empty here, so only a subclass
 * that overrides it reacts, using the protected mEventListener set through setEventListener.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Title bar of a settings page. A tap on its child with id setting_title_back_button calls
 * clickBackButton, which subclasses route to mEventListener.
 */
public class SettingTitleLayout extends RefConstraintLayout {

    public interface OnEventListener {
        void onClickedBackButton();
    }

    /**
     * Protected so subclasses can call it from clickBackButton; it stays null until
     * setEventListener is called.
     */
    protected OnEventListener mEventListener;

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
    protected void onFinishInflate() {
        // XML children exist only once inflation finishes, so the lookup is done here and not in a
        // constructor.
        super.onFinishInflate();
        View backButton = findViewById(R.id.setting_title_back_button);
        // A title without that child gets no listener, and a layout built in code never reaches
        // this method.
        if (backButton != null) {
            backButton.setOnClickListener(v -> clickBackButton());
        }
    }

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /** Does nothing here. */
    protected void clickBackButton() {
    }
}
