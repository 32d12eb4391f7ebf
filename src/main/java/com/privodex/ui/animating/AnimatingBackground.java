/*
 * Image view that, once its style init runs, takes the transition name "animating-background" and
 * stretches its image with FIT_XY to fill its bounds regardless of aspect ratio.
 */
package com.privodex.ui.animating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.ui.ref.RefImageView;

public class AnimatingBackground extends RefImageView {

    public static String defaultTransitionName() {
        return "animating-background";
    }

    public AnimatingBackground(Context context) {
        this(context, null);
    }

    public AnimatingBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass styling is applied first, then init sets the name and scale type.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        init();
    }

    protected void init() {
        setTransitionName(defaultTransitionName());
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

}
