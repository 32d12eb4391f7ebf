/*
 * A RefImageView subclass that adds no behaviour of its own. Each constructor only forwards its
 * arguments to the matching superclass constructor.
 */
package com.privodex.videolab.edit.commander.crop;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefImageView;

public class CropPlayImageView extends RefImageView {

    public CropPlayImageView(Context context) {
        super(context);
    }

    public CropPlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This form passes the default style attribute given during inflation on to RefImageView.
     */
    public CropPlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
