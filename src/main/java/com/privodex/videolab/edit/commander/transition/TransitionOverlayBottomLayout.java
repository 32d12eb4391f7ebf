/*
 * A bottom overlay panel for the transition editor holds two seek bars, places them in one or two
 * slots between ConstraintLayout guides, fades its wrapper in and out, and passes every seek-bar
 * event to a listener. onFinishInflate finds the wrapper and both seek bars among the children,
 * then initSeekBars styles them, tags each with its slot index and attaches one shared event
 * listener. That setup must come before setSeekBarCount, seekBarAtIndex or refreshOverlayLayout,
 * which all read mSeekBars. refreshOverlayLayout chooses one or two visible bars from a preset
 * item, and sendSeekBarTouchEvented reports the bar, its tag index and its touch type to
 * transitionOverlayListener, which the host assigns directly.
 */
package com.privodex.videolab.edit.commander.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.ArrayList;

public class TransitionOverlayBottomLayout extends OverlayBottomLayout {

    /**
     * Target state of the latest showHideTransitionOverlayLayout call; the animator listener reads
     * it when the fade starts and ends, and getShownTransitionOverlayLayout returns it.
     */
    private boolean mIsShown;

    private RefConstraintLayout mWrapLayout;
    private RefConstraintLayout mSeekbarLayout;

    /**
     * Seek bars in slot order, primary at index 0 and secondary at index 1; the same index is
     * stored as each bar's tag.
     */
    private ArrayList<SeekBar> mSeekBars;

    private SeekBar mPrimarySeekBar;
    private SeekBar mSecondarySeekBar;

    private boolean mShowDot = true;

    /**
     * Number of bars currently in use, set to 1 or 2 by refreshSeekBarCount; seekBarValues reads
     * exactly this many values, so before any count is set it returns an empty list.
     */
    private int mSeekBarCount;

    private boolean mIsAddedFavorite;

    public TransitionOverlayBottomLayout(Context context) {
        super(context);
    }

    public TransitionOverlayBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionOverlayBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are matched by type and id; the layout must contain both seek bars with these
        // ids, because initSeekBars dereferences each of them.
        UIUtil.enumerateChild(this, (view, id) -> {
            if (view instanceof RefConstraintLayout && view.getId() == R.id.av_transition_seekbar_wrap_layout) {
                mWrapLayout = (RefConstraintLayout) view;
            }

            else if (view instanceof SeekBar) {
                if (view.getId() == R.id.av_transition_seekbar_primary) {
                    mPrimarySeekBar = (SeekBar) view;
                } else if(view.getId() == R.id.av_transition_seekbar_secondary) {
                    mSecondarySeekBar = (SeekBar) view;
                }
            }
        });

        // Runs after the enumeration because it places the two bars just found into mSeekBars.
        initSeekBars();

