/*
 * A ContentLayout whose background is set, from every constructor, to a drawable fetched by name
 * from GlobalResource. The lookup sits in a protected method, so a subclass can override it to
 * supply a different drawable.
 */
package com.privodex.videolab.edit.commander.crop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.commander.ContentLayout;

public class CropContentLayout extends ContentLayout {

    public CropContentLayout(Context context) {
        super(context);
        init();
    }

    public CropContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs inside each constructor, so any override here executes before a subclass's own field
     * initializers have run.
     */
    protected void init() {
        setBackground(getFakeBlurDrawable());
    }

    protected Drawable getFakeBlurDrawable() {
        return GlobalResource.getDrawable("fakeblur_bg");
    }

}
