/*
 * Provides a two-state switch whose three image views are built in code once the layout is
 * inflated: an off background, an on background stacked above it, and a round knob anchored to the
 * start edge. A click only notifies eventListener and does not change state. The switch moves only
 * through setSelected, which records the new state and then plays two animators together: one
 * fades the on background, the other slides the knob with translationX. Listener callbacks at the
 * animation's start and end show or hide the on background, reading mSwitchOn at that moment.
 */
package com.privodex.videolab.setting.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.geometry.Size;
import com.privodex.ui.ref.RefConstraintLayout;

public class SettingToggleSwitchLayout extends RefConstraintLayout {

    public interface OnEventListener {
        void onToggleSwitchClicked();
    }

    /**
     * May be null, in which case clicks are ignored; a listener that wants the switch to flip must
     * call setSelected itself.
     */
    public OnEventListener eventListener;

    private ImageView mButtonBgOnView;
    private ImageView mButtonBgOffView;
    private ImageView mButtonCircleView;

    private Size mButtonLayoutSize;
    private Size mButtonCircleSize;

    /**
     * Written by init and by every setSelected call, and read again inside the animator callbacks
     * when they fire.
     */
    protected boolean mSwitchOn = false;

    public SettingToggleSwitchLayout(Context context) {
        super(context);
    }

    public SettingToggleSwitchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingToggleSwitchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Always starts in the off state, so the knob is anchored to the start edge and the on
        // background is hidden until setSelected is called.
        init(getContext(), false);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (eventListener != null) {
                    eventListener.onToggleSwitchClicked();
                }
            }
        });

    }

    //region Initialize
    private void init(Context context, boolean isOn) {
        mSwitchOn = isOn;

        initSubviews(context);
    }

    private void initSubviews(Context context) {

        mButtonLayoutSize = new Size((int) getResources().getDimension(R.dimen.setting_content_toggle_width), (int) getResources().getDimension(R.dimen.setting_content_toggle_height));
        mButtonCircleSize = new Size((int) getResources().getDimension(R.dimen.setting_content_toggle_circle_width), (int) getResources().getDimension(R.dimen.setting_content_toggle_circle_height));

        // Both backgrounds share this one params object and it sets no constraints, so they
        // overlap exactly at the layout's origin.
        ConstraintLayout.LayoutParams frontBgParams = new ConstraintLayout.LayoutParams(mButtonLayoutSize.width, mButtonLayoutSize.height);

        mButtonBgOffView = new ImageView(context);
        mButtonBgOffView.setLayoutParams(frontBgParams);
        mButtonBgOffView.setImageDrawable(GR.drawable("setting_switch_bg_off"));

        this.addView(mButtonBgOffView);

        mButtonBgOnView = new ImageView(context);
        mButtonBgOnView.setLayoutParams(frontBgParams);
        mButtonBgOnView.setImageDrawable(GR.drawable("setting_switch_bg_on"));

        // Added after the off background, so it draws on top; making it invisible is what reveals
        // the off background.
        this.addView(mButtonBgOnView);

        if (!mSwitchOn) {
            mButtonBgOnView.setVisibility(INVISIBLE);
        } else {
            mButtonBgOnView.setVisibility(VISIBLE);
        }


        ConstraintLayout.LayoutParams backCircleParams = new ConstraintLayout.LayoutParams(mButtonCircleSize.width, mButtonCircleSize.height);

        // The knob slides by translationX measured from this anchor, so the anchor decides where a
        // translation of 0 lands.
        if (!mSwitchOn) {
            backCircleParams.startToStart = ConstraintSet.PARENT_ID;
        } else {
            backCircleParams.endToEnd = ConstraintSet.PARENT_ID;
        }

        mButtonCircleView = new ImageView(context);
        mButtonCircleView.setLayoutParams(backCircleParams);
        mButtonCircleView.setImageDrawable(GR.drawable("setting_switch_but"));

        this.addView(mButtonCircleView);

    }
    //endregion

    //region Setter
    @Override
    public void setSelected(boolean selected) {
        // The plain setter always animates.
        setSelected(selected, true);
    }

    public void setSelected(boolean selected, boolean anim) {
        // Updates the view's own selected state first, then drives the visuals from the same
        // value.
        super.setSelected(selected);

        changeEnableStateWithAnimation(selected, anim);
    }

    private void changeEnableStateWithAnimation(boolean selected, boolean anim) {

        // Must be assigned before the animator starts, because the start and end callbacks read
        // this field instead of the parameter.
        mSwitchOn = selected;

        float circLeftTo = 0;
        float circRightFrom = 0;

        float frontBgAlphaTo = 0;
        float frontBgAlphaFrom = 1;

        if (mSwitchOn) {
            // The knob's travel is the free space beside it, e.g. a 50 px wide toggle with a 30 px
            // knob slides from 0 to 20.
            circLeftTo = mButtonLayoutSize.width - mButtonCircleSize.width;
            circRightFrom = 0;

            frontBgAlphaTo = 1;
            frontBgAlphaFrom = 0;
        } else {
            circLeftTo = 0;
            circRightFrom = mButtonLayoutSize.width - mButtonCircleSize.width;
        }

        // With anim false the duration is 0, so the set jumps straight to its end values and both
        // callbacks still run.
        long duration = anim ? 150 : 0;

        Animator alphaAnimator = GlobalAnimator.getObjectAnimator(mButtonBgOnView, GlobalAnimator.Property.ALPHA, frontBgAlphaFrom, frontBgAlphaTo);
        alphaAnimator.setDuration(duration);

        Animator moveAnimator = GlobalAnimator.getObjectAnimator(mButtonCircleView, GlobalAnimator.Property.TRANSLATION_X, circRightFrom, circLeftTo);
        moveAnimator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(alphaAnimator, moveAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Shown at the start so its fade-in is visible; when turning off it stays visible
                // until the fade-out ends.
                if (mSwitchOn) {
                    mButtonBgOnView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!mSwitchOn) {
                    mButtonBgOnView.setVisibility(INVISIBLE);
                }
            }
        });

        animatorSet.start();

    }
    //endregion Setter

}
