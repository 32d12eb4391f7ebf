/*
 * Adds nothing to RefConstraintLayout. All three constructors pass straight through, so a search
 * for this view can only go by its type.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The root view of the editor's and each commander's layout; the screen transitions between them look for it.
 */
public class RootLayout extends RefConstraintLayout {

    public RootLayout(Context context) {
        super(context);
    }

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
