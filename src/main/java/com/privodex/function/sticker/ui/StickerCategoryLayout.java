/*
 * Horizontal bar of two square image buttons, sized by getPxInt(44), that choose a category. The
 * selection lives in mSelectedCategory and is drawn by swapping on and off drawables on both
 * buttons. A click selects with notify. The constructor selects FIRST without notify, so the
 * listener hears only clicks and explicit notified calls.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;

/**
 * The sticker editor's category tabs: FIRST shows the adjust page, SECOND the animation page.
 * Exactly one tab is selected.
 */
public class StickerCategoryLayout extends LinearLayout {

    public enum CategoryType {
        FIRST, SECOND
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(View view, CategoryType type);
    }

    private final SelectedImageView mFirstButton;
    private final SelectedImageView mSecondButton;
    /**
     * Starts as FIRST; the constructor sets FIRST again to draw the icons.
     */
    private CategoryType mSelectedCategory = CategoryType.FIRST;
    private OnCategorySelectedListener mListener;

    public StickerCategoryLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mFirstButton = createButton(CategoryType.FIRST);
        mSecondButton = createButton(CategoryType.SECOND);
        // Must come after both buttons exist, because setSelectedCategory sets images on both.
        setSelectedCategory(CategoryType.FIRST, false);
    }

    private SelectedImageView createButton(CategoryType type) {
        SelectedImageView button = new SelectedImageView(getContext());
        button.setScaleType(SelectedImageView.ScaleType.CENTER_INSIDE);
        // The content description comes from the "stickers_adjust" string for FIRST and the
        // "animation" string for SECOND.
        button.setContentDescription(GlobalResource.getString(type == CategoryType.FIRST ? "stickers_adjust" : "animation"));
        // Clicking the tab that is already selected still notifies the listener.
        button.setOnClickListener(v -> setSelectedCategory(type, true));
        int size = GlobalResource.getPxInt(44);
        addView(button, new LayoutParams(size, size));
        return button;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        mListener = listener;
    }

    public CategoryType getSelectedCategory() {
        return mSelectedCategory;
    }

    /**
     * Selects the tab; with notify the listener hears of it.
     */
    public void setSelectedCategory(CategoryType type, boolean notify) {
        mSelectedCategory = type;
        boolean first = type == CategoryType.FIRST;
        mFirstButton.setImageDrawable(GlobalResource.getDrawable(first ? "sticker_edit_adjust_i_on" : "sticker_edit_adjust_i_off"));
        mSecondButton.setImageDrawable(GlobalResource.getDrawable(first ? "sticker_edit_animation_i_off" : "sticker_edit_animation_i_on"));
        // The view reported is the button of the chosen tab.
        if (notify && mListener != null) mListener.onCategorySelected(first ? mFirstButton : mSecondButton, type);
    }
}
