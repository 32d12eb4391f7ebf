/*
 * Paints this view's background with a vertical gradient built from refStyle's primary and
 * secondary colors; every constructor applies it right after the superclass constructor, and
 * subclasses can override the drawable or color steps.
 */
package com.privodex.videolab.home.ui.promotion;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefView;

public class HomePromotionBackgroundView extends RefView {

    public HomePromotionBackgroundView(Context context) {
        super(context);

        initBackground();
    }

    public HomePromotionBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBackground();
    }

    public HomePromotionBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initBackground();
    }

    protected void initBackground() {
        setBackground(getBackgroundDrawable());
    }

    protected GradientDrawable getBackgroundDrawable() {
        // BOTTOM_TOP puts the first array color at the bottom edge, so primary sits at the bottom
        // and fades upward into secondary.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, getBackgroundColors());
    }

    protected int[] getBackgroundColors() {
        return new int[]{refStyle.primary.color, refStyle.secondary.color};
    }

}
