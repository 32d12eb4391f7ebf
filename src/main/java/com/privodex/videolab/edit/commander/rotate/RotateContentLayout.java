/*
 * A ContentLayout whose three constructors each call init() after the superclass constructor.
 * init() then sets the view background to the drawable GlobalResource returns for "fakeblur_bg".
 * Subclasses can override either protected method to change that background.
 */
package com.privodex.videolab.edit.commander.rotate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.commander.ContentLayout;

public class RotateContentLayout extends ContentLayout {

    public RotateContentLayout(Context context) {
        super(context);
        init();
    }

    public RotateContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Initialize

    protected void init() {
        // Runs once per construction, after the superclass constructor has finished.
        setBackground(getFakeBlurDrawable());
    }

    // Layout Resource

    protected Drawable getFakeBlurDrawable() {
        return GlobalResource.getDrawable("fakeblur_bg");
    }

}
