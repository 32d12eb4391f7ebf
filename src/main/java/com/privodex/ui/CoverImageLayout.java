/*
 * Holds a single full-size ImageView that shows a bitmap stretched to its bounds. Its position can
 * be matched to another view by copying that view's layout params.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Cover laid over the preview while it changes: one image (a snapshot of the preview), placed
 * with the same layout params as the view it covers.
 */
public class CoverImageLayout extends ConstraintLayout {

    private ImageView mImageView;

    public CoverImageLayout(Context context) {
        super(context);
        init(context);
    }

    public CoverImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoverImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        // FIT_XY stretches the snapshot to the image's bounds, ignoring its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /** Gives the image a copy of params, so it sits where the covered view sits. */
    public void setImageViewLayoutParams(ViewGroup.LayoutParams params) {
        // A ConstraintLayout params object is copied whole, constraints included, while any other
        // kind keeps only width and height. A copy is made so the covered view's params are not
        // shared.
        if (params instanceof LayoutParams) {
            mImageView.setLayoutParams(new LayoutParams((LayoutParams) params));
        } else {
            mImageView.setLayoutParams(new LayoutParams(params));
        }
    }
}
