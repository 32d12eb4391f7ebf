/*
 * Wraps a HorizontalExpandableListLayout in a horizontal scroll view with its scroll bar hidden,
 * and resets that list's open and selected state each time the view is attached.
 */
package com.privodex.ui;

import android.content.Context;

/**
 * Scrolls a HorizontalExpandableListLayout. setSelectedItemInfo, run once the list is attached,
 * clears the list's open group and selected child; subclasses then select the current ones.
 */
public class HorizontalExpandableScrollView extends android.widget.HorizontalScrollView {

    protected HorizontalExpandableListLayout listLayout;

    public HorizontalExpandableScrollView(Context context, HorizontalExpandableListLayout listLayout) {
        super(context);
        this.listLayout = listLayout;
        setHorizontalScrollBarEnabled(false);
        addView(listLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view that is removed and added again starts from a cleared
        // list.
        setSelectedItemInfo();
    }

    protected void setSelectedItemInfo() {
        listLayout.setOpenedGroupView(null);
        listLayout.setSelectedChildView(null);
    }
}
