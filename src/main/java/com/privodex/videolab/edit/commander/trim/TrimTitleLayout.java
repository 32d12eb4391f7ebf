/*
 * Adds a reset button to the title bar. The button is looked up once after inflation, sends its
 * clicks to the inherited click listener, and starts disabled. The enabled state is always paired
 * with an opacity: 1.0 when enabled, 0.5 when disabled. Hiding uses GONE, so the hidden button
 * takes no space. Every other method dereferences mResetButton, so none of them may run before
 * inflation finishes.
 */
package com.privodex.videolab.edit.commander.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.ui.SelectedImageView;
import com.privodex.videolab.R;

public class TrimTitleLayout extends TitleLayout {

    /**
     * Stays null until onFinishInflate finds the view with the reset button id.
     */
    protected SelectedImageView mResetButton;

    public TrimTitleLayout(Context context) {
        super(context);
    }

    public TrimTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The null check skips the lookup and listener wiring if the button is already set.
        if (mResetButton == null) {
            mResetButton = findViewById(R.id.av_reset_button);
            mResetButton.setOnClickListener(mClickListener);
            // Starts disabled and dimmed until a subclass enables it.
            setResetButtonEnabled(false);
        }
    }

    /**
     * Changes opacity as well as the enabled flag, so a disabled button looks different and also
     * ignores clicks.
     */
    protected void setResetButtonEnabled(boolean enabled) {
        mResetButton.setEnabled(enabled);

        if (enabled) {
            mResetButton.setAlpha(1.0f);
        } else {
            mResetButton.setAlpha(0.5f);
        }
    }

    public View getResetButton() {
        return mResetButton;
    }

    public void showHideResetButton(boolean show) {
        if (show) {
            mResetButton.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE removes the button from layout, so neighbouring views can
            // take its space.
            mResetButton.setVisibility(GONE);
        }
    }
}
