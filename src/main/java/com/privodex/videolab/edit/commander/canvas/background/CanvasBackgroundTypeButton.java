/*
 * Button for one canvas background type: a base image for the type, a selection overlay shown only
 * while selected, and for VIDEO a premium mark. The constructor adds the base and overlay image
 * views; setType then loads the type's image and adds the mark when it applies, and setSelected
 * toggles the overlay.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.ref.RefConstraintLayout;

public class CanvasBackgroundTypeButton extends RefConstraintLayout {

    private ImageView mImageView;
    private ImageView mSelectedImageView;
    private ImageView mPremiumMarkImageView;

    public ColorPresetItem.Type mType;
    protected boolean mSelected;

    public CanvasBackgroundTypeButton(Context context) {
        // Both shorter constructors pass -1 as defStyle to the three-argument one, so every path
        // builds the image views.
        this(context, null, -1);
    }

    public CanvasBackgroundTypeButton(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public CanvasBackgroundTypeButton(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        initImageViews(context);
    }

    private void initImageViews(Context context) {

        // Button image view
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The base image is added before the overlay, so the overlay draws above it.
        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        mImageView.setLayoutParams(layoutParams);
        addView(mImageView);

        // Selected button image view
        ViewGroup.LayoutParams selectedLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        mSelectedImageView = new ImageView(context);
        mSelectedImageView.setId(View.generateViewId());
        mSelectedImageView.setLayoutParams(selectedLayoutParams);
        // Hidden until setSelected(true).
        mSelectedImageView.setVisibility(GONE);
        addView(mSelectedImageView);
    }

    private void initPremiumMark() {

        // Only VIDEO gets the mark, added as the latest child so it draws above both images; mType
        // must already be set for isPremiumType to see it.
        if (isPremiumType()) {
            // Premium mark image view
            ViewGroup.LayoutParams premiumMarkLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            mPremiumMarkImageView = new ImageView(getContext());
            mPremiumMarkImageView.setId(View.generateViewId());
            mPremiumMarkImageView.setLayoutParams(premiumMarkLayoutParams);
            mPremiumMarkImageView.setImageDrawable(GlobalResource.getDrawable("canvas_background_i_premium_mark"));
            addView(mPremiumMarkImageView);
        }
    }

    public void setImageDrawable(Drawable drawable) {

        mImageView.setImageDrawable(drawable);

        // Animated button images are started here, so they play without the caller starting them.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }

        // The overlay choice reads mType, which setType assigns before calling this method.
        Drawable selectedDrawable;

        // Premium buttons use their own selected image
        if(isPremiumType())
            selectedDrawable = GlobalResource.getDrawable("canvas_background_i_premium_on");
        else
            selectedDrawable =GlobalResource.getDrawable("canvas_background_i_on");

        mSelectedImageView.setImageDrawable(selectedDrawable);
    }

    public void setSelected(boolean selected) {

        mSelected = selected;

        if (selected) {
            mSelectedImageView.setVisibility(VISIBLE);
        } else {
            mSelectedImageView.setVisibility(GONE);
        }
    }

    /**
     * mType is assigned first because both setImageDrawable and initPremiumMark read it through
     * isPremiumType().
     */
    public void setType(ColorPresetItem.Type type) {
        this.mType = type;
        setImageDrawable(CanvasBackgroundTypeResource.getButtonDrawable(type));
        initPremiumMark();
    }

    /**
     * VIDEO is the only premium type; any other type, or no type yet, gives false.
     */
    private boolean isPremiumType() {

        if (getType() == ColorPresetItem.Type.VIDEO) {
            return true;
        }

        return false;
    }

    public ColorPresetItem.Type getType() {
        return mType;
    }
}
