/*
 * Bottom overlay holding a hue seek bar and a scale seek bar inside a wrapper whose alpha fades it
 * in and out. After inflation it finds the wrapper and both bars among its children by style tag,
 * styles the bars and lays them out for the current Mode: SCALE_HUE shows both side by side, HUE
 * hides the scale bar and starts the hue bar at the left guide. Seek bar callbacks arrive here and
 * are forwarded to the outer listener under hue- or scale-specific names, chosen by which bar
 * fired.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.lang.Log;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class CanvasBackgroundOverlayBottomLayout extends OverlayBottomLayout implements SeekBar.OnEventListener {

    //define interface
    public interface OnEventListener {
        void onOverlayHueStartTrackingTouch(SeekBar seekBar);
        void onOverlayHueStopTrackingTouch(SeekBar seekBar, boolean touchByUser);
        void onOverlayHueProgressChanged(SeekBar seekBar, float value, int progress, boolean fromUser);
        void onOverlayHueProgressReset(SeekBar seekBar);

        void onOverlayScaleStartTrackingTouch(SeekBar seekBar);
        void onOverlayScaleStopTrackingTouch(SeekBar seekBar, boolean touchByUser);
        void onOverlayScaleProgressChanged(SeekBar seekBar, float value, int progress, boolean fromUser);
        void onOverlayScaleProgressReset(SeekBar seekBar);
    }

    /**
     * Its alpha is what showHideLayout animates; it starts at alpha 0 when its tag is "wrap".
     */
    private RefConstraintLayout mWrapLayout;
    private SeekBar mHueSeekBar;
    private SeekBar mScaleSeekBar;
    private OnEventListener mEventListener;

    /**
     * Requested visibility, set at the start of showHideLayout and read by the animator callbacks
     * when they run.
     */
    private boolean mShown;

    public enum Mode {
        SCALE_HUE, // HUE + SCALE
        HUE, // HUE only
        ;

        /**
         * VIDEO and TEXTURE backgrounds get both bars; any other type gets hue only.
         */
        public static Mode valueFrom(ColorPresetItem.Type type) {

            switch (type) {
                case VIDEO:
                case TEXTURE:
                    return SCALE_HUE;
            }

            return HUE;
        }
    }
    /**
     * Set to SCALE_HUE in onFinishInflate and replaced by refreshMode.
     */
    private Mode mMode;

    /**
     * Protected hooks so a subclass can swap the fill, track and dot images used by both bars.
     */
    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar2_off");
    }

    protected Drawable getSeekBarDotDrawable() {
        return GlobalResource.getDrawable("bar_default_dot");
    }

    private Guideline mLeftGuide;
    private Guideline mCenterGuide;
    private Guideline mRightGuide;


    public CanvasBackgroundOverlayBottomLayout(Context context) {
        super(context, null);
    }

    public CanvasBackgroundOverlayBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasBackgroundOverlayBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, @Nullable AttributeSet attrs) {

        super.initStyle(context, attrs);

    }

    /**
     * Runs after onFinishInflate has located both bars; each gets the same track images, its own
     * thumb, and this layout as listener so its events reach the dispatch methods below.
     */
    protected void initSeekBars() {

        mHueSeekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);
        mHueSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
        mHueSeekBar.setDotDrawable(getSeekBarDotDrawable());
        mHueSeekBar.setThumb(GR.drawable("bar_but_hue"));
        mHueSeekBar.setOnEventListener(this);

        mScaleSeekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);
        mScaleSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
        mScaleSeekBar.setDotDrawable(getSeekBarDotDrawable());
        mScaleSeekBar.setThumb(GR.drawable("bar_but_size"));
        mScaleSeekBar.setOnEventListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every RefConstraintLayout child overwrites mWrapLayout, so the last one visited is kept.
        // Bars are matched by substring of their tag, and a tag containing both words counts as
        // hue.
        UIUtil.enumerateChild(this, (view, index, tag) -> {
            if (view instanceof RefConstraintLayout) {
                mWrapLayout = (RefConstraintLayout) view;
                if ("wrap".equals(mWrapLayout.getStyle().tag)) {
                    mWrapLayout.setAlpha(0);
                }
            }

            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                if (seekBar.getStyle().tag.contains("hue")) {
                    mHueSeekBar = seekBar;
                } else
                if (seekBar.getStyle().tag.contains("scale")) {
                    mScaleSeekBar = seekBar;
                }
            }

        });

        // These guides anchor the hue bar: the center guide in SCALE_HUE mode and the left guide
        // in HUE mode.
        mLeftGuide = findViewById(R.id.av_canvas_background_seekbar_left_guide);
        mRightGuide = findViewById(R.id.av_canvas_background_seekbar_right_guide);
        mCenterGuide = findViewById(R.id.av_canvas_background_seekbar_center_guide);


        initSeekBars();

        mMode = Mode.SCALE_HUE;
        refreshSeekBars();
    }

    public void showHideLayout(boolean shown, boolean animated) {

        float toAlpha;

        if (shown) {
            mShown = true;
            toAlpha = 1.0f;
        } else {
            mShown = false;
            toAlpha = 0.0f;
        }

        // A non-animated call still runs the animator with zero duration, so the visibility
        // changes in the listener happen the same way.
        long duration = animated ? 300 : 0;

        Animator animator = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.getAlphaHolder(toAlpha));
        animator.setDuration(duration);
        // Visibility flips at opposite ends: a shown layout becomes visible and comes to front
        // before the fade-in, a hidden one turns INVISIBLE only after the fade-out. The callbacks
        // read mShown rather than the argument, so if a newer call changed it meanwhile, the newer
        // request decides.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mShown) {
                    bringToFront();
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mShown) {
                    setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();

    }

    public void refreshMode(Mode mode) {
        mMode = mode;
        refreshSeekBars();
    }

    public void refreshSeekBars() {

        // In SCALE_HUE the scale bar gets an end margin of 12.0f converted to pixels and the hue
        // bar starts that far past the center guide, splitting the row in two; in HUE the scale
        // bar is GONE and the hue bar starts at the left guide with no margin, taking the freed
        // space.
        if (mMode == Mode.SCALE_HUE) {

            if (mScaleSeekBar != null) {
                mScaleSeekBar.setVisibility(VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mScaleSeekBar.getLayoutParams();
                layoutParams.setMarginEnd(GlobalResource.getPxInt(12.0f));
                mScaleSeekBar.setLayoutParams(layoutParams);
            }

            if (mHueSeekBar != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mHueSeekBar.getLayoutParams();
                layoutParams.setMarginStart(GlobalResource.getPxInt(12.0f));
                layoutParams.startToStart = mCenterGuide.getId();
                mHueSeekBar.setLayoutParams(layoutParams);
            }
        } else if (mMode == Mode.HUE) {

            if (mScaleSeekBar != null) {
                mScaleSeekBar.setVisibility(GONE);
            }

            if (mHueSeekBar != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mHueSeekBar.getLayoutParams();
                layoutParams.setMarginStart(GlobalResource.getPxInt(0.0f));
                layoutParams.startToStart = mLeftGuide.getId();
                mHueSeekBar.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns the bar value as stored, which is the fraction set by refreshHueValue rather than
     * degrees.
     */
    public float getHueValue() {
        return mHueSeekBar.getValue();
    }

    public float getScaleValue() {
        return mScaleSeekBar.getValue();
    }

    /**
     * Degrees become a fraction of a turn: 90 gives 0.25, 360 gives 1.0.
     */
    public void refreshHueValue(float degree) {
        mHueSeekBar.setValue(degree / 360.0f);
    }

    /**
     * A scale factor is stored as its excess over 1: 1.0 gives 0 and 1.5 gives 0.5; getScaleValue
     * returns this bar value without adding 1 back.
     */
    public void refreshScaleValue(float scale) {
        mScaleSeekBar.setValue(scale - 1.0f);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mEventListener = onEventListener;
    }

    /**
     * Reports the flag from the last showHideLayout call, not whether the view and its parents are
     * actually visible.
     */
    public boolean isShown() {
        return mShown;
    }

    /**
     * Each callback is routed by identity to the hue or scale method; with no listener set the
     * event is dropped.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mEventListener != null) {
            if (seekBar == mHueSeekBar) mEventListener.onOverlayHueStartTrackingTouch(seekBar);
            if (seekBar == mScaleSeekBar) mEventListener.onOverlayScaleStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean byUser) {
        if (mEventListener != null) {
            if (seekBar == mHueSeekBar) mEventListener.onOverlayHueStopTrackingTouch(seekBar, byUser);
            if (seekBar == mScaleSeekBar) mEventListener.onOverlayScaleStopTrackingTouch(seekBar, byUser);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean byUser) {
        if (mEventListener != null) {
            if (seekBar == mHueSeekBar) mEventListener.onOverlayHueProgressChanged(seekBar, value, progress, byUser);
            if (seekBar == mScaleSeekBar) mEventListener.onOverlayScaleProgressChanged(seekBar, value, progress, byUser);
            // Logs only when a listener is set.
            Log.a("SEEK BAR:" + seekBar.getValue() + " " + seekBar.getMinValue());
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        if (mEventListener != null) {
            if (seekBar == mHueSeekBar) mEventListener.onOverlayHueProgressReset(seekBar);
            if (seekBar == mScaleSeekBar) mEventListener.onOverlayScaleProgressReset(seekBar);
        }
    }
}
