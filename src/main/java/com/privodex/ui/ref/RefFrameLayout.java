/*
 * Gives FrameLayout a RefStyle built from its XML attributes, then calls initStyle. The code
 * constructor passes null, so every value stays unset. Because the hook runs from this
 * constructor, a subclass override runs before that subclass's own fields are initialised.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reads the ref_* attributes of its layout into refStyle; subclasses read them in
 * initStyle (call super first).
 */
public class RefFrameLayout extends FrameLayout {

    protected RefStyle refStyle;

    public RefFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RefFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RefFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Built before the hook runs, since overrides read refStyle.
        refStyle = new RefStyle(context, attrs);
        initStyle(context, attrs);
    }

    /** Runs once from the constructor, after refStyle is filled. */
    protected void initStyle(Context context, AttributeSet attrs) {
    }

    public RefStyle getStyle() {
        return refStyle;
    }
}
