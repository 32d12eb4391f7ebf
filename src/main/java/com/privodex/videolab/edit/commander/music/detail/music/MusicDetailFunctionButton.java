/*
 * Function button shown under the top layout of the music detail screen, made of a text label, an
 * icon and an optional background image. Inflation binds the label and icon and styles them
 * through overridable text size, typeface and color hooks, taking the title and drawable from the
 * inherited refStyle. The background image is created on the first layout pass with a nonzero
 * measured size, so setBackgroundEnable(false) must come before that pass to suppress it.
 */
package com.privodex.videolab.edit.commander.music.detail.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.music.detail.music.DetailFunctionButton;

/**
 * Music Detail 상태에서 Top 레이아웃 하단의 Function 버튼 뷰
 */

public class MusicDetailFunctionButton extends DetailFunctionButton {

    protected ImageView mBackgroundImageView;
    protected ImageView mIconImageView;
    protected TextView mTextView;

    protected boolean mBackgroundEnable;

    public MusicDetailFunctionButton(Context context) {
        super(context);
    }

    public MusicDetailFunctionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicDetailFunctionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // The background defaults to enabled; only a call to setBackgroundEnable before the first
        // sized layout can turn it off.
        mBackgroundEnable = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Null checks bind each view once even if onFinishInflate runs again; setButtonText and
        // setButtonDrawable rely on these views already being bound.
        if (mTextView == null) {
            mTextView = findViewById(GR.id("id", "music_detail_function_text_view"));
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getButtonTextSize());
            mTextView.setTypeface(getButtonTextTypeface());
            mTextView.setTextColor(getButtonTextColor());
            mTextView.setText(refStyle.title);
        }

        if (mIconImageView == null) {
            mIconImageView = findViewById(GR.id("id", "music_detail_function_image_view"));
            mIconImageView.setImageDrawable(GlobalResource.getDrawable(refStyle.resource.name));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A measured size is required because the background is fixed to the button's width and
        // height at this moment; the null check means it is built once and not resized on later
        // layouts.
        if (mBackgroundImageView == null && mBackgroundEnable && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {

            mBackgroundImageView = new ImageView(getContext());
            mBackgroundImageView.setId(View.generateViewId());
            mBackgroundImageView.setBackground(GlobalResource.getDrawable("music_edit_on"));
            // Index 0 puts the background first among the children, so it draws beneath the label
            // and icon.
            addView(mBackgroundImageView, 0);

            // 제약조건.
            ConstraintSet set = new ConstraintSet();

            // Cloning copies the current constraints of every child, so applyTo keeps their layout
            // and only adds the background's size.
            set.clone(this);

            // 버튼 배경 이미지뷰.
            set.constrainWidth(mBackgroundImageView.getId(), getMeasuredWidth());
            set.constrainHeight(mBackgroundImageView.getId(), getMeasuredHeight());

            set.applyTo(this);
        }
    }

    public void setButtonText(String text) {
        mTextView.setText(text);
    }

    public void setButtonDrawable(Drawable drawable) {
        mIconImageView.setImageDrawable(drawable);
    }

    public void setBackgroundEnable(boolean enable) {
        this.mBackgroundEnable = enable;
    }

    protected Typeface getButtonTextTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }

    protected int getButtonTextColor() {
        return Color.WHITE;
    }

    protected float getButtonTextSize() {
        return 10.f;
    }
}
