/*
 * A ContentLayout whose only change from its parent is that child views may draw outside its
 * bounds; the constructors pass straight to the parent.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.commander.ContentLayout;

public class AnimationContentLayout extends ContentLayout {

    public AnimationContentLayout(Context context) {
        super(context, null);
    }

    public AnimationContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Override

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        // The parent style runs first, so turning off child clipping is applied after it.
        super.initStyle(context, attrs);

        // Properties
        setClipChildren(false);

    }

}