        setIsAddedFavorite(false);
        refreshOnOffFavoriteIcon();
    }

    private void initSeekBars() {
        // The initial layout is computed for two bars, so both start side by side, each between
        // its own pair of guides.
        int seekBarCount = defaultSeekBarCount();

        mSeekBars = new ArrayList<>();

        mSeekBars.add(mPrimarySeekBar);
        mSeekBars.add(mSecondarySeekBar);

        for (int i = 0; i < mSeekBars.size(); i++) {
            ConstraintLayout.LayoutParams params = seekBarLayoutParams(i, seekBarCount);
            SeekBar seekbar = mSeekBars.get(i);

            // sendSeekBarTouchEvented casts this tag back to int and reports it as the seekbarId.
            seekbar.setTag(i);
            seekbar.setThumb(getSeekBarThumb(i));

            seekbar.updateSeekBarValue(0, 100, 0);
            seekbar.setDotDrawable(getSeekBarDotDrawable());
            seekbar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            seekbar.setLayoutParams(params);

            // Both bars share one listener, so they are told apart only by their tag.
            seekbar.setOnEventListener(mSeekBarEventListener);
        }
    }

    /**
     * Fixed number of seek-bar slots; the loops in setSeekBarCount and refreshSeekBarCount walk
     * this many bars, so mSeekBars must hold at least this many.
     */
    private int defaultSeekBarCount() {
        return 2;
    }

    private int sideMargin() {
        return 10;
    }

    private int centerMargin() {
        return 5;
    }

    private ConstraintLayout.LayoutParams seekBarLayoutParams1(int index, int seekbarCount) {
        if (seekbarCount == 1) {
            if (index < seekbarCount) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);

                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

                params.leftMargin = GR.pxInt(sideMargin());
                params.rightMargin = GR.pxInt(sideMargin());

                return params;
            }
        } else if (seekbarCount == 2) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);

            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            if (index == 0) {
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToStart = GlobalResource.getId("id", "av_transition_seekbar_wrap_center_guide");

                params.leftMargin = GR.pxInt(sideMargin());
                params.rightMargin = GR.pxInt(centerMargin());
            } else {
                params.startToEnd = GlobalResource.getId("id", "av_transition_seekbar_wrap_center_guide");
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

                params.leftMargin = GR.pxInt(centerMargin());
                params.rightMargin = GR.pxInt(sideMargin());
            }

            return params;
        }

        return null;
    }

    /**
     * Width and height of 0 are MATCH_CONSTRAINT, so each bar stretches between the guides it is
     * tied to. With a count of 1, only index 0 gets params, spanning from the primary left guide
     * to the secondary right guide, and index 1 gets null. With a count of 2, index 0 spans the
     * primary guides and index 1 the secondary guides. Any other count yields null, and callers
     * then keep the bar's old params.
     */
    private ConstraintLayout.LayoutParams seekBarLayoutParams(int index, int seekbarCount) {
        if (seekbarCount == 1) {
            if (index < seekbarCount) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);

                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                params.startToStart = GR.id("id", "av_transition_seekbar_primary_left_guide");
                params.endToEnd = GR.id("id", "av_transition_seekbar_secondary_right_guide");

                return params;
            }
        } else if (seekbarCount == 2) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);

            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            if (index == 0) {
                params.startToStart = GR.id("id", "av_transition_seekbar_primary_left_guide");
                params.endToStart = GR.id("id", "av_transition_seekbar_primary_right_guide");
            } else {
                params.startToStart = GR.id("id", "av_transition_seekbar_secondary_left_guide");
                params.endToEnd = GR.id("id", "av_transition_seekbar_secondary_right_guide");
            }

            return params;
        }

        return null;
    }

    /**
     * Fades mWrapLayout's alpha to 1 or 0, while visibility is set on the whole panel: VISIBLE
     * when a show starts, INVISIBLE when a hide ends. The callbacks read mIsShown when they fire
     * rather than the value chosen here, so if another call lands before a fade ends, that later
     * call's target decides the visibility that is applied.
     */
    public void showHideTransitionOverlayLayout(boolean show, boolean isAnimation) {
        float value;
        if (show) {
            mIsShown = true;
            value = 1f;
        }
        else {
            mIsShown = false;
            value = 0f;
        }

        // With isAnimation false the duration is 0, so the alpha jumps at once, yet the start and
        // end callbacks still set visibility.
        long duration = isAnimation ? 300 : 0;

        Animator alphaAnimator = GlobalAnimator.getObjectAnimator(
                mWrapLayout, new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(value)});

        alphaAnimator.setDuration(duration);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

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
        alphaAnimator.start();
    }

    public void setIsAddedFavorite(boolean isAddedFavorite) {
        mIsAddedFavorite = isAddedFavorite;
    }

    private void refreshOnOffFavoriteIcon() {
    }

    /**
     * Only the favorite flag changes here; no view is updated by this call.
     */
    public void addedToFavoriteCategory() {
        setIsAddedFavorite(true);
        refreshOnOffFavoriteIcon();
    }

    public void removedFromFavoriteCategory() {
        setIsAddedFavorite(false);
        refreshOnOffFavoriteIcon();
    }

    public boolean getShownTransitionOverlayLayout() {
        return mIsShown;
    }

    protected Drawable getSeekBarThumb(int index) {
        if (index == 0) {
            return GlobalResource.getDrawable("bar_but_time");
        } else {
            return GlobalResource.getDrawable("bar_but_hue");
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

    public void setShowDot(boolean isShowDot) {
        mShowDot = isShowDot;
    }

    private void resetSeekBarValue() {
    }

    public void refreshOverlayLayout(TransitionPresetItem presetItem) {
        refreshSeekBarCount(presetItem);
        refreshOnOffFavoriteIcon();
    }

    /**
     * A preset named "none", matched in any case, hides both bars and leaves mSeekBarCount and the
     * layouts unchanged. Otherwise a complex preset gets two bars and any other preset one; for
     * example, a non-complex preset leads to setSeekBarCount(1), which stretches bar 0 across both
     * slots and hides bar 1.
     */
    private void refreshSeekBarCount(TransitionPresetItem transitionPresetItem) {
        if (transitionPresetItem.getName().equalsIgnoreCase("none")) {
            for (int i = 0; i <defaultSeekBarCount(); i++) {
                seekBarAtIndex(i).setVisibility(INVISIBLE);
            }
        } else {
            if (transitionPresetItem.isComplex()) {
                mSeekBarCount = 2;
            } else {
                mSeekBarCount = 1;
            }

            setSeekBarCount(mSeekBarCount);
        }
    }

    public void changedTransition(TransitionPresetItem beforeItem, TransitionPresetItem changedItem) {
        changeSeekBars(beforeItem, changedItem);
    }

    private void changeSeekBars(TransitionPresetItem beforeItem, TransitionPresetItem changedItem) {
    }

    /**
     * For each slot, new params are applied only when seekBarLayoutParams returns some, and a bar
     * is shown only if its index is below the count. For example, with a count of 1, slot 0 gets
     * full-width params and becomes VISIBLE, while slot 1 keeps its previous params and becomes
     * INVISIBLE.
     */
    public void setSeekBarCount(int seekBarCount) {
        mSeekBarCount = seekBarCount;

        for (int i = 0; i < defaultSeekBarCount(); i++) {
            SeekBar seekbar = seekBarAtIndex(i);

            ConstraintLayout.LayoutParams params = seekBarLayoutParams(i, mSeekBarCount);
            if (params != null) {
                seekbar.setLayoutParams(params);
            }

            if (i >= mSeekBarCount) {
                seekbar.setVisibility(INVISIBLE);
            } else {
                seekbar.setVisibility(VISIBLE);
            }
        }
    }

    private void setSeekBarValue(double value, int index) {
        if (index < mSeekBars.size()) {
            mSeekBars.get(index).setValue((float) value * 100);
        }
    }

    private float setSeekBarValueAtIndex(int index) {
        if (index < mSeekBars.size()) {
            return mSeekBars.get(index).getValue();
        }

        return 0;
    }

    private void setSeekBarType(String effectName, int index) {
        SeekBar seekBar = mSeekBars.get(index);

        if (null != seekBar) {
            if (effectName.contains("Texture")) {
                final Drawable textureThumb = GR.drawable("bar_but_texture");
                seekBar.setThumb(textureThumb);
            } else if (effectName.contains("Light Leak")) {
                final Drawable leakThumb = GR.drawable("bar_but_lightleak");
                seekBar.setThumb(leakThumb);
            } else if (effectName.contains("Smoothing")) {
                Drawable drawable = GR.drawable("bar_but_skin");
                seekBar.setThumb(drawable);
            } else {
                Drawable drawable = GR.drawable("bar_but_off");
                seekBar.setThumb(drawable);
            }
        }
    }

    /**
     * Only the upper bound is checked: an index of size or more returns null, while a negative
     * index reaches ArrayList.get and throws.
     */
    protected SeekBar seekBarAtIndex(int index) {
        if (index < mSeekBars.size()) {
            return mSeekBars.get(index);
        }

        return null;
    }

    /**
     * Returns 0 for an index beyond the list instead of throwing.
     */
    protected float seekBarValueAtIndex(int index) {
        if (index < mSeekBars.size()) {
            return mSeekBars.get(index).getValue();
        }

        return 0;
    }

    /**
     * All four event kinds are funnelled into the same report; the receiver tells them apart by
     * the bar's getTouchEventType.
     */
    private SeekBar.OnEventListener mSeekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int maxProgress, boolean fromUser) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }
    };

    protected void seekBarOnProgress(float progress) {
    }


    /**
     * Nothing is sent while no listener is assigned. The cast relies on initSeekBars having stored
     * an Integer tag on the bar.
     */
    private void sendSeekBarTouchEvented(SeekBar seekbar) {
        if (transitionOverlayListener != null) {
            int index = (int) seekbar.getTag();
            transitionOverlayListener.onSeekBarEvented(seekbar, index, seekbar.getTouchEventType());
        }
    }

    /**
     * Collects the values of the first mSeekBarCount bars in slot order; after setSeekBarCount(1)
     * the list holds only the primary bar's value.
     */
    protected ArrayList seekBarValues() {
        ArrayList<Float> values = new ArrayList<>();

        for (int i = 0; i < mSeekBarCount; i++) {
            values.add(seekBarValueAtIndex(i));
        }

        return values;
    }

    protected ArrayList processValues() {
        return seekBarValues();
    }


    private OnClickListener mClickEventListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (transitionOverlayListener != null) {
                transitionOverlayListener.addFavoriteTransition();
            }
        }
    };


    public void setFavoriteIconViewVisibility(int visibility) {
    }



    /**
     * Public field assigned by the host; while it is null, seek-bar events and favorite clicks are
     * dropped.
     */
    public OnTransitionOverlayListener transitionOverlayListener;

    /**
     * onSeekBarEvented receives the bar, its slot index (0 or 1, taken from the tag) and the event
     * type.
     */
    public interface OnTransitionOverlayListener {
        void onSeekBarEvented(SeekBar seekBar, int seekbarId, SeekBar.TouchEventType eventType);
        void addFavoriteTransition();
    }
}
