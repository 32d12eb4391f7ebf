/*
 * The plain View counterpart of RefTextView: each constructor builds a RefStyle from the
 * attributes (null for the code-only constructor) and then calls initStyle, so subclasses read
 * their attributes with refStyle already set.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that reads the ref_* attributes of its layout into refStyle; subclasses read them in
 * initStyle (call super first).
 */
public class RefView extends View {

    protected RefStyle refStyle;

    public RefView(Context context) {
        super(context);
        init(context, null);
    }

    public RefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        refStyle = new RefStyle(context, attrs);
        // Called during construction, so fields a subclass initializes in their declarations still
        // hold their defaults here.
        initStyle(context, attrs);
    }

    /** Runs once from the constructor, after refStyle is filled. */
    protected void initStyle(Context context, AttributeSet attrs) {
    }

    public RefStyle getStyle() {
        return refStyle;
    }
}
