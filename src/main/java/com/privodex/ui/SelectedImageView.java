/*
 * Swaps the shown image and its alpha as the view's pressed or selected state changes. Every state
 * change, setter and constructor ends in refreshState, which picks the drawable and alpha from the
 * current fields.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefImageView;

/**
 * Image button with a normal and a pressed image. Pressed or selected it shows the pressed image
 * (the normal one when it has none) at the normal alpha times the pressed multiplier; otherwise
 * the normal image at the normal alpha.
 */
public class SelectedImageView extends RefImageView {

    private Drawable mNormalDrawable;
    private Drawable mPressedDrawable;

    private float mStateNormalAlpha = 1.0f;
    private float mStatePressedMultiplier = 0.5f;

    public SelectedImageView(Context context) {
        super(context);
        // The View constructor reports states before the fields above are set.
        refreshState();
    }

    public SelectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    public SelectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshState();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mNormalDrawable = drawable;
        mPressedDrawable = null;
        // A single image replaces any pressed one, so the view then only dims when pressed.
        super.setImageDrawable(drawable);
        refreshState();
    }

    public void setImageDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        mNormalDrawable = normalDrawable;
        mPressedDrawable = pressedDrawable;
        // The image itself is set by refreshState, which picks the member of the pair that fits
        // the current state.
        refreshState();
    }

    public void setImageResource(int normalResId, int pressedResId) {
        setImageDrawable(getContext().getDrawable(normalResId), getContext().getDrawable(pressedResId));
    }

    public void setStateNormalAlpha(float alpha) {
        mStateNormalAlpha = alpha;
        refreshState();
    }

    public void setStatePressedMultiplier(float multiplier) {
        mStatePressedMultiplier = multiplier;
        refreshState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshState();
    }

    private void refreshState() {
        boolean pressed = isPressed() || isSelected();
        Drawable drawable = pressed && mPressedDrawable != null ? mPressedDrawable : mNormalDrawable;
        // super.setImageDrawable is used so that the override above does not clear the pressed
        // image. The identity check skips setting the same drawable again on every state change.
        if (drawable != null && getDrawable() != drawable) {
            super.setImageDrawable(drawable);
        }
        float alpha = pressed ? mStateNormalAlpha * mStatePressedMultiplier : mStateNormalAlpha;
        // Example: alpha 1.0 and multiplier 0.5 give 0.5, and 255 × 0.5 = 127.5 rounds to 128.
        setImageAlpha(Math.round(255 * alpha));
    }
}
