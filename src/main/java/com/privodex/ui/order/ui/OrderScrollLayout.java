/*
 * A frame that holds the order items; it keeps the extended class key and, in the keyed
 * constructor, lets children draw outside its bounds.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The strip inside the order scroll view that holds the items. Items are placed by their x.
 */
public class OrderScrollLayout extends FrameLayout {

    protected String mExtendedClassKey;

    public OrderScrollLayout(Context context) {
        super(context);
    }

    public OrderScrollLayout(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        setClipChildren(false);
    }
}
