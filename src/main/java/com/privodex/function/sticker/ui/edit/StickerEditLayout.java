/*
 * Stacks a category tab bar above a FrameLayout that holds the adjust and animation pages;
 * showCategory lets only the chosen page stay visible. The listener setters only pass the listener
 * on to the page that uses it, and destroy clears all of them. animateShown slides the whole panel
 * vertically and records the target state in mShown. The panel starts on the adjust page, hidden,
 * with no animation.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.function.sticker.ui.StickerCategoryLayout;

/**
 * The sticker editor panel: category tabs over either the adjust page (FIRST) or the animation
 * page (SECOND). It slides in and out with animateShown.
 */
public class StickerEditLayout extends LinearLayout {

    /**
     * Called after the page has already been switched.
     */
    public interface OnStickerEditEventListener {
        void onStickerEditCategorySelected(android.view.View view, StickerCategoryLayout.CategoryType type);
    }

    private StickerCategoryLayout mCategoryLayout;
    private StickerEditAdjustLayout mAdjustLayout;
    private StickerEditAnimationLayout mAnimationLayout;
    private OnStickerEditEventListener mEventListener;
    /**
     * Set at the start of animateShown, before any slide has finished, so getShown returns where
     * the panel is heading.
     */
    private boolean mShown;

    public StickerEditLayout(Context context) {
        super(context);
        init();
    }

    public StickerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mCategoryLayout = new StickerCategoryLayout(getContext());
        mCategoryLayout.setOnCategorySelectedListener((view, type) -> {
            // The page is switched before the listener is told, so the listener sees the new page.
            showCategory(type);
            if (mEventListener != null) mEventListener.onStickerEditCategorySelected(view, type);
        });
        addView(mCategoryLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The FrameLayout lays both pages over each other; showCategory sets the unused one to
        // GONE.
        FrameLayout pages = new FrameLayout(getContext());
        mAdjustLayout = new StickerEditAdjustLayout(getContext());
        mAnimationLayout = new StickerEditAnimationLayout(getContext());
        pages.addView(mAdjustLayout);
        pages.addView(mAnimationLayout);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        showCategory(StickerCategoryLayout.CategoryType.FIRST);
        // Before layout getHeight() is 0, so the hidden translation is 0 and only INVISIBLE hides
        // the panel. A first animated show therefore appears without sliding.
        animateShown(false, false);
    }

    private void showCategory(StickerCategoryLayout.CategoryType type) {
        // A type that is neither FIRST nor SECOND hides both pages.
        mAdjustLayout.setVisibility(type == StickerCategoryLayout.CategoryType.FIRST ? VISIBLE : GONE);
        mAnimationLayout.setVisibility(type == StickerCategoryLayout.CategoryType.SECOND ? VISIBLE : GONE);
    }

    public void destroy() {
        // After this, events from the child views reach no listener.
        mEventListener = null;
        mAdjustLayout.setAdjustSeekBarListener(null);
        mAdjustLayout.setColorPickerListener(null);
        mAnimationLayout.setAnimationEventListener(null);
    }

    public void setEventListener(OnStickerEditEventListener listener) {
        mEventListener = listener;
    }

    public void setAdjustSeekBarListener(StickerEditAdjustLayout.OnAdjustSeekBarListener listener) {
        mAdjustLayout.setAdjustSeekBarListener(listener);
    }

    public void setColorPickerListener(StickerEditAdjustLayout.OnAdjustColorPickerListener listener) {
        mAdjustLayout.setColorPickerListener(listener);
    }

    public void setAnimationEventListener(StickerEditAnimationLayout.OnAnimationEventListener listener) {
        mAnimationLayout.setAnimationEventListener(listener);
    }

    public void setAddon(StickerAddon addon) {
        setAddon(addon, true);
    }

    public void setAddon(StickerAddon addon, boolean animated) {
        setAddon(addon, animated, false);
    }

    /**
     * Shows the sticker's values on both pages. animated and user (whether a user's tap chose it)
     * change nothing here.
     */
    public void setAddon(StickerAddon addon, boolean animated, boolean user) {
        // Both pages are updated, even the hidden one, so switching categories shows current
        // values at once.
        mAdjustLayout.setAddon(addon);
        mAnimationLayout.setAddon(addon);
    }

    public StickerCategoryLayout.CategoryType getSelectedCategory() {
        return mCategoryLayout.getSelectedCategory();
    }

    /**
     * Selects the category tab without telling the listener.
     */
    public void setSelectedCategoryButton(StickerCategoryLayout.CategoryType type) {
        // The category callback, which would normally switch pages, is not run here, so the page
        // is switched directly.
        mCategoryLayout.setSelectedCategory(type, false);
        showCategory(type);
    }

    public boolean getShown() {
        return mShown;
    }

    public void animateShown(boolean shown) {
        animateShown(shown, true);
    }

    /**
     * Slides up into view, or down out of it and then hides.
     */
    public void animateShown(boolean shown, boolean animated) {
        mShown = shown;
        // Cancelling stops an earlier slide-out's end action from making the panel invisible after
        // this call.
        animate().cancel();
        if (!animated) {
            // When hidden, the panel is moved down by its own height.
            setTranslationY(shown ? 0 : getHeight());
            setVisibility(shown ? VISIBLE : INVISIBLE);
            return;
        }
        if (shown) {
            setVisibility(VISIBLE);
            animate().translationY(0).setDuration(250).start();
        } else {
            // The height is read when this is called, so the resting offset does not follow a
            // later change in size.
            animate().translationY(getHeight()).setDuration(250).withEndAction(() -> setVisibility(INVISIBLE)).start();
        }
    }
}
