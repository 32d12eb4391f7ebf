/*
 * Builds a fixed-size guide card from the options map: the four Size entries set the card, its
 * inner content area, the label and the arrow, and they are read without null checks, so each must
 * be present. The image fills the content area and the label lies over its bottom edge in the same
 * FrameLayout. The image drawable is started only by playAnimationDrawable and stopped by
 * stopAnimationDrawable or release. Both calls do nothing when no image was set or the drawable is
 * not an AnimationDrawable.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * A white card ("wrapViewSize") holding an image sequence ("stillImageResourceName", an
 * animation-list drawable) in its content area ("tapHereContentViewSize") with a name label
 * ("nameLabelTitleName", "nameLabelTextColor", "nameLabelFontSize", "textLabelSize") at the
 * bottom, above an arrow ("arrowViewSize"). The sequence plays only between playAnimationDrawable
 * and stopAnimationDrawable.
 */
public class GuideImageSequenceTapHere extends GuideTapHereView {

    /**
     * Kept so the play and stop calls can reach the drawable after construction.
     */
    private ImageView mImageView;

    public GuideImageSequenceTapHere(Context context, HashMap<String, Object> options) {
        super(context, options);

        Size wrapSize = (Size) options.get("wrapViewSize");
        Size contentSize = (Size) options.get("tapHereContentViewSize");
        Size labelSize = (Size) options.get("textLabelSize");
        Size arrowSize = (Size) options.get("arrowViewSize");

        FrameLayout wrapView = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(GlobalResource.getPxInt(8f));
        wrapView.setBackground(background);
        // The card goes into the base column first, so the arrow added at the end sits under it.
        mContentLayout.addView(wrapView, new LinearLayout.LayoutParams(wrapSize.getWidth(), wrapSize.getHeight()));

        FrameLayout contentView = new FrameLayout(context);
        // The content area is centred in the card, so any difference between the two sizes becomes
        // an even white border around it.
        wrapView.addView(contentView, new FrameLayout.LayoutParams(contentSize.getWidth(), contentSize.getHeight(), Gravity.CENTER));

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String imageName = (String) options.get("stillImageResourceName");
        // A null or empty name leaves the image empty, which makes the play and stop calls no-ops.
        if (imageName != null && !imageName.isEmpty()) {
            mImageView.setImageDrawable(GlobalResource.getDrawable(imageName));
        }
        contentView.addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        labelView.setText((String) options.get("nameLabelTitleName"));
        // The colour is applied only when the option is an Integer; otherwise the TextView's
        // default colour stays.
        if (options.get("nameLabelTextColor") instanceof Integer) {
            labelView.setTextColor((Integer) options.get("nameLabelTextColor"));
        }
        // Any Number is accepted and taken as pixels, not scaled units; a missing or non-numeric
        // value keeps the default size.
        if (options.get("nameLabelFontSize") instanceof Number) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Number) options.get("nameLabelFontSize")).floatValue());
        }
        // Dropping font padding keeps the text centred in the fixed label height.
        labelView.setIncludeFontPadding(false);
        contentView.addView(labelView, new FrameLayout.LayoutParams(labelSize.getWidth(), labelSize.getHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        addArrowView(arrowSize.getWidth(), arrowSize.getHeight());
    }

    public void playAnimationDrawable() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void stopAnimationDrawable() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    @Override
    public void release() {
        // Stopping the sequence here keeps the drawable from cycling frames after the guide is
        // released.
        super.release();
        stopAnimationDrawable();
    }

}
