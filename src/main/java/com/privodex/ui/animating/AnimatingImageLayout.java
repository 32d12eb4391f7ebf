/*
 * Constraint layout carrying the transition name "animating-image" and one child ImageView that
 * fills it and scales its bitmap with FIT_CENTER. The child is created in init, reached through
 * initStyle after the superclass styling, and setImageBitmap both shows a bitmap and records it so
 * getImageBitmap can return it.
 */
package com.privodex.ui.animating;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.ref.RefConstraintLayout;

public class AnimatingImageLayout extends RefConstraintLayout {

    /**
     * Null until init runs; setImageBitmap dereferences it, so it must not be called earlier.
     */
    protected ImageView mImageView;
    protected Bitmap mImageBitmap;

    public static String defaultTransitionName() {
        return "animating-image";
    }

    public AnimatingImageLayout(Context context) {
        this(context, null);
    }

    public AnimatingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        init();
    }

    protected void init() {
        setTransitionName(defaultTransitionName());

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        addView(mImageView);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);

        mImageBitmap = bitmap;
    }

    /**
     * Returns the recorded bitmap, not whatever the image view holds if it was changed through
     * getImageView.
     */
    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }
}
