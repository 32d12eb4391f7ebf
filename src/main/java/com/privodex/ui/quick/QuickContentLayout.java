/*
 * Holds the category whose content this area shows; setCategory only stores it, and subclasses
 * read it back through getCategory.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The area of a QuickLayout that shows the content of the selected category; the QuickLayout
 * sets the category when one is chosen.
 */
public class QuickContentLayout<C> extends RefConstraintLayout {

    /**
     * Null until the first setCategory call.
     */
    private C mCategory;

    public QuickContentLayout(Context context) {
        super(context);
    }

    public QuickContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the category without redrawing; any change in what is shown is left to subclasses.
     */
    public void setCategory(C category) {
        mCategory = category;
    }

    public C getCategory() {
        return mCategory;
    }
}
