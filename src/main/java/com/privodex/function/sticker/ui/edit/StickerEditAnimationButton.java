/*
 * Keeps an on/off flag and the button's image in step, and fades the button in or out. Every fade
 * first cancels the previous one, so a show that follows quickly after a hide wins.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.GlobalResource;

/**
 * The sticker editor's switch for a sticker's own animation (a moving sticker plays or holds
 * still). It shows on or off and fades in and out with animateShown.
 */
public class StickerEditAnimationButton extends ImageView {

    /**
     * Changed only through setOnValue, which also swaps the image, so the flag and the picture
     * cannot drift apart.
     */
    private boolean mOnValue;

    public StickerEditAnimationButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setAdjustViewBounds(true);
        // Starting off sets an image before the first draw.
        setOnValue(false);
    }

    public boolean getOnValue() {
        return mOnValue;
    }

    public void setOnValue(boolean onValue) {
        mOnValue = onValue;
        setImageDrawable(GlobalResource.getDrawable(onValue ? "text_tab_animation_on" : "text_tab_animation_off"));
    }

    public void animateShown(boolean shown) {
        animateShown(shown, true);
    }

    /**
     * Fades to shown (VISIBLE) or hidden (INVISIBLE once faded), over 0.2 s when animated.
     */
    public void animateShown(boolean shown, boolean animated) {
        // A cancelled ViewPropertyAnimator does not run its end action, so an earlier fade-out
        // cannot hide the button after this call.
        animate().cancel();
        if (!animated) {
            setAlpha(shown ? 1f : 0f);
            setVisibility(shown ? VISIBLE : INVISIBLE);
            return;
        }
        // The button is made visible before fading in so the fade can be seen. Hiding waits for
        // the end action so the fade-out can play.
        if (shown) setVisibility(VISIBLE);
        // The animation starts from the current alpha, so an interrupted fade carries on from
        // where it stopped.
        animate().alpha(shown ? 1f : 0f).setDuration(200).withEndAction(() -> {
            if (!shown) setVisibility(INVISIBLE);
        }).start();
    }
}
