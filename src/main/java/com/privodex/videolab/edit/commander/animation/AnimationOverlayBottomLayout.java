/*
 * Shows a bottom overlay with one seek bar inside a wrapper layout, which sets an animation
 * preset's duration as a ratio of a time range. onFinishInflate finds the wrapper and the seek bar
 * by type and id. initSeekBars then styles the bar and routes all its events through one inner
 * listener to the registered OnAnimationOverlayListener. Callers set the bar's visibility from the
 * chosen preset item, write the current duration ratio into it, and turn a bar value back into a
 * Time with calculateDuration. showHideAnimationOverlayLayout fades the wrapper's alpha and
 * switches this view's visibility around that fade.
 */
package com.privodex.videolab.edit.commander.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class AnimationOverlayBottomLayout extends OverlayBottomLayout {

    public static interface OnAnimationOverlayListener {
        public void onSeekBarEvented(SeekBar seekBar, int index, SeekBar.TouchEventType touchEventType);
    }

    /**
     * Every bar callback ends in sendSeekBarTouchEvented, so the listener cannot tell which
     * callback fired. It learns the kind of event only from the touch type the bar reports.
     */
    private SeekBar.OnEventListener mSeekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean reset) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int changedValue, boolean animation) {
            // Progress changes reported with the animation flag set are dropped, so only
            // non-animated changes reach the listener.
            if (animation) {
                return;
            }

            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }
    };

    private RefConstraintLayout mWrapLayout;
    private SeekBar mPrimarySeekBar;

    private OnAnimationOverlayListener mAnimationOverlayListener;
    public OnAnimationOverlayListener getAnimationOverlayListener() {
        return mAnimationOverlayListener;
    }
    public void setAnimationOverlayListener(OnAnimationOverlayListener listener) {
        mAnimationOverlayListener = listener;
    }

    /**
     * Holds the last requested shown state. The animator callbacks read it when they fire, not
     * when the fade was created, so a later call changes what an earlier fade that is still
     * running does at its start or end.
     */
    private boolean mIsShown;

    public boolean getShownAnimationOverlayLayout() {
        return mIsShown;
    }

    protected Drawable getSeekBarThumb() {

        return GlobalResource.getDrawable("bar_but_time");
    }
    protected Drawable getSeekBarProgressDrawable() {

        return GlobalResource.getDrawable("bar_on");
    }
    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar2_off");
    }

    /**
     * @return 제일 첫 번째 seek bar가 visible일 때 true, 아니면 false
     */
    public boolean isSeekBarVisible() {
        return mPrimarySeekBar.getVisibility() == VISIBLE;
    }

    public AnimationOverlayBottomLayout(Context context) {
        super(context);
    }
    public AnimationOverlayBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AnimationOverlayBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UIUtil.enumerateChild(this, (child, viewId) -> {
            // The layout must contain both views with these ids, because initSeekBars uses the
            // seek bar straight away.
            if (child instanceof RefConstraintLayout && child.getId() == R.id.av_animation_seekbar_wrap_layout) {
                mWrapLayout = (RefConstraintLayout) child;
            }
            else if (child instanceof SeekBar && child.getId() == R.id.av_animation_seekbar_primary) {
                mPrimarySeekBar = (SeekBar) child;
            }
        });
        initSeekBars();
    }

    private void initSeekBars() {

        // The tag 0 is unboxed in sendSeekBarTouchEvented and reported as the bar index, so it
        // must stay an Integer.
        mPrimarySeekBar.setTag(0);
        mPrimarySeekBar.setThumb(getSeekBarThumb());
        mPrimarySeekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);
        mPrimarySeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
        mPrimarySeekBar.setOnEventListener(mSeekBarEventListener);
    }

    /**
     * After this, isSeekBarVisible, refreshOverlayLayout and refreshDurationSeekBarValue must not
     * be called, because each of them uses the seek bar.
     */
    public void destroy() {
        mPrimarySeekBar = null;
    }

    public void refreshOverlayLayout(AnimationPresetItem item) {
        refreshSeekBarVisibility(item);
    }

    private void refreshSeekBarVisibility(AnimationPresetItem item) {
        // A "none" item in any letter case hides the bar with INVISIBLE, so the bar keeps its
        // layout space; every other name shows it.
        if (!item.getName().equalsIgnoreCase("none"))
            mPrimarySeekBar.setVisibility(VISIBLE);
        else
            mPrimarySeekBar.setVisibility(INVISIBLE);
    }

    /**
     * 오른쪽 길이를 나타내는 duration에 따른 seek bar의 value를 조절할 때 사용.
     * @param animationValue in/out animation이 들어있는 animation preset value
     * @param animationTimeRange in/out animation의 time range
     */
    public void refreshDurationSeekBarValue(AnimationPresetValue animationValue, TimeRange animationTimeRange, boolean animated) {
        // For a none item the bar keeps its previous value. Otherwise the preset's duration is
        // turned into a ratio of the time range and written straight to the bar.
        if (!animationValue.getItem().isNone()) {
            final double contentRatio = AnimationTimelineContentUtil.getContentDurationRatio(animationValue.getDuration(), animationTimeRange);
            mPrimarySeekBar.setValue((float) contentRatio);
        }
    }


    /**
     * Converts a seek bar value into a duration for totalTimeRange and touches no view state.
     */
    public Time calculateDuration(double value, TimeRange totalTimeRange) {
        Time duration = AnimationTimelineContentUtil.getContentDurationValue(value, totalTimeRange);
        return duration;
    }

    public void showHideAnimationOverlayLayout(boolean shown, boolean animated) {
        float yValue;

        if (shown) {
            mIsShown = true;
            yValue = 1.0f;
        }
        else {
            mIsShown = false;
            yValue = 0.0f;
        }

        // With animated false the duration is 0, but the change still goes through the animator,
        // so its start and end callbacks still set this view's visibility.
        long duration = 0;
        if (animated) {
            duration = 300;
        }

        // Only the wrapper's alpha is animated, toward 1 when shown and 0 when hidden. This view's
        // own visibility is handled in the listener.
        Animator transAnimator = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.getAlphaHolder(yValue));
        transAnimator.setDuration(duration);
        transAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Becoming visible at the start lets the fade-in be seen. Hiding only at the end
                // lets the fade-out finish before the view turns INVISIBLE.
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
        transAnimator.start();
    }

    private void sendSeekBarTouchEvented(SeekBar seekBar) {

        if (mAnimationOverlayListener != null) {
            // The cast unboxes the tag set in initSeekBars; a bar without an Integer tag would
            // throw here.
            final int tag = (int) seekBar.getTag();
            mAnimationOverlayListener.onSeekBarEvented(seekBar, tag, seekBar.getTouchEventType());
        }
    }
}
