/*
 * Gathers its direct CategoryButton children into a list, gives each an equal share of the width,
 * and marks one of them as selected. The list is rebuilt on every refresh, so setSelectedButton
 * only knows the buttons found by the last refresh.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of CategoryButtons of equal width; one of them is selected at a time.
 */
public class CategoryLayout extends RefConstraintLayout {

    protected final List<CategoryButton> mButtonList = new ArrayList<>();

    public CategoryLayout(Context context) {
        super(context);
    }

    public CategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At this point the view is usually not laid out, so its width is 0: the list is filled
        // but no widths are set until a later refresh.
        refreshCategoryLayout();
    }

    /** Collects the buttons and gives each an equal share of the width. */
    public void refreshCategoryLayout() {
        mButtonList.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof CategoryButton) {
                mButtonList.add((CategoryButton) view);
            }
        }
        // Integer division drops the remainder: 1000 across 3 buttons gives 333 each, leaving 1
        // unused. With no buttons or no width, nothing is resized.
        if (!mButtonList.isEmpty() && getWidth() > 0) {
            int width = getWidth() / mButtonList.size();
            for (CategoryButton button : mButtonList) {
                button.refreshButton(width);
            }
        }
    }

    public void setSelectedButton(CategoryButton selectedButton) {
        for (CategoryButton button : mButtonList) {
            // Compares by reference, so a null or unknown button unselects every button.
            button.setSelected(button == selectedButton);
        }
    }
}
