/*
 * Builds a music editing panel: a trimmer with a full-length waveform laid over it, a time label,
 * a volume slider with a percentage label, and fade-in, fade-out, loop and confirm buttons.
 * onFinishInflate finds and styles each child, setAddon copies a music addon's length, range,
 * volume and flags into those views, and the getters read the edited values back. Showing the
 * panel ends by creating a gesture manager keyed on this view's hash code, and hiding removes it
 * first. dispatchTouchEvent sends trimmer touches to that manager, whose listener forwards drags
 * and edge moves to the trimmer and then to the OnEventListener. Volume is shown on a 0 to 100
 * scale but exchanged with the addon as a 0 to 1 fraction.
 */
package com.privodex.videolab.edit.commander.music.detail.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.geometry.PointF;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.music.MusicWaveformLayout;
import com.privodex.ui.music.detail.music.DetailContentLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicDetailLayout;
import com.privodex.util.PositionUtil;

public class MusicDetailContentLayout extends DetailContentLayout {

    /**
     * Static, so the height can be read from the named dimension resource without an instance of
     * the layout.
     */
    public static int getDefaultLayoutHeight() {
        return GlobalResource.getDimensionInt("music_detail_music_content_layout_height");
    }

    // Background
    protected View mLayoutBackgroundView;
    /**
     * Faded in before mContentWrapLayout when the panel is shown with animation, and faded out
     * together with it on hide.
     */
    protected RoundedImageView mBackgroundView;
    /**
     * Set to false in init and changed only through setLayoutBackgroundEnabled, which also shows
     * or hides mLayoutBackgroundView.
     */
    protected boolean mLayoutBackgroundEnabled;

    // Content
    protected RefConstraintLayout mContentWrapLayout;
    /**
     * Shown at 0.15 alpha by showHideLineView rather than fully opaque.
     */
    protected View mLineView;

    /**
     * Its rectangle on the parent decides whether an ACTION_DOWN starts a trimmer touch in
     * dispatchTouchEvent.
     */
    protected ConstraintLayout mTrimmerLayout;
    protected TextView mTimeTextView;

    protected TrimmerMusicDetailLayout mMusicTrimmerLayout;
    /**
     * Created in code rather than inflated, then added to mMusicTrimmerLayout as an overlay, so it
     * exists only after onFinishInflate has run that block.
     */
    protected MusicWaveformLayout mWaveformLayout;

    protected ConstraintLayout mVolumeLayout;
    protected TextView mVolumeTextView;
    protected SeekBar mVolumeSeekBar;

    protected ConstraintLayout mFunctionLayout;
    protected MusicDetailFunctionButton mFadeInButton;
    protected MusicDetailFunctionButton mFadeOutButton;
    protected MusicDetailFunctionButton mLoopButton;
    protected MusicDetailFunctionButton mConfirmButton;

    // Listener
    protected OnEventListener mOnEventListener;

    // Touch
    protected boolean mTouchTrimmer;

    // Handler
    protected TimelineGestureListener mGestureListener;
    /**
     * Non-null only between addTrimmerGestureManager and removeTrimmerGestureManager; while null,
     * dispatchTouchEvent never routes touches to the trimmer gestures.
     */
    protected TimelineGestureManager mGestureManager;

    public MusicDetailContentLayout(Context context) {
        super(context);
    }

    public MusicDetailContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicDetailContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // The layout background starts disabled; setLayoutBackgroundEnabled is the only shown way
        // to turn it on.
        this.mLayoutBackgroundEnabled = false;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup is guarded by a null check, so a field already assigned before this method
        // runs keeps its view and also skips the styling and listener setup inside that block.
        if (mLayoutBackgroundView == null) {
            mLayoutBackgroundView = findViewById(GR.id("id", "music_detail_music_content_layout_background"));
        }

        if (mBackgroundView == null) {
            mBackgroundView = findViewById(GR.id("id", "music_detail_music_content_background"));
        }

        if (mContentWrapLayout == null) {
            mContentWrapLayout = findViewById(GR.id("id", "music_detail_music_content_wrap_layout"));
        }

        if (mLineView == null) {
            mLineView = findViewById(GR.id("id", "music_detail_music_line_view"));
        }

