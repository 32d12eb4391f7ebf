/*
 * Extends ContentLayout so that, after the base style setup, the layout stops clipping its
 * children.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.commander.ContentLayout;

public class TransitionContentLayout extends ContentLayout {
    /**
     * Forwards a null AttributeSet, so only the base class defaults apply.
     */
    public TransitionContentLayout(Context context) {
        super(context, null);
    }

    public TransitionContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Lets child views draw past this layout's bounds instead of being cut off at its edges.
        setClipChildren(false);
    }
}
