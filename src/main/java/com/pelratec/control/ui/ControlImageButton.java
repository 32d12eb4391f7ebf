/*
 * ImageView whose touch handling can be turned off by a flag, without changing its drawable or its
 * enabled state.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that can stop taking touches without changing how it looks.
 */
public class ControlImageButton extends ImageView {

    private boolean mInteractionEnabled = true;

    public ControlImageButton(Context context) {
        super(context);
    }

    public boolean isInteractionEnabled() {
        return mInteractionEnabled;
    }

    /**
     * While disabled, touches pass through to the views behind.
     */
    public void setInteractionEnabled(boolean interactionEnabled) {
        mInteractionEnabled = interactionEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without dispatching means the view never consumes the touch, so the
        // parent goes on looking for another view to take it.
        return mInteractionEnabled && super.dispatchTouchEvent(event);
    }
}