        if (mTrimmerLayout == null) {
            mTrimmerLayout = findViewById(GR.id("id", "music_detail_music_content_trim_layout"));
        }

        if (mTimeTextView == null) {
            mTimeTextView = findViewById(GR.id("id", "music_detail_music_content_trim_text_view"));
            mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTrimTextSize());
            mTimeTextView.setTextColor(Color.WHITE);
            mTimeTextView.setTypeface(getTrimTypeface());
        }

        if (mMusicTrimmerLayout == null) {
            mMusicTrimmerLayout = findViewById(GR.id("id", "music_detail_music_content_trim_trimmer"));
            // The ruler set here is cleared again in destroy.
            mMusicTrimmerLayout.setRuler(new TimelineRuler(TimelineRuler.Type.TRIM));

            // TOTAL type with the waveform later given the addon in setAddon, so the overlay
            // covers the whole track rather than only the trimmed range.
            mWaveformLayout = new MusicWaveformLayout(getContext());
            mWaveformLayout.setType(MusicWaveformLayout.Type.TOTAL);
            mMusicTrimmerLayout.addOverlayLayout(mWaveformLayout);
        }

        if (mVolumeLayout == null) {
            mVolumeLayout = findViewById(GR.id("id", "music_detail_music_content_volume_layout"));
        }

        if (mVolumeTextView == null) {
            mVolumeTextView = findViewById(GR.id("id", "music_detail_music_content_volume_text_view"));
            mVolumeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getVolumeTextSize());
            mVolumeTextView.setTextColor(Color.WHITE);
            mVolumeTextView.setTypeface(getVolumeTypeface());
        }

        if (mVolumeSeekBar == null) {
            mVolumeSeekBar = findViewById(GR.id("id", "music_detail_music_content_volume_seek_bar"));
            // Bounds 0 to 100 with a starting value of 60, taken from the static defaults near the
            // end of the class.
            mVolumeSeekBar.updateSeekBarValue(getDefaultMinimumVolume(), getDefaultMaximumVolume(), getDefaultVolume());
            mVolumeSeekBar.setThumb(getSeekBarThumb());
            mVolumeSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            mVolumeSeekBar.setOnEventListener(seekBarEventListener);
        }

        if (mFunctionLayout == null) {
            mFunctionLayout = findViewById(GR.id("id", "music_detail_music_content_function_layout"));
        }

        if (mFadeInButton == null) {
            mFadeInButton = findViewById(GR.id("id", "music_detail_music_content_function_fade_in_view"));
            mFadeInButton.setButtonText(GlobalResource.getString("music_fade_in"));
            // Initial selection is fade-in off, fade-out on, loop on; setAddon overwrites all
            // three from the addon.
            mFadeInButton.setSelected(false);
            mFadeInButton.setOnClickListener(buttonClickListener);
            // A tag is added only if the layout did not give one; buttonClickListener itself tells
            // buttons apart by identity, not by tag.
            if (mFadeInButton.getTag() == null) {
                mFadeInButton.setTag("FadeIn");
            }
        }

        if (mFadeOutButton == null) {
            mFadeOutButton = findViewById(GR.id("id", "music_detail_music_content_function_fade_out_view"));
            mFadeOutButton.setButtonText(GlobalResource.getString("music_fade_out"));
            mFadeOutButton.setSelected(true);
            mFadeOutButton.setOnClickListener(buttonClickListener);
            if (mFadeOutButton.getTag() == null) {
                mFadeOutButton.setTag("FadeOut");
            }
        }

        if (mLoopButton == null) {
            mLoopButton = findViewById(GR.id("id", "music_detail_music_content_function_loop_view"));
            mLoopButton.setButtonDrawable(getLoopDrawable());
            mLoopButton.setSelected(true);
            // Loop and confirm show a drawable instead of text and have their button background
            // turned off.
            mLoopButton.setBackgroundEnable(false);
            mLoopButton.setOnClickListener(buttonClickListener);
            if (mLoopButton.getTag() == null) {
                mLoopButton.setTag("Loop");
            }
        }

        if (mConfirmButton == null) {
            mConfirmButton = findViewById(GR.id("id", "music_detail_music_content_function_confirm_view"));
            mConfirmButton.setButtonDrawable(getConfirmDrawable());
            mConfirmButton.setSelected(true);
            mConfirmButton.setBackgroundEnable(false);
            mConfirmButton.setOnClickListener(buttonClickListener);
            if (mConfirmButton.getTag() == null) {
                mConfirmButton.setTag("Confirm");
            }
        }

        // Syncs the label with the slider's starting value, so it reads "60%" before any addon is
        // set.
        if (mVolumeSeekBar != null && mVolumeTextView != null) {
            setVolumeText();
        }

    }

    @Override
    public void destroy() {
        // Relies on onFinishInflate having set mMusicTrimmerLayout; the gesture manager removal is
        // a no-op if none was added.
        getMusicTrimmerLayout().setRuler(null);
        removeTrimmerGestureManager();
    }

    public void resetLayout() {

    }

    // Event

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }

    public void setAddon(MusicAddon addon) {

        // The original range runs from zero to the addon's total length and bounds how far the
        // trim range can reach.
        mMusicTrimmerLayout.setOriginalTimeRange(new TimeRange(Time.zero(), new Time(addon.getTotalSeconds())));

        try {
            // The waveform gets addon.clone() rather than the addon itself; if cloning throws, the
            // trace is printed and the rest of this method still runs.
            mWaveformLayout.setMusicAddon(addon.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        setTimeRange(addon.getMusicTimeRange());

        // The addon stores volume as a fraction, so 0.6 becomes 60 on the slider; getVolume
        // divides by 100 again.
        setVolume(addon.getVolume() * 100.0f);
        setSelectedFadeInButton(addon.isFadeIn());
        setSelectedFadeOutButton(addon.isFadeOut());
        setSelectedLoopButton(addon.isLoop());
        // The label starts at position zero with the duration of the addon's music range.
        setTimeText(Time.zero(), addon.getMusicTimeRange());

        // Called last, after the range, item and waveform are all in place.
        refreshLayout();

    }

    public void setTimeText(Time theTime) {
        // Uses the trimmer's current range, so the duration shown follows the latest trim.
        setTimeText(theTime, mMusicTrimmerLayout.getTimeRange());
    }

    public void setTimeText(Time theTime, TimeRange theRange) {
        // Shows the position and then the range's duration, not its end time; a range from 10 s to
        // 40 s shows a duration of 30 s.
        String timeText = String.format("%s | %s",
                theTime.toTimeString(Time.TimeStringType.TIME_FORMAT),
                theRange.getDuration().toTimeString(Time.TimeStringType.TIME_FORMAT));
        this.mTimeTextView.setText(timeText);
    }

    public void setVolume(float value) {
        // setVolumeText is called directly, so the label updates even if the slider does not
        // report this change through its listener.
        mVolumeSeekBar.setValue(value);
        setVolumeText();
    }

    public void setVolumeText() {
        if (mVolumeSeekBar != null) {
            // The value is rounded before display, so a slider value of 59.6 shows as "60%".
            String volumeText = String.format("%s%%", Math.round(mVolumeSeekBar.getValue()));
            this.mVolumeTextView.setText(volumeText);
        }
    }

    public void setTimeRange(TimeRange timeRange) {
        // Both the timeline item and the trimmer's own range are set to the same range.
        mMusicTrimmerLayout.setItem(new TimelineItem(0, -2, timeRange));
        mMusicTrimmerLayout.setTimeRange(timeRange);
    }

    public void setSelectedFadeInButton(boolean selected) {
        mFadeInButton.setSelected(selected);
    }

    public void setSelectedFadeOutButton(boolean selected) {
        mFadeOutButton.setSelected(selected);
    }

    public void setSelectedLoopButton(boolean selected) {
        mLoopButton.setSelected(selected);
    }

    public void setLayoutBackgroundEnabled(boolean enabled) {
        this.mLayoutBackgroundEnabled = enabled;

        // Enabled means visible and opaque, disabled means gone and fully transparent; the color
        // is reapplied either way so an overridden getLayoutBackgroundColor takes effect.
        if (enabled) {
            mLayoutBackgroundView.setVisibility(VISIBLE);
            mLayoutBackgroundView.setAlpha(1.0f);
        } else {
            mLayoutBackgroundView.setVisibility(GONE);
            mLayoutBackgroundView.setAlpha(0.0f);
        }
        mLayoutBackgroundView.setBackgroundColor(getLayoutBackgroundColor());
    }

    // Handler

    public void addTrimmerGestureManager() {
        // The key is this view's hash code string; removeTrimmerGestureManager rebuilds the same
        // key to destroy the manager created here.
        String hashCodeString = getHashCodeString();
        TimelineGestureManager.newManager(getContext(), hashCodeString);
        // Kept in a field so the very same listener instance can be removed later.
        mGestureListener = getGestureListener();

        mGestureManager = TimelineGestureManager.manager(hashCodeString);
        mGestureManager.setTargetView(this);
        mGestureManager.addGestureListener(mGestureListener);
        // Clears any trimmer touch left over from before the manager existed.
        mTouchTrimmer = false;
    }

    public void removeTrimmerGestureManager() {
        // The null check lets destroy and the hide path both call this without harm; only the
        // first call destroys the manager.
        if (mGestureManager != null) {
            String hashCodeString = getHashCodeString();
            mGestureManager.removeGestureListener(mGestureListener);
            mGestureManager = null;
            TimelineGestureManager.destroyManager(hashCodeString);
        }
    }

    // Get

    public TimeRange getTimeRange() {
        return mMusicTrimmerLayout.getTimeRange();
    }

    public float getVolume() {
        // Rounds the percentage first, so a slider at 59.6 returns 0.6, the inverse of the scaling
        // in setAddon.
        return Math.round(mVolumeSeekBar.getValue()) / 100.0f;
    }

    public boolean isFadeIn() {
        // Reflects the selection toggled in buttonClickListener or set by setSelectedFadeInButton.
        return mFadeInButton.isSelected();
    }

    public boolean isFadeOut() {
        return mFadeOutButton.isSelected();
    }

    public boolean isLoop() {
        return mLoopButton.isSelected();
    }

    // Animate

    public void showHideDetailContentView(boolean isShow, boolean animated, long duration, final Runnable completion) {
        if (isShow) {
            if (animated) {
                alphaAnimateContentView(isShow, duration, completion);
            } else {
                // Without animation, the show path sets every alpha to 1 and adds the gesture
                // manager at once; the animated path does the same work in the animator callbacks.
                setAlpha(1);
                mBackgroundView.setAlpha(1.0f);
                mContentWrapLayout.setAlpha(1.0f);
                showHideLineView(true);
                performShowHideChildView(true);
                addTrimmerGestureManager();
            }
        } else {
            // 사라질 때는 진입하자마자 Gesture Manager 삭제 처리
            removeTrimmerGestureManager();
            if (animated) {
                alphaAnimateContentView(isShow, duration, completion);
            } else {
                // Without animation, hiding sets only the background and the content wrapper to
                // GONE; the line view and the children keep their visibility, and completion is
                // not run on either non-animated path.
                mBackgroundView.setVisibility(GONE);
                mContentWrapLayout.setVisibility(GONE);
            }
        }
    }

    protected void alphaAnimateContentView(final boolean shown, final long theTotalAnimationDuration, final Runnable completion) {
        long durationFirstBackground = theTotalAnimationDuration;
        long durationSecondContent = theTotalAnimationDuration;

        // On hide both views fade to 0 together over the full duration.
        float finalAlpha = 0.0f;

        if (shown) {
            finalAlpha = 1.0f;
            // On show both views restart from fully transparent, so the fade always runs from 0 to
            // 1.
            mBackgroundView.setAlpha(0.0f);
            mContentWrapLayout.setAlpha(0.0f);
            // On show the background takes a third of the time and the content the rest, one after
            // the other; 300 ms gives 100 then 200, and 100 ms gives 33 then 67 by integer
            // division.
            durationFirstBackground = theTotalAnimationDuration / 3;
            durationSecondContent = theTotalAnimationDuration - durationFirstBackground;
        }

        Animator backgroundAnimator =
                GlobalAnimator.getObjectAnimator(mBackgroundView, GlobalAnimator.getAlphaHolder(finalAlpha));
        backgroundAnimator.setDuration(durationFirstBackground);

        Animator contentAnimator =
                GlobalAnimator.getObjectAnimator(mContentWrapLayout, GlobalAnimator.getAlphaHolder(finalAlpha));
        contentAnimator.setDuration(durationSecondContent);

        AnimatorSet animatorSet = new AnimatorSet();

        if (shown) {
            animatorSet.playSequentially(backgroundAnimator, contentAnimator);
        } else {
            animatorSet.playTogether(backgroundAnimator, contentAnimator);
        }

        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // On show the children are made visible when the fade starts so they can fade in;
                // on hide they stay visible until the fade ends.
                if (shown) {
                    showHideLineView(shown);
                    performShowHideChildView(shown);
                }
            }

            @Override
            public void onAnimationCompleted(Animator animator) {
                if (shown) {
                    // The gesture manager is added only after the show fade ends, so touches
                    // during the fade are dispatched normally.
                    addTrimmerGestureManager();
                } else {
                    mBackgroundView.setVisibility(GONE);
                    mContentWrapLayout.setVisibility(GONE);
                    showHideLineView(shown);
                    performShowHideChildView(shown);
                }
                // completion may be null; it runs after the visibility changes above have been
                // applied.
                if (completion != null) {
                    completion.run();
                }
            }
        });

        animatorSet.start();
    }

    protected void performShowHideChildView(boolean isShown) {
        // Showing also makes the content wrapper visible, but hiding leaves the wrapper and the
        // volume and function containers as they are and hides only these children.
        if (isShown) {
            mContentWrapLayout.setVisibility(VISIBLE);
            mBackgroundView.setVisibility(VISIBLE);
            mFadeInButton.setVisibility(VISIBLE);
            mFadeOutButton.setVisibility(VISIBLE);
            mLoopButton.setVisibility(VISIBLE);
            mConfirmButton.setVisibility(VISIBLE);
            mVolumeTextView.setVisibility(VISIBLE);
            mVolumeSeekBar.setVisibility(VISIBLE);
            mTrimmerLayout.setVisibility(VISIBLE);
            mTimeTextView.setVisibility(VISIBLE);
            mMusicTrimmerLayout.setVisibility(VISIBLE);
        } else {
            mBackgroundView.setVisibility(GONE);
            mFadeInButton.setVisibility(GONE);
            mFadeOutButton.setVisibility(GONE);
            mLoopButton.setVisibility(GONE);
            mConfirmButton.setVisibility(GONE);
            mVolumeTextView.setVisibility(GONE);
            mVolumeSeekBar.setVisibility(GONE);
            mTrimmerLayout.setVisibility(GONE);
            mTimeTextView.setVisibility(GONE);
            mMusicTrimmerLayout.setVisibility(GONE);
        }
    }

    public void showHideLineView(boolean isShow) {
        if (isShow) {
            mLineView.setVisibility(VISIBLE);
            // A fixed 0.15 alpha is set each time the line view is shown.
            mLineView.setAlpha(0.15f);
        } else {
            mLineView.setVisibility(GONE);
            mLineView.setAlpha(0);
        }
    }

    // Override

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // A touch counts as a trimmer touch only when its ACTION_DOWN lands inside
        // mTrimmerLayout's rect. From then on every event goes to the gesture manager until UP or
        // CANCEL, even if the finger leaves that rect. Until addTrimmerGestureManager has run,
        // mGestureManager is null and the touch is dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && containsView(mTrimmerLayout, event.getX(), event.getY())) {
            mTouchTrimmer = true;
        }

        // Both a trimmer touch and a live manager are needed; otherwise the event goes down the
        // normal path below.
        if (mTouchTrimmer && mGestureManager != null) {

            // When the manager takes the gesture on ACTION_DOWN, the parent is told not to
            // intercept the rest of it.
            if (mGestureManager.onInterceptTouchEvent(event)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mTouchTrimmer = false;
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            // Trimmer touches return the manager's result and never reach
            // super.dispatchTouchEvent, so child views under the trimmer do not receive them.
            return mGestureManager.onTouchEvent(event);

        } else {
            // Other touches also block parent interception on ACTION_DOWN and release it on
            // ACTION_UP, but not on ACTION_CANCEL, before normal dispatch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    // Listener

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mOnEventListener != null) {
                mOnEventListener.onMusicDetailVolumeEventStarted(MusicDetailContentLayout.this, seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean changed) {
            if (mOnEventListener != null) {
                mOnEventListener.onMusicDetailVolumeEventEnded(MusicDetailContentLayout.this, seekBar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int range, boolean fromUser) {
            // The label is updated before the listener is told, so the listener sees the new text.
            setVolumeText();

            if (mOnEventListener != null) {
                mOnEventListener.onMusicDetailVolumeEvented(MusicDetailContentLayout.this, seekBar);
            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // Resets to the same 0 to 100 range and value of 60 as the static defaults.
            mVolumeSeekBar.updateSeekBarValue(0.0f, 100.0f, 60.0f);
            setVolumeText();

            if (mOnEventListener != null) {
                mOnEventListener.onMusicDetailVolumeResetEvented(MusicDetailContentLayout.this, seekBar);
            }
        }
    };

    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Confirm is never toggled; the other buttons flip their selection before the listener
            // runs, so isFadeIn, isFadeOut and isLoop already return the new state.
            if (view != mConfirmButton) {
                view.setSelected(!view.isSelected());
            }

            if (mOnEventListener != null) {
                mOnEventListener.onMusicDetailButtonClicked(MusicDetailContentLayout.this, view);
            }
        }
    };

    /**
     * Builds a new listener on each call; each callback acts only when the trimmer is
     * mMusicTrimmerLayout.
     */
    protected TimelineGestureListener getGestureListener() {
        return new TimelineGestureListener() {
            // Selecting and unselecting a trimmer have no effect here.
            @Override
            public void onTrimmerSelected(TrimmerLayout trimmer) {

            }

            @Override
            public void onTrimmerUnselected(TrimmerLayout trimmer) {

            }

            @Override
            public void onTrimmerDragBegan(TrimmerLayout trimmer, TrimmerTouchPoints touchPoints) {
                if (trimmer == mMusicTrimmerLayout) {
                    // The parent cannot intercept while a drag is in progress; onTrimmerDragEnded
                    // releases it.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    mMusicTrimmerLayout.trimmerDragBegan(trimmer, touchPoints);

                    if (mOnEventListener != null) {
                        mOnEventListener.onMusicDetailTrimmerDragBegan(MusicDetailContentLayout.this, trimmer);
                    }
                }
            }

            @Override
            public void onTrimmerDragMoved(TrimmerLayout trimmer, TrimmerTouchPoints touchPoints) {
                if (trimmer == mMusicTrimmerLayout) {
                    mMusicTrimmerLayout.trimmerDragMoved(trimmer, touchPoints);

                    if (mOnEventListener != null) {
                        mOnEventListener.onMusicDetailTrimmerDragMove(MusicDetailContentLayout.this, trimmer);
                    }
                }
            }

            @Override
            public void onTrimmerDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints touchPoints) {
                if (trimmer == mMusicTrimmerLayout) {
                    getParent().requestDisallowInterceptTouchEvent(false);

                    mMusicTrimmerLayout.trimmerDragEnded(trimmer, touchPoints);

                    // After a drag the label resets to position zero and shows the duration of the
                    // new range.
                    setTimeText(Time.zero(), trimmer.getTimeRange());

                    if (mOnEventListener != null) {
                        mOnEventListener.onMusicDetailTrimmerDragEnded(MusicDetailContentLayout.this, trimmer);
                    }
                }
            }

            @Override
            public void onTrimmerEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
                if (trimmer == mMusicTrimmerLayout) {
                    getParent().requestDisallowInterceptTouchEvent(true);

                    mMusicTrimmerLayout.trimmerEdgeBegan(trimmer, touchPoints, position);

                    if (mOnEventListener != null) {
                        mOnEventListener.onMusicDetailTrimmerEdgeBegan(MusicDetailContentLayout.this, trimmer);
                    }
                }
            }

            @Override
            public void onTrimmerEdgeMoved(TrimmerLayout trimmer, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
                if (trimmer == mMusicTrimmerLayout) {
                    // Only edge moves shift the touch x by the trimmer's cached correction before
                    // passing it on; drag moves pass touchPoints unchanged.
                    PointF devPoint = touchPoints.getPoint();
                    devPoint.x = (float) (devPoint.x + mMusicTrimmerLayout.getCachedCorrectionX());
                    mMusicTrimmerLayout.trimmerEdgeMoved(trimmer, devPoint, position);

                    if (mOnEventListener != null) {
                        mOnEventListener.onMusicDetailTrimmerEdgeMove(MusicDetailContentLayout.this, trimmer);
                    }
                }
            }

            @Override
            public void onTrimmerEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
                if (trimmer == mMusicTrimmerLayout) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // The parent's interception is released before the trimmer finishes the edge
                    // move and the label is refreshed.
                    mMusicTrimmerLayout.trimmerEdgeEnded(trimmer, touchPoints, position);
                    setTimeText(Time.zero(), trimmer.getTimeRange());

                    if (mOnEventListener != null) {
                        mOnEventListener.onMusicDetailTrimmerEdgeEnded(MusicDetailContentLayout.this, trimmer);
                    }
                }
            }
        };
    }

    // Utility

    public String getHashCodeString() {
        // The same instance always yields the same string, which keeps the key used to create and
        // destroy the gesture manager the same.
        return String.valueOf(this.hashCode());
    }

    public boolean containsView(View theView, float theX, float theY) {
        // Touch coordinates are cut to int before the test, so x 10.9 is checked as 10.
        return PositionUtil.getRectOnParent(theView).contains((int) theX, (int) theY);
    }

    // Get

    public TrimmerMusicDetailLayout getMusicTrimmerLayout() {
        return this.mMusicTrimmerLayout;
    }

    protected float getVolumeTextSize() { return 11; }

    protected Typeface getVolumeTypeface() { return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300); }

    protected float getTrimTextSize() { return 11; }

    protected Typeface getTrimTypeface() { return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300); }

    /**
     * These static defaults give the volume slider its bounds and starting value in
     * onFinishInflate.
     */
    public static float getDefaultMinimumVolume() { return 0; }

    public static float getDefaultMaximumVolume() { return 100; }

    public static float getDefaultVolume() { return 60; }

    protected Drawable getSeekBarThumb() { return GlobalResource.getDrawable("bar_but_music"); }

    protected Drawable getSeekBarProgressDrawable() { return GlobalResource.getDrawable("bar_on"); }

    protected Drawable getSeekBarBackgroundDrawable() { return GlobalResource.getDrawable("bar_off"); }

    protected Drawable getLoopDrawable() { return GlobalResource.getDrawable("music_loop_on"); }

    protected Drawable getConfirmDrawable() { return GlobalResource.getDrawable("music_apply"); }

    protected int getLayoutBackgroundColor() {
        // A fixed opaque color from a hex string; setLayoutBackgroundEnabled reads it through this
        // method, so a subclass can override it.
        return Color.parseColor("#1C1C23");
    }

    // Other

    public void refreshLayout() {
        // Delegates to the trimmer; setAddon calls it after all values are set.
        mMusicTrimmerLayout.refreshLayout();
    }

    // Listener

    public interface OnEventListener {
        /**
         * Every callback gets this layout as its first argument; the volume callbacks fire from
         * seekBarEventListener, the button callback from buttonClickListener, and the trimmer
         * callbacks only for mMusicTrimmerLayout.
         */
        void onMusicDetailVolumeEventStarted(MusicDetailContentLayout theLayout, SeekBar theSeekBar);
        void onMusicDetailVolumeEventEnded(MusicDetailContentLayout theLayout, SeekBar theSeekBar);
        void onMusicDetailVolumeEvented(MusicDetailContentLayout theLayout, SeekBar theSeekBar);
        void onMusicDetailVolumeResetEvented(MusicDetailContentLayout theLayout, SeekBar theSeekBar);

        void onMusicDetailButtonClicked(MusicDetailContentLayout theLayout, View theView);

        void onMusicDetailTrimmerDragBegan(MusicDetailContentLayout theLayout, TrimmerLayout theTrimmer);
        void onMusicDetailTrimmerDragMove(MusicDetailContentLayout theLayout, TrimmerLayout theTrimmer);
        void onMusicDetailTrimmerDragEnded(MusicDetailContentLayout theLayout, TrimmerLayout theTrimmer);

        void onMusicDetailTrimmerEdgeBegan(MusicDetailContentLayout theLayout, TrimmerLayout theTrimmer);
        void onMusicDetailTrimmerEdgeMove(MusicDetailContentLayout theLayout, TrimmerLayout theTrimmer);
        void onMusicDetailTrimmerEdgeEnded(MusicDetailContentLayout theLayout, TrimmerLayout theTrimmer);
    }

}
