/*
 * A ContentLayout whose three constructors all call init(), which sets the background to the
 * drawable that GlobalResource returns for "fakeblur_bg".
 */
package com.privodex.videolab.edit.commander.duration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.ContentLayout;

public class DurationContentLayout extends ContentLayout {

    public DurationContentLayout(Context context) {
        super(context);
        init();
    }

    public DurationContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DurationContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, after the base constructor has finished; a subclass can
     * override this or getFakeBlurDrawable to change the background.
     */
    protected void init() {
        setBackground(getFakeBlurDrawable());
    }

    protected Drawable getFakeBlurDrawable() {
        return GlobalResource.getDrawable("fakeblur_bg");
    }
}
