/*
 * Holds the close mark, a child ImageView with id uikit2_watermark_close_image, which it finds
 * once inflation finishes. setImageViewHorizontalMargin pins that mark to the bottom-end corner by
 * its centre, and setPressed fades it while the frame is pressed. Both methods read mImageView, so
 * they only act on it after onFinishInflate has run.
 */
package com.privodex.ui.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.R;

/**
 * The tappable area over the watermark with a small close mark at the watermark's corner. The
 * mark dims while pressed.
 */
public class WatermarkCloseButton extends FrameLayout {

    private ImageView mImageView;

    public WatermarkCloseButton(Context context) {
        super(context);
    }

    public WatermarkCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkCloseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.uikit2_watermark_close_image);
    }

    /**
     * Centres the mark horizontalMargin in from this view's end and verticalMargin up from its
     * bottom, where the watermark's top corner lies.
     */
    public void setImageViewHorizontalMargin(int horizontalMargin, int verticalMargin) {
        // The cast needs the mark's layout params to be FrameLayout params, so the mark must be a
        // direct child of this frame.
        LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // Half the mark's size is taken off so its centre, not its edge, sits at the given
        // distance. For example, width 24 and horizontalMargin 40 give a margin of 28; anything
        // under 12 clamps to 0.
        params.setMarginEnd(Math.max(0, horizontalMargin - params.width / 2));
        params.bottomMargin = Math.max(0, verticalMargin - params.height / 2);
        mImageView.setLayoutParams(params);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The framework can change the pressed state before inflation has set mImageView, so a
        // null mark is skipped.
        if (mImageView != null) {
            mImageView.setAlpha(pressed ? 0.5f : 1f);
        }
    }

}
