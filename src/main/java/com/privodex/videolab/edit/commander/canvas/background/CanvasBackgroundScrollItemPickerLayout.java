/*
 * Shows a horizontally scrolling row of color picker item layouts and keeps one of them
 * highlighted to match the selected preset item. initStyle builds the inner row and the item list,
 * lets a subclass fill both through initContent, then wraps the row in a scroll view and adds it
 * to this layout. setSelectedItem and resetSelectedItem map the base class's mSelectedItem to its
 * item layout by searching the list, and refreshPickerLayout uses that layout to re-center the
 * scroll position.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.color.ColorPickerItemLayout;
import com.privodex.ui.helper.ConstraintLayoutHelper;

import java.util.ArrayList;

public class CanvasBackgroundScrollItemPickerLayout extends CanvasBackgroundBasePickerLayout {
    /**
     * Scroll container; its only child is mPickerContentLayout.
     */
    protected HorizontalScrollView mScrollView;
    protected LinearLayout mPickerContentLayout;
    /**
     * Every item layout added by initContent, kept in row order so a preset item can be mapped
     * back to its view.
     */
    protected ArrayList<ColorPickerItemLayout> mColorItemLayoutList;
    /**
     * Layout currently shown as selected, or null; refreshPickerLayout centers on it.
     */
    protected ColorPickerItemLayout mSelectedItemLayout;

    protected int defaultColorPaletteItemMarginStart() { return GlobalResource.getPxInt(6); }
    protected int defaultColorPaletteItemMarginEnd() { return GlobalResource.getPxInt(0); }

    protected int defaultColorPickerLayoutMarginStart() { return GlobalResource.getPxInt(24); }
    protected int defaultColorPickerLayoutMarginEnd() { return GlobalResource.getPxInt(24); }

    protected int defaultColorDropperItemMarginStart() { return GlobalResource.getPxInt(22); }
    protected int defaultColorDropperItemMarginEnd() { return GlobalResource.getPxInt(6); }


    public CanvasBackgroundScrollItemPickerLayout(Context context) {
        this(context, null, 0);
    }

    public CanvasBackgroundScrollItemPickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasBackgroundScrollItemPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // The row and the list must exist before initContent runs, because subclasses add their
        // items to both there.
        mPickerContentLayout = new LinearLayout(context);
        mPickerContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mPickerContentLayout.setGravity(Gravity.CENTER_VERTICAL);

        mColorItemLayoutList = new ArrayList<>();

        initContent(getContext());
        // Called after initContent, so the scroll view wraps a row that is already filled.
        initScrollView(getContext());
    }

    private void initScrollView(Context context) {
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);

        mScrollView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());

        mScrollView.addView(mPickerContentLayout);

        addView(mScrollView);
    }

    /**
     * Hook for subclasses to add item layouts to mPickerContentLayout and mColorItemLayoutList;
     * empty here, giving an empty row.
     */
    protected void initContent(Context context) {
    }

    /**
     * Linear search that returns the first layout whose preset item equals the argument, or null
     * when none does; callers pass a non-null item because equals is called on it.
     */
    protected ColorPickerItemLayout getColorPickerItemLayout(ColorPresetItem colorPresetItem) {
        ColorPickerItemLayout colorPickerItemLayout;
        for (int i = 0; i < mColorItemLayoutList.size(); i++) {
            colorPickerItemLayout = mColorItemLayoutList.get(i);
            if (colorPresetItem.equals(colorPickerItemLayout.getColorPresetItem())) {
                return colorPickerItemLayout;
            }
        }
        return null;
    }

    @Override
    public ColorPresetItem getSelectedItem() {
        return super.getSelectedItem();
    }

    @Override
    public void setSelectedItem(ColorPresetItem colorPresetItem) {
        // Clears the old highlight before the base call changes mSelectedItem, since the old item
        // is needed to find its layout.
        resetSelectedItem();

        super.setSelectedItem(colorPresetItem);

        // Only a layout found in the list is highlighted and remembered; otherwise
        // mSelectedItemLayout stays null from the reset.
        if (mSelectedItem != null) {
            ColorPickerItemLayout colorPickerItemLayout = getColorPickerItemLayout(mSelectedItem);
            if (colorPickerItemLayout != null) {
                mSelectedItemLayout = colorPickerItemLayout;
                colorPickerItemLayout.setSelected(true);
            }
        }
    }

    @Override
    public void resetSelectedItem() {
        // With nothing selected this does nothing; otherwise it unhighlights the matching layout,
        // if any, and clears both selection fields.
        if (mSelectedItem != null) {
            ColorPickerItemLayout colorPickerItemLayout = getColorPickerItemLayout(mSelectedItem);
            if (colorPickerItemLayout != null) {
                colorPickerItemLayout.setSelected(false);
            }
            mSelectedItemLayout = null;
            mSelectedItem = null;
        }
    }

    public void scrollToCenter(View selectedView) {
        mScrollView.scrollToCenter(selectedView);
    }

    public void scrollToCenter(View selectedView, boolean ripple) {
        mScrollView.scrollToCenter(selectedView, ripple);
    }

    @Override
    public void refreshPickerLayout() {
        // Resets to the start, then centers the selected layout without the ripple.
        mScrollView.scrollTo(0, 0);

        if (mSelectedItemLayout != null) {
            scrollToCenter(mSelectedItemLayout, false);
        }
    }
}
