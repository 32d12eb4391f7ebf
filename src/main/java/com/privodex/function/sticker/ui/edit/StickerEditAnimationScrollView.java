/*
 * Builds a horizontal strip of sticker animation buttons, one for each item StickerManager returns
 * at construction, and keeps at most one of them selected. Buttons sit in a single FrameLayout and
 * are placed by left margin; each button's tag holds its item's int identifier, which is how
 * buttons and items are matched later. Selection works either from a button or from an item id. It
 * deselects the previous button, swaps thumbnails, scrolls the new one to the centre and notifies
 * the listener unless told to stay silent. Taps go through the same selection path.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.geometry.Size;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerEditAnimationScrollView extends HorizontalScrollView {

    /**
     * Holds every button plus the trailing spacer, and is the one child added to this scroll view.
     */
    protected FrameLayout mContentLayout;
    /**
     * Null until the first selection.
     */
    protected SelectedImageView mSelectedButton;

    // Button
    protected List<SelectedImageView> buttons;
    /**
     * When null, selections happen without any callback.
     */
    protected OnAnimationItemClickListener mItemClickListener;

    public StickerEditAnimationScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public StickerEditAnimationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerEditAnimationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs once from each constructor, so only the items StickerManager has at that moment get
     * buttons.
     */
    protected void init(Context context, AttributeSet attr) {

        mContentLayout = new FrameLayout(context);
        mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mContentLayout);

        buttons = new ArrayList<>();

        List<StickerAnimationItem> animationItems = StickerManager.manager().getAnimationItems();
        // With no items there are no buttons and no spacer, so selecting by id finds nothing and
        // does nothing.
        if (animationItems != null) {

            // This width only advances the offset for the next button; the buttons themselves are
            // sized by their drawables.
            Size buttonSize = getButtonSize();

            // Example in pixel units of 21, 16 and 33: buttons start at 21, 70 (21+33+16) and 119.
            int marginLeft = getFirstMargin();
            for (StickerAnimationItem item : animationItems) {

                // item 생성
                SelectedImageView button = new SelectedImageView(context);
                button.setBackgroundColor(Color.TRANSPARENT);
                // Later code casts this tag back to int, so it must stay the item identifier.
                button.setTag(item.getIdentifier());
                button.setOnClickListener(mClickListener);
                button.setImageDrawable(GR.drawable(item.getThumbNormalName()));

                FrameLayout.LayoutParams itemParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                itemParam.leftMargin = marginLeft;
                button.setLayoutParams(itemParam);

                mContentLayout.addView(button);

                buttons.add(button);

                marginLeft += buttonSize.width + getButtonLeftMargin();
            }

            // 오른쪽 끝 margin 위한 안보이는 view 추가
            FrameLayout bottomView = new FrameLayout(context);
            FrameLayout.LayoutParams bottomParam = new FrameLayout.LayoutParams(
                    getFirstMargin(),
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // After the loop marginLeft is one gap past the last button; with three buttons
            // 168-16=152=119+33, so the spacer starts exactly at the last button's right edge and
            // adds a right inset equal to the left one.
            bottomParam.leftMargin = marginLeft - getButtonLeftMargin();
            bottomView.setLayoutParams(bottomParam);

            mContentLayout.addView(bottomView);
        }
    }

    /**
     * Defaults to notifying the listener and scrolling smoothly.
     */
    public void setAnimationButtonSelected(SelectedImageView selectedButton) {
        setAnimationButtonSelected(selectedButton, false);
    }

    public void setAnimationButtonSelected(SelectedImageView selectedButton, boolean silent) {
        setAnimationButtonSelected(selectedButton, silent, true);
    }

    /**
     * Reselecting the current button deselects and reselects it and fires the listener again.
     */
    public void setAnimationButtonSelected(SelectedImageView selectedButton, boolean silent, boolean smooth) {

        SelectedImageView beforeSelectedButton = mSelectedButton;
        mSelectedButton = selectedButton;

        // Get animation item
        int itemId = (int) selectedButton.getTag();
        // The item is looked up from the int tag set in init.
        StickerAnimationItem item = StickerManager.manager().getAnimationItem(itemId);

        if (beforeSelectedButton != null) {

            // 기존 button 이 있어 deselect 수행
            int beforeItemId = (int) beforeSelectedButton.getTag();
            setButtonSelected(beforeSelectedButton, StickerManager.manager().getAnimationItem(beforeItemId), false);
        }

        if (mSelectedButton != null) {

            // 신규 selected button 선택
            setButtonSelected(mSelectedButton, item, true);

            // 해당 영역으로 scroll
            scrollToCenter(mSelectedButton, smooth);
        }

        // A silent call still updates the thumbnails and scrolls; only the callback is skipped.
        if (mItemClickListener != null && !silent) {
            mItemClickListener.onAnimationItemClicked(mSelectedButton, item);
        }
    }

    public void setAnimationButtonSelected(int itemId) {
        setAnimationButtonSelected(itemId, false);
    }

    public void setAnimationButtonSelected(int itemId, boolean silent) {
        setAnimationButtonSelected(itemId, silent, true);
    }

    /**
     * An id with no matching button is ignored: nothing changes and no callback fires.
     */
    public void setAnimationButtonSelected(int itemId, boolean silent, boolean smooth) {

        SelectedImageView selectedButton = getAnimationButton(itemId);
        if (selectedButton != null) {
            setAnimationButtonSelected(selectedButton, silent, smooth);
        }
    }

    /**
     * Linear search in insertion order, returning the first button whose tag equals the id.
     */
    protected SelectedImageView getAnimationButton(int itemId){

        for (SelectedImageView button : buttons) {

            int identifier = (int) button.getTag();
            if (identifier == itemId) {
                return button;
            }
        }

        return null;
    }

    /**
     * itemData must be non-null, since its thumbnail names pick the drawable.
     */
    protected void setButtonSelected(SelectedImageView button, StickerAnimationItem itemData, boolean selected) {

        button.setSelected(selected);

        // Set drawable
        if (selected) {

            button.setImageDrawable(GR.drawable(itemData.getThumbSelectedName()));

        } else {

            button.setImageDrawable(GR.drawable(itemData.getThumbNormalName()));
        }

    }

    /**
     * Taps use the default overload, so they always notify the listener and scroll smoothly.
     */
    protected OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view instanceof SelectedImageView) {

                SelectedImageView itemView = (SelectedImageView) view;
                setAnimationButtonSelected(itemView);
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null turns callbacks off.
     */
    public void setAnimationClickListener(OnAnimationItemClickListener listener) {
        mItemClickListener = listener;
    }

    public static interface OnAnimationItemClickListener {

        public void onAnimationItemClicked(SelectedImageView view, StickerAnimationItem item);
    }

    /**
     * Used both as the left inset before the first button and as the trailing spacer's width;
     * subclasses can override these three sizes.
     */
    protected int getFirstMargin() {
        return GR.pxInt(21f);
    }

    protected int getButtonLeftMargin() {
        return GR.pxInt(16f);
    }

    protected Size getButtonSize() {
        return new Size(GR.pxInt(33f), GR.pxInt(33f));
    }
}
