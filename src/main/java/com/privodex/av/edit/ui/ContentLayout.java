/*
 * A view with no behaviour of its own: its three constructors, for creation in code and for
 * inflation from a layout, pass straight to RefConstraintLayout, so only its type sets it apart.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The content area of a commander (under the player).
 */
public class ContentLayout extends RefConstraintLayout {

    public ContentLayout(Context context) {
        super(context);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
