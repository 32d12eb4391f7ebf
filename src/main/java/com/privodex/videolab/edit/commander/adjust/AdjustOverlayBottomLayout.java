/*
 * Bottom overlay holding the seek bar used to edit one adjustment option at a time. After
 * inflation it finds the wrap layout and the primary seek bar by id, styles the bar, tags it with
 * its index and attaches one shared listener. changeSeekBars then swaps the bar's thumb and range
 * for an option. Start, progress and reset events go out with that index to the registered
 * OnEventListener. showHideOverlayLayout fades the wrap layout and keeps this view's visibility in
 * step with the shown flag.
 */
package com.privodex.videolab.edit.commander.adjust;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.lang.OptionMap;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustOverlayBottomLayout extends OverlayBottomLayout {

    /**
     * Receives the bar, its index from the tag set in initSeekBars, and the bar's touch event
     * type.
     */
    public interface OnEventListener {
        void onSeekBarEvented(@NonNull SeekBar seekBar, int seekBarIndex, @NonNull SeekBar.TouchEventType touchEventType);
    }

    private RefConstraintLayout mWrapLayout;
    /**
     * Bars are kept in index order, and each bar's tag equals its position; the list holds only
     * the primary bar because defaultSeekBarCount is 1.
     */
    private ArrayList<SeekBar> mSeekBars;
    private SeekBar mPrimarySeekBar;

    /**
     * Starts at 0, and only refreshSeekBarCount changes it; getSeekBarValues returns one value per
     * counted bar, so the list is empty until then.
     */
    private int mSeekBarCount;

    private OnEventListener mEventListener;

    /**
     * Set before the animation starts and read again in its callbacks.
     */
    private boolean mIsShown;

    public AdjustOverlayBottomLayout(@NonNull Context context) {
        super(context);
    }

    public AdjustOverlayBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustOverlayBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After this, the seek bar accessors hit a null list, and seek bar events are no longer
     * forwarded.
     */
    public void destroy() {
        mWrapLayout = null;

        if (mSeekBars != null) {
            mSeekBars.clear();
            mSeekBars = null;
        }

        mPrimarySeekBar = null;

        mEventListener = null;
    }

    @Override
    protected void initStyle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Lets child views draw outside their own bounds.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both children must be found here: initSeekBars uses the primary bar right away, and
        // showHideOverlayLayout animates the wrap layout.
        UIUtil.enumerateChild(this, (childView, index) -> {
            if (childView instanceof RefConstraintLayout && childView.getId() == R.id.av_adjust_seekbar_wrap_layout) {
                mWrapLayout = (RefConstraintLayout) childView;

            } else if (childView instanceof SeekBar && childView.getId() == R.id.av_adjust_seekbar_primary) {
                mPrimarySeekBar = (SeekBar) childView;
            }
        });

        initSeekBars();
    }


    /**
     * Must run after the primary bar is found. Each bar gets its list index as tag, which
     * sendSeekBarTouchEvented casts back to int. The 0 to 1 range holds until changeSeekBars sets
     * the option's values.
     */
    private void initSeekBars() {
        int defaultSeekBarCount = defaultSeekBarCount();
        mSeekBars  = new ArrayList<>();

        mSeekBars.add(mPrimarySeekBar);

        for (int i = 0; i < mSeekBars.size(); i++) {
            ConstraintLayout.LayoutParams seekBarLayoutParams = getSeekBarLayoutParams(i, defaultSeekBarCount);
            SeekBar seekBar = mSeekBars.get(i);

            seekBar.setTag(i);
            seekBar.updateSeekBarValue(0f, 1f, 0.5f);
            seekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            seekBar.setDotDrawable(getSeekBarDotDrawable());
            seekBar.setLayoutParams(seekBarLayoutParams);
            seekBar.setOnEventListener(mSeekBarEventListener);
        }
    }

    public void setOnEventListener(@Nullable OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Only the upper bound is checked: an index at or past the size gives null, and a negative
     * index throws.
     */
    protected SeekBar getSeekBarAt(int index) {
        return index < mSeekBars.size() ? mSeekBars.get(index) : null;
    }

    protected float getSeekBarValueAt(int index) {
        return index < mSeekBars.size() ? mSeekBars.get(index).getValue() : 0f;
    }

    protected List<Float> getSeekBarValues() {
        List<Float> values = new ArrayList<>();

        for (int i = 0; i < mSeekBarCount; i++) {
            values.add(getSeekBarValueAt(i));
        }
        return values;
    }

    public boolean isShownOverlayLayout() {
        return mIsShown;
    }

    /**
     * With a single bar, it spans the parent's full height and stretches between the two primary
     * guides; the 0 sizes let the constraints set it. Any other count, or an index past it, gives
     * null, and the caller keeps the current params.
     */
    private ConstraintLayout.LayoutParams getSeekBarLayoutParams(int index, int seekBarCount) {
        if (seekBarCount == 1 && index < seekBarCount) {
            ConstraintLayout.LayoutParams result = new ConstraintLayout.LayoutParams(0, 0);
            result.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            result.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            result.startToStart = GR.id("id", "av_adjust_seekbar_primary_left_guide");
            result.endToEnd = GR.id("id", "av_adjust_seekbar_primary_right_guide");

            return result;
        } else {
            return null;
        }
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar2_off");
    }

    protected Drawable getSeekBarDotDrawable() {
        return GlobalResource.getDrawable("bar_default_dot");
    }

    /**
     * RESET or null falls to the "bar_but_off" drawable.
     */
    protected Drawable getSeekBarThumbDrawable(AdjustOption option) {
        if (option == AdjustOption.BRIGHTNESS) {
            return GR.drawable("bar_but_brightness");
        } else if (option == AdjustOption.CONTRAST) {
            return GR.drawable("bar_but_contrast");
        } else if (option == AdjustOption.FADE) {
            return GR.drawable("bar_but_fade");
        } else if (option == AdjustOption.HIGHLIGHTS) {
            return GR.drawable("bar_but_highlight");
        } else if (option == AdjustOption.SHADOWS) {
            return GR.drawable("bar_but_adj_shadow");
        } else if (option == AdjustOption.HUE) {
            return GR.drawable("bar_but_hue");
        } else if (option == AdjustOption.SATURATION) {
            return GR.drawable("bar_but_saturation");
        } else if (option == AdjustOption.VIBRANCE) {
            return GR.drawable("bar_but_vibrance");
        } else if (option == AdjustOption.COLOR_TEMP) {
            return GR.drawable("bar_but_colortemp");
        } else if (option == AdjustOption.TINT) {
            return GR.drawable("bar_but_tint");
        } else if (option == AdjustOption.SHARPEN) {
            return GR.drawable("bar_but_sharpen");
        } else if (option == AdjustOption.VIGNETTING) {
            return GR.drawable("bar_but_vignetting");
        } else {
            return GR.drawable("bar_but_off");
        }
    }

    /**
     * The shown flag changes at once, while visibility follows the animation. The callbacks read
     * the flag rather than the argument, so if hide is followed by show before the fade ends, the
     * hide's end finds the flag true and leaves the view visible.
     */
    public void showHideOverlayLayout(boolean show, boolean animation) {
        float targetAlpha;
        if (show) {
            mIsShown = true;
            targetAlpha = 1.0f;
        } else {
            mIsShown = false;
            targetAlpha = 0.0f;
        }

        // 300 ms when animated; with 0 ms the alpha jumps, and the listener still sets visibility.
        long duration = animation ? 300 : 0;

        Animator animator = GlobalAnimator.getObjectAnimator(mWrapLayout,
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(targetAlpha)});
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (mIsShown) {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!mIsShown) {
                    setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Reapplies layout params where getSeekBarLayoutParams returns some, and hides bars at or past
     * seekBarCount; for example, a count of 0 hides the primary bar.
     */
    private void refreshSeekBarCount(int seekBarCount) {
        mSeekBarCount = seekBarCount;

        for (int i = 0; i < defaultSeekBarCount(); i++) {
            SeekBar seekBar = getSeekBarAt(i);

            ConstraintLayout.LayoutParams layoutParams = getSeekBarLayoutParams(i, mSeekBarCount);
            if (layoutParams != null) {
                seekBar.setLayoutParams(layoutParams);
            }

            if (i >= mSeekBarCount) {
                seekBar.setVisibility(INVISIBLE);
            } else {
                seekBar.setVisibility(VISIBLE);

            }
        }
    }

    /**
     * Sets the thumb drawable, and takes min, max, default and current progress from the map keys
     * "min_progress", "max_progress", "default_progress" and "progress".
     */
    public void changeSeekBars(AdjustOption option, @NonNull OptionMap optionMap) {
        mPrimarySeekBar.setThumb(getSeekBarThumbDrawable(option));

        mPrimarySeekBar.updateSeekBarValue(optionMap.getFloat("min_progress"),
                optionMap.getFloat("max_progress"),
                optionMap.getFloat("default_progress"),
                optionMap.getFloat("progress"));

    }


    /**
     * Shared by every bar. The end of tracking forwards nothing; the other three events are
     * forwarded.
     */
    private SeekBar.OnEventListener mSeekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar, boolean byTouch) {

        }

        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, float convertedValue, int progress, boolean fromUser) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onSeekBarReset(@NonNull SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }
    };

    /**
     * Does nothing without a listener. The index comes from the Integer tag set in initSeekBars.
     */
    private void sendSeekBarTouchEvented(@NonNull SeekBar seekBar) {
        if (mEventListener != null) {
            int seekBarIndex = (int) seekBar.getTag();
            mEventListener.onSeekBarEvented(seekBar, seekBarIndex, seekBar.getTouchEventType());
        }
    }

    /**
     * The number of bars built in initSeekBars and walked in refreshSeekBarCount.
     */
    private int defaultSeekBarCount() {
        return 1;
    }

}
