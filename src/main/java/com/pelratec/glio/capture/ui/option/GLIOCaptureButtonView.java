/*
 * Builds a capture button as a layout holding two centered images of the same size, with the
 * overlay image stacked on top of the main one. The constructor needs layoutSize before it calls
 * initView, which reads it. Setters for orientation and transform flags only store values, and
 * rotation is applied when applyButtonTransform is called. The layout tracks one animator at a
 * time, and release cancels it and detaches both images.
 */
package com.pelratec.glio.capture.ui.option;

import android.animation.Animator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.ui.StateImageView;

public class GLIOCaptureButtonView extends RelativeLayout {

    // Image view
    public StateImageView imageView;
    public StateImageView overlayImageView;

    // Status
    public boolean shown = false;

    // Layout, orientation
    protected Size layoutSize;
    protected Orientation buttonOrientation = Orientation.DEGREE_0;

    // Animation
    protected Animator overlayImageViewAnimator;

    // Use flag
    protected boolean useButtonTransform;
    protected boolean useButtonHighlightAlpha;


    // MARK: - Constructor

    public GLIOCaptureButtonView(Context context, Size layoutSize) {
        super(context);

        // Must be set before initView, which reads its width and height.
        this.layoutSize = layoutSize;

        initView(context);

        // Add image view
        addView(imageView);
        // Added after the main image, so the overlay draws above it.
        addView(overlayImageView);

        shown = true;
    }

    protected void initView(Context context) {

        // This single params object is given to both image views, so a later change to it affects
        // both.
        RelativeLayout.LayoutParams commonParams =
                new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        commonParams.addRule(CENTER_IN_PARENT);

        // Image view
        imageView = new StateImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(commonParams);

        // Overlay Image view
        overlayImageView = new StateImageView(context);
        overlayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayImageView.setLayoutParams(commonParams);
    }

    public void release() {

        // Animation
        removeAllAnimations();

        // Remove view
        removeAllViews();

        // Release
        imageView.setImageBitmap(null);
        overlayImageView.setImageBitmap(null);

    }


    // MARK: - Public

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setButtonOrientation(Orientation buttonOrientation) {
        // Only stored here; the view does not rotate until applyButtonTransform runs.
        this.buttonOrientation = buttonOrientation;
    }

    public void setUseButtonTransform(boolean useButtonTransform) {
        this.useButtonTransform = useButtonTransform;
    }

    public void setUseButtonHighlightAlpha(boolean useButtonHighlightAlpha) {
        this.useButtonHighlightAlpha = useButtonHighlightAlpha;

        if (useButtonHighlightAlpha) {
            // Applied at once to the whole layout, so both images are dimmed together.
            setAlpha(0.4f);
        } else {
            setAlpha(1.0f);
        }
    }


    // MARK: - Animation

    public void addAnimation(Animator animation) {

        // Remove all animations
        removeAllAnimations();

        // Any earlier animator was cancelled just above, so only this one is tracked.
        overlayImageViewAnimator = animation;
        animation.start();
    }

    public void removeAllAnimations() {

        if (overlayImageViewAnimator != null) {
            overlayImageViewAnimator.cancel();
            // The reference is kept after cancelling, so a later call cancels the same animator
            // again.
            overlayImageViewAnimator.removeAllListeners();
        }
    }


    // MARK: - Layout

    public void applyButtonTransform() {
        // Rotates the whole layout about its pivot by the degrees that asInt returns.
        setRotation(buttonOrientation.asInt());
    }

}
