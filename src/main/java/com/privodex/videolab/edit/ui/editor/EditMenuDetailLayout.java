/*
 * A detail menu bar. It collects the MenuButton children of its scroll layout and sends their
 * clicks to onMenuButtonClicked. It also wires a cancel button that reports to an
 * OnMenuDetailEventListener. The width overrides leave room for that cancel button: the minimum
 * width is the screen width minus the cancel button and its margin. The spacing ratio then scales
 * the gaps between buttons so that they fit this narrower width.
 */
package com.privodex.videolab.edit.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.ui.SelectedImageView;

public class EditMenuDetailLayout extends MenuLayout {

    private SelectedImageView mCancelButton;

    private OnMenuDetailEventListener onDetailEventListener;

    /**
     * Cancel taps go through performCancel, so calling performCancel from code has the same effect
     * as a tap.
     */
    protected OnClickListener cancelClickListener = view -> performCancel();

    public EditMenuDetailLayout(Context context) {
        super(context, null);
    }

    public EditMenuDetailLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditMenuDetailLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initMenuLayout() {
        mMenuScrollView = findViewById(R.id.av_menu_scroll_view);
        mMenuScrollView.setHorizontalScrollBarEnabled(false);
        mMenuScrollView.setVerticalScrollBarEnabled(false);
        mMenuScrollView.setClipChildren(false);

        mMenuScrollLayout = findViewById(R.id.av_menu_scroll_layout);
        mMenuScrollLayout.setClipChildren(false);

        // Only direct children that are MenuButtons are collected; any other child is skipped.
        for (int i = 0; i < mMenuScrollLayout.getChildCount(); i++) {
            View view = mMenuScrollLayout.getChildAt(i);
            if (view instanceof MenuButton) {
                MenuButton menuButton = (MenuButton) view;
                // Every collected button gets a new generated id before refreshConstraintSet runs.
                menuButton.setId(View.generateViewId());
                menuButton.setOnClickListener(view1 -> onMenuButtonClicked(menuButton));

                mMenuButtons.add(menuButton);
            }
        }

        refreshConstraintSet();
        setMenuButtonsEnabled(true);

        mCancelButton = findViewById(R.id.av_menu_cancel_button);
        mCancelButton.setOnClickListener(cancelClickListener);
    }

    ///////////////////////////////////
    // Menu Detail Event

    public void performCancel() {
        // With no listener set, cancelling does nothing.
        if (onDetailEventListener != null) {
            onDetailEventListener.onMenuDetailLayoutCanceled(this);
        }
    }

    public void setOnDetailEventListener(OnMenuDetailEventListener onDetailEventListener) {
        this.onDetailEventListener = onDetailEventListener;
    }

    public interface OnMenuDetailEventListener {

        void onMenuDetailLayoutCanceled(MenuLayout layout);
    }

    ///////////////////////////////////
    // Override - Layout Size

    @Override
    public int getMenuLayoutMinimumWidth() {
        // For example, a 1080-pixel screen with a cancel button of 100 and a margin of 20 gives
        // 960.
        int width = GlobalFeature.getScreenSize().width - getMenuCancelButtonWidth();

        return width;
    }

    public int getMenuCancelButtonWidth() {
        int width = 0;
        width += GlobalResource.getDimensionInt("av_editor_menu_detail_cancel_button_width");
        width += GlobalResource.getDimensionInt("av_editor_menu_detail_cancel_button_start_margin");

        return width;
    }

    @Override
    public float getSpacingScaleRatio() {
        // Worked example: 5 buttons of 150 take 750. A minimum width of 960 leaves 210 of spacing,
        // while a total width of 1200 leaves 450, so the ratio is 210 / 450 ≈ 0.467.
        int buttonSpacing = getMenuButtonWidth() * mMenuButtons.size();

        int viewSpacing = getMenuLayoutMinimumWidth() - buttonSpacing;
        int realSpacing = getMenuLayoutTotalWidth() - buttonSpacing;
        if (realSpacing != viewSpacing) {
            float ratio = viewSpacing / (float) realSpacing;
            return ratio;
        }
        // When the two spacings are equal, no scaling is needed.
        return 1f;
    }
}
