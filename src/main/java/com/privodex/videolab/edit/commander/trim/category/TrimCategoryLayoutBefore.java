/*
 * A CategoryLayout that, after each refresh, selects its first button as the default.
 */
package com.privodex.videolab.edit.commander.trim.category;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.commander.CategoryLayout;

public class TrimCategoryLayoutBefore extends CategoryLayout {

    public TrimCategoryLayoutBefore(Context context) {
        super(context);
    }

    public TrimCategoryLayoutBefore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimCategoryLayoutBefore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshCategoryLayout() {
        super.refreshCategoryLayout();

        // Runs after the super refresh so that mButtonList is current; if the list is empty,
        // get(0) throws IndexOutOfBoundsException.
        setSelectedButton(mButtonList.get(0));

    }

}
