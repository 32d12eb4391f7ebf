/*
 * Count-down version of the premium button, with a white pill background, black title, red
 * count-down label and a different icon. It repeats the parent's child walk with its own ids. The
 * matches go into its own mTitleView and mIconView, which hide the parent's fields of the same
 * names, so the parent styles its fields and this class styles its own. Because
 * getBackgroundDrawable is overridden, the pulse layer and background get the white drawable.
 * Callers update the count with setCountDownText.
 */
package com.privodex.videolab.home.ui.premium;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class HomePremiumCountButton extends HomePremiumButton  {

    protected SingleLineTextView mTitleView;
    protected SingleLineTextView mCountDownTextView;
    protected ImageView mIconView;

    public HomePremiumCountButton(@NonNull Context context) {
        super(context);
    }

    public HomePremiumCountButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePremiumCountButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Layout */

    @Override
    protected void onFinishInflate() {
        // The parent runs first: it creates animatorSets and styles any children that match its
        // own ids.
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, resId) -> {
            if(view instanceof SingleLineTextView
                    && resId == GlobalResource.getId("id","home_premium_count_button_title")) {
                mTitleView = (SingleLineTextView) view;
            }
            else if(view instanceof ImageView
                    && resId == GlobalResource.getId("id","home_premium_count_button_icon")) {
                mIconView = (ImageView) view;
            }
            else if(view instanceof SingleLineTextView
                    && resId == GlobalResource.getId("id","home_premium_count_button_count_down")) {
                mCountDownTextView = (SingleLineTextView) view;
            }
        });

        // Reapplies the pulse and background drawables after this class's children are found; with
        // the overridden getter, both are white.
        initAnimateView();
        initBackgroundDrawable();

        // The parent's initTitle and initIcon are private, so these calls run this class's
        // versions and act only on this class's fields.
        initTitle();
        initCountDownText();
        initIcon();
    }

    private void initTitle() {
        if (mTitleView == null) return;

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitleView.setTypeface(getTypeface());
        mTitleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTitleView.setTextColor(Color.parseColor("#000000"));
        mTitleView.setText(GlobalResource.getString("iap_title"));

        ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
        params.width = mTitleView.getMeasureText();
        mTitleView.setLayoutParams(params);
    }

    private void initCountDownText() {
        if (mCountDownTextView == null) return;

        mCountDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mCountDownTextView.setTypeface(getTypeface());
        mCountDownTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mCountDownTextView.setTextColor(Color.parseColor("#FF4A4A"));
        // The text is set before measuring, so the label is sized to fit "00:00:00". Text set
        // later does not change this width.
        setCountDownText("00:00:00");

        ViewGroup.LayoutParams params = mCountDownTextView.getLayoutParams();
        params.width = mCountDownTextView.getMeasureText();
        mCountDownTextView.setLayoutParams(params);
    }

    private void initIcon() {
        if(mIconView == null) return;

        mIconView.setImageDrawable(GlobalResource.getDrawable("iap_go_event"));
    }

    public void setCountDownText(String text) {
        // Ignored when the layout has no count-down label.
        if(mCountDownTextView == null) return;

        mCountDownTextView.setText(text);
    }

    @Override
    protected GradientDrawable getBackgroundDrawable() {
        // A flat white fill replaces the parent's gradient. The corner radius stays 22.8 before
        // pixel conversion.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#FFFFFF"));
        drawable.setCornerRadius(getCornerRadius());
        return drawable;
    }

    @Override
    protected float getCornerRadius() {
        return GlobalResource.getPxInt(22.8f);
    }

    @Override
    protected float getTextSize() {
        return GlobalFeature.getScreenType().isTablet() ? 15.0f : 12.5f;
    }

    @Override
    protected Typeface getTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
    }
}
