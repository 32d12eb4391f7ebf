/*
 * A FrameLayout with no behaviour of its own; the constructor only passes context and attributes
 * on, so the view can be inflated from XML.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner at the top of the offer; its art comes from the layout. SubscriptionLayout sizes it.
 */
public class SubscriptionTopBannerLayout extends FrameLayout {

    public SubscriptionTopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
