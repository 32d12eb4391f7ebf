/*
 * Hosts a video player surface with overlays: a content layout, a GL rendering layout supplied
 * through setRenderingLayout, an inflated control bar with a seek bar, a time readout, and a
 * watermark image with a close button placed over the rendered texture. Setting or re-laying out
 * the rendering layout posts a step that re-stacks the controls, builds and positions the
 * watermark views, and then notifies the OnEventListener. showHidePlayControl fades the time and
 * control layouts through one shared AnimatorSet, with a counter that lets a newer call cancel a
 * pending auto-hide. Full screen adds a black backdrop, scales (and for landscape content rotates)
 * the rendering and watermark views to fit the display, and blocks touches until the animation
 * completes; dismissFullScreen reverses it.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.R;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Rect;
import com.privodex.geometry.Size;
import com.privodex.gl.GLLayout;
import com.privodex.support.store.StoreService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.watermark.WatermarkCloseButton;
import com.privodex.ui.watermark.WatermarkImageView;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the seek bar's event listener itself, so thumb and time-text updates happen here before
 * each event is passed on to mEventListener.
 */
public class PlayLayout extends RefConstraintLayout implements SeekBar.OnEventListener {

    /**
     * Callbacks to the owner; the three seek bar methods receive the same arguments this layout
     * gets from the control bar's seek bar, after local handling.
     */
    public interface OnEventListener {
        void onPlayLayoutClicked(PlayLayout playLayout);
        void onRenderingLayoutParamsUpdated(PlayLayout playLayout);
        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar, boolean fromUser);
        void onProgressChanged(SeekBar seekBar, float ratio, int progress, boolean fromUser);
    }

    /**
     * drag is false for a plain click on the close button and true when the click is detected from
     * raw touches in onFullScreenTouch.
     */
    public interface OnWatermarkEventListener {
        void onWatermarkClicked(boolean drag);
    }

    /**
     * May be null at any time, and destroy sets it back to null, so every use below checks it
     * first.
     */
    protected OnEventListener mEventListener;
    protected OnWatermarkEventListener mWatermarkEventListener;

    protected PlayContentLayout mContentLayout;

    protected PlayTimeLayout mPlayTimeLayout;
    protected PlayControlLayout mControlLayout;
    protected GLLayout   mRenderingLayout;

    protected RefConstraintLayout mWatermarkWrapLayout;
    protected WatermarkCloseButton mWatermarkButton;
    protected WatermarkImageView mWatermarkImage;

    protected boolean isEditor;
    protected boolean isTimeLayoutEnabled;

    /**
     * Generation counter for animated show/hide calls: each animated call increments it, and a
     * delayed auto-hide fires only if no newer animated call has run since.
     */
    protected int mAutoHideCount;
    /**
     * The show/hide animation currently running or last started; it is cancelled and replaced on
     * every showHidePlayControl call and compared by identity in the auto-hide check.
     */
    protected AnimatorSet mPlayControlAnimatorSet;

    /**
     * Created fresh by each presentFullScreen and removed and set to null when the dismiss
     * animation completes, so it exists only during or around full screen.
     */
    protected View mFullScreenBackground;

    protected boolean isFullScreen;
    /**
     * Scale applied to the rendering and watermark views in full screen; it is 1 outside full
     * screen and reset to 1 at the start of dismissFullScreen.
     */
    protected float mFullScreenScaleValue;
    /**
     * Set by presentFullScreen when landscape content was rotated 90 degrees to fill a portrait
     * display.
     */
    protected boolean isFullScreenRotated;

    public PlayLayout(Context context) {
        super(context, null);
        initView();
    }

    public PlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    /**
     * Runs from every constructor, so the defaults, the content and control children and the click
     * handler exist before any public method is called.
     */
    protected void initView() {
        // Children may draw outside this layout's bounds, which the full-screen backdrop placed
        // above the layout's top and the scaled rendering view rely on.
        setClipChildren(false);

        /* ID generate for use convenient id detect */
        if (getId() == View.NO_ID) {
            // A generated id is needed because the watermark views are later constrained by view
            // ids, and ids are compared when locating children.
            setId(View.generateViewId());
        }

        isEditor = false;

        isTimeLayoutEnabled = false;

        isFullScreen = false;
        mFullScreenScaleValue = 1f;

        mAutoHideCount = 0;

        // Every instance gets the same static name from defaultTransitionName, so shared-element
        // transitions can match it from other screens.
        setTransitionName(defaultTransitionName());

        // Order sets stacking: the content layout is added first and the control layout above it;
        // a rendering layout is later inserted at the content layout's index, below it.
        initContentLayout();
        initControlLayout();

        // Clicks on the layout are reported only while the control bar is shown, i.e. visible
        // together with its ancestors; with hidden controls the tap does nothing here.
        this.setOnClickListener(v -> {
            if (mEventListener != null) {
                if (mControlLayout != null && mControlLayout.isShown()) {
                    mEventListener.onPlayLayoutClicked(this);
                }
            }
        });
    }

    /**
     * Builds a black, screen-sized backdrop that starts fully transparent; presentFullScreen fades
     * it in.
     */
    protected void initFullScreenBackground() {
        Size screenSize = GlobalFeature.getScreenSize();
        Constraints.LayoutParams params = new Constraints.LayoutParams(screenSize.width, screenSize.height);
        mFullScreenBackground = new View(getContext());
        // Moves the backdrop up by this layout's top offset so it starts at the parent's top edge,
        // e.g. a layout at top 200 puts the backdrop at y -200 relative to itself.
        mFullScreenBackground.setY(-getTop());
        mFullScreenBackground.setLayoutParams(params);
        mFullScreenBackground.setAlpha(0);
        mFullScreenBackground.setBackgroundColor(Color.BLACK);
        // Returning true consumes every touch on the backdrop so taps in full screen do not reach
        // views behind it.
        mFullScreenBackground.setOnTouchListener((v, event) -> {
            return true;
        });
        // Index 0 places the backdrop beneath all other children so the video and controls draw
        // over it.
        addView(mFullScreenBackground, 0);
    }

    protected void initContentLayout() {
        mContentLayout = new PlayContentLayout(getContext());
        addView(mContentLayout);
    }

    protected void initControlLayout() {
        if (Objects.isNull(mControlLayout)) {
            // Guarded by the null check so repeated calls never add a second control bar;
            // inflating with a null root ignores the XML root's layout params.
            mControlLayout = (PlayControlLayout) LayoutInflater.from(getContext()).inflate(R.layout.av_editor_play_control_layout, null);
            // Routes the control bar's seek bar events to this class's SeekBar.OnEventListener
            // overrides.
            mControlLayout.setOnSeekBarEventListener(this);
            addView(mControlLayout);
            // The control bar starts hidden without animation and is revealed later through
            // showHidePlayControl.
            mControlLayout.showHideControlLayout(false, false);
        }
    }

    /**
     * Creates the time readout once, already at alpha 0 and invisible, which matches the hidden
     * state showHidePlayControl produces, so the first fade-in starts from zero.
     */
    protected void initTimeTextView() {
        if (Objects.isNull(mPlayTimeLayout)) {
            mPlayTimeLayout = new PlayTimeLayout(getContext());
            mPlayTimeLayout.setId(View.generateViewId());
            mPlayTimeLayout.setAlpha(0f);
            mPlayTimeLayout.setVisibility(INVISIBLE);
            addView(mPlayTimeLayout);
        }
    }

    /**
     * Creates the wrapper that holds the watermark views; clipping is off so the close button,
     * offset above the image, is not cut at the wrapper's edge.
     */
    protected void initWatermarkWrapView() {
        if (mWatermarkWrapLayout == null) {
            mWatermarkWrapLayout = new RefConstraintLayout(getContext());
            mWatermarkWrapLayout.setId(View.generateViewId());
            mWatermarkWrapLayout.setClipChildren(false);

            addView(mWatermarkWrapLayout);
        }
    }

    /**
     * Sizes the wrapper to the texture rect reported by the rendering layout and pins it to that
     * layout's top, start and end, e.g. a rect with top 656 and size 1080x608 gives a 1080x608
     * wrapper 656 below the rendering layout's top, centred horizontally by the start and end
     * constraints.
     */
    public void refreshWatermarkWrapView() {
        if (mWatermarkWrapLayout != null && mRenderingLayout != null) {

            Rect renderingRect = mRenderingLayout.getTextureViewRect();

            int topMargin = renderingRect.top();

            Constraints.LayoutParams wrapLayoutParams = new Constraints.LayoutParams(renderingRect.width(), renderingRect.height());
            wrapLayoutParams.topMargin = topMargin;
            wrapLayoutParams.topToTop = mRenderingLayout.getId();
            wrapLayoutParams.startToStart = mRenderingLayout.getId();
            wrapLayoutParams.endToEnd = mRenderingLayout.getId();

            mWatermarkWrapLayout.setLayoutParams(wrapLayoutParams);
        }
    }

    /**
     * Does nothing until the wrapper exists, so initWatermarkWrapView must run first; the views
     * are built only while no watermark image exists.
     */
    protected void initWatermarkView() {
        if (mWatermarkWrapLayout == null) {
            return;
        }

        if (mWatermarkImage == null) {

            if (!Objects.isNull(mWatermarkButton) && (!Objects.isNull(mWatermarkImage) || !isEnableWatermarkStoredValue())) {
                if (Objects.nonNull(mWatermarkImage)) {

                    Size watermarkSize = getWatermarkSize();

                    if (isFullScreenRotated) {
                        mWatermarkImage.setRotation(0f);
                        float scaleValue = 1f / mFullScreenScaleValue;
                        mWatermarkImage.setScaleY(scaleValue);
                        mWatermarkImage.setScaleX(scaleValue);
                    }

                    // Watermark image layout
                    ConstraintLayout.LayoutParams imageLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                    imageLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
                    imageLayoutParams.bottomToBottom = mWatermarkWrapLayout.getId();
                    int horizontalMargin = (int) (watermarkSize.width * 0.09f);
                    int verticalMargin = (int) (watermarkSize.height / 2d);

                    // Watermark close button layout
                    ConstraintLayout.LayoutParams closeButtonLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                    closeButtonLayoutParams.endToEnd = mWatermarkImage.getId();
                    closeButtonLayoutParams.bottomToBottom = mWatermarkImage.getId();
                    closeButtonLayoutParams.bottomMargin = watermarkSize.height - verticalMargin;

                    mWatermarkButton.setImageViewHorizontalMargin(horizontalMargin, verticalMargin);
                    mWatermarkImage.setLayoutParams(imageLayoutParams);
                    mWatermarkButton.setLayoutParams(closeButtonLayoutParams);

                    mWatermarkImage.bringToFront();
                    mWatermarkButton.bringToFront();
                }

            } else {
                // Builds the image and close button once and anchors both to the wrapper's
                // bottom-end corner, using sizes from getWatermarkSize.
                Size watermarkSize = getWatermarkSize();

                // Watermark image view
                mWatermarkImage = (WatermarkImageView) LayoutInflater.from(getContext()).inflate(R.layout.watermark_image_view, null);
                mWatermarkImage.setId(View.generateViewId());

                // Watermark obscured close button
                mWatermarkButton = (WatermarkCloseButton) LayoutInflater.from(getContext()).inflate(R.layout.watermark_close_button, null);
                mWatermarkButton.setId(View.generateViewId());
                mWatermarkButton.setClipChildren(false);
                // A tap on the close button reports a non-drag click; full-screen taps arrive
                // through onFullScreenTouch instead.
                mWatermarkButton.setOnClickListener(v -> {
                    if (this.mWatermarkEventListener != null) {
                        mWatermarkEventListener.onWatermarkClicked(false);
                    }
                });

                // Watermark image layout
                ConstraintLayout.LayoutParams imageLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                imageLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
                imageLayoutParams.bottomToBottom = mWatermarkWrapLayout.getId();
                // E.g. a 280x140 watermark gives a horizontal margin of 25 (25.2 truncated) and a
                // vertical margin of 70 for the button's inner image.
                int horizontalMargin = (int) (watermarkSize.width * 0.09f);
                int verticalMargin = (int) (watermarkSize.height / 2d);

                // Watermark close button layout
                ConstraintLayout.LayoutParams closeButtonLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                closeButtonLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
                closeButtonLayoutParams.bottomToBottom = mWatermarkImage.getId();
                // Lifts the button so its bottom sits above the image's bottom by height minus
                // half the height, 70 for a height of 140, or 70 for 139 since the half truncates
                // to 69.
                closeButtonLayoutParams.bottomMargin = watermarkSize.height - verticalMargin;

                mWatermarkButton.setImageViewHorizontalMargin(horizontalMargin, verticalMargin);
                mWatermarkImage.setLayoutParams(imageLayoutParams);
                mWatermarkButton.setLayoutParams(closeButtonLayoutParams);

                // The button is added after the image so it draws on top of it within the wrapper.
                mWatermarkWrapLayout.addView(mWatermarkImage);
                mWatermarkWrapLayout.addView(mWatermarkButton);
            }
        }
    }

    /**
     * Removes the control and time layouts and drops the event listener; afterwards
     * showHidePlayControl returns early because those fields are null.
     */
    public void destroy() {

        if (Objects.nonNull(mControlLayout)) {
            removeView(mControlLayout);
            mControlLayout = null;
        }


        if (Objects.nonNull(mPlayTimeLayout)) {
            removeView(mPlayTimeLayout);
            mPlayTimeLayout = null;
        }

        mEventListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Seeds the aspect ratio returned by getRatio from the measured size at inflation;
        // changeRatio overwrites it later.
        refStyle.horizontal = getMeasuredWidth();
        refStyle.vertical = getMeasuredHeight();

        // Within this class the time readout is created only here, so an instance built in code
        // without inflation has no time layout and showHidePlayControl does nothing for it.
        initTimeTextView();
    }

    /**
     * Applies full-size params to the rendering and content layouts, then defers the
     * size-dependent work; it does nothing while no rendering layout is set.
     */
    public void refreshRenderingLayoutParams() {

        if (Objects.nonNull(mRenderingLayout)) {
            mRenderingLayout.setLayoutParams(getRenderingLayoutParams());
            // getRenderingLayoutParams is called twice, so each view gets its own params object.
            mContentLayout.setLayoutParams(getRenderingLayoutParams());

            // Posted so the steps below run on a later turn of the UI thread after the new params
            // and the layout request, and, when called from setRenderingLayout, after the view has
            // been added.
            mRenderingLayout.post(() -> {
                refreshControlLayout(mRenderingLayout);
                // make and init to watermark wrap view
                initWatermarkWrapView();
                initWatermarkView();
                refreshWatermarkWrapView();
                // Outside the editor the watermark starts hidden; refreshWatermark or
                // showHideWatermarkView decide later whether it is shown.
                if (!isEditor) {
                    showHideWatermarkView(false);
                }

                if (mEventListener != null) {
                    // Listeners are told only after controls and watermark have been repositioned,
                    // so they can read the updated layout.
                    mEventListener.onRenderingLayoutParamsUpdated(PlayLayout.this);
                }
            });
        }
    }

    /**
     * Reads the current position and total duration from the shared PlayerService, so the readout
     * reflects the player rather than the seek bar's own value.
     */
    public void refreshTimeText() {
        refreshTimeText(PlayerService.service().getTimeSeconds(), PlayerService.service().getTotalDurationSeconds());
    }

    public void refreshTimeText(double seconds, double totalSeconds) {
        if (Objects.nonNull(mPlayTimeLayout)) {
            mPlayTimeLayout.setTime(seconds, totalSeconds);
        }
    }

    public void changeRatio(Ratio ratio) {
        changeRatio(ratio.horizontal, ratio.vertical);
    }

    /**
     * Stores the ratio in refStyle, which getRatio reads back, and forwards it to the rendering
     * layout when one is set.
     */
    public void changeRatio(int horizontal, int vertical) {
        refStyle.horizontal = horizontal;
        refStyle.vertical = vertical;

        if (mRenderingLayout != null) {
            mRenderingLayout.changeRatio(refStyle.horizontal, refStyle.vertical);
        }
    }

    public void setPlayTimeLayoutEnabled(boolean enabled) {
        isTimeLayoutEnabled = enabled;
    }

    /**
     * The enabled flag decides whether animated show/hide includes the control bar and what
     * isControlEnabled reports.
     */
    public void setPlayControlLayoutEnabled(boolean enabled) {
        mControlLayout.setControlLayoutEnabled(enabled);
    }

    public void setPlaySeekBarRatio(float ratio) {
        mControlLayout.setPlaySeekBarValue(ratio);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setOnWatermarkListener(OnWatermarkEventListener eventListener) {
        mWatermarkEventListener = eventListener;
    }

    public void setIsEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Swaps in a new rendering layout: the old one is detached only if it is still a child here,
     * the new one is detached from any other parent, since a view can have only one parent, and
     * passing the current layout again changes nothing.
     */
    public void setRenderingLayout(GLLayout renderingLayout) {

        GLLayout prevRenderingLayout = mRenderingLayout;
        // a previous layout that has been moved to another parent is not removed here
        if (prevRenderingLayout != null && prevRenderingLayout.getParent() != this) {
            prevRenderingLayout = null;
        }

        // different gl layout
        if (prevRenderingLayout != renderingLayout) {
            // prev gl layout remove to parent layout
            if (prevRenderingLayout != null) {
                ViewParent glParentLayout = prevRenderingLayout.getParent();
                if (glParentLayout != null && glParentLayout instanceof ViewGroup) {
                    ((ViewGroup) glParentLayout).removeView(prevRenderingLayout);
                }
            }

            // gl layout is set any layout, then remove
            if (renderingLayout != null) {
                ViewParent glParentLayout = renderingLayout.getParent();
                if (glParentLayout != null && glParentLayout instanceof ViewGroup) {
                    ((ViewGroup) glParentLayout).removeView(renderingLayout);
                }
            }

            mRenderingLayout = renderingLayout;

            if (mRenderingLayout != null) {
                // A fresh id is assigned each time, because the watermark wrapper is constrained
                // to the rendering layout's id.
                mRenderingLayout.setId(View.generateViewId());

                // set params
                refreshRenderingLayoutParams();
                // Inserting at the content layout's index places the rendering layout directly
                // below the content layout in drawing order.
                addView(renderingLayout, indexOfChild(mContentLayout));

            }
        }

    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isFullScreenRotated() {
        return isFullScreenRotated;
    }

    public boolean isControlEnabled() {
        if (mControlLayout != null) {
            return mControlLayout.isControlLayoutEnabled();
        }
        return false;
    }

    /**
     * True unless the stored remove-watermark flag is set.
     */
    protected boolean isEnableWatermarkStoredValue() {
        return !StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey());
    }

    public float getFullScreenScaleValue() {
        return mFullScreenScaleValue;
    }

    public GLLayout getRenderingLayout() {
        return mRenderingLayout;
    }

    public RefFrameLayout getContentLayout() {
        return mContentLayout;
    }

    /**
     * Returns the rendering layout's own reported size, or Size.zero() when none is set.
     */
    public Size getRenderingLayoutSize() {
        if (mRenderingLayout != null) {
            return mRenderingLayout.getRenderingSize();
        }

        return Size.zero();
    }

    public Ratio getRatio() {
        return new Ratio(refStyle.horizontal, refStyle.vertical);
    }

    /**
     * Always returns a new MATCH_PARENT by MATCH_PARENT params object.
     */
    private LayoutParams getRenderingLayoutParams() {
        LayoutParams params = null;
        if (Objects.isNull(params)) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        return params;
    }

    /// Watermark size depends on the aspect ratio of the rendering layout
    protected Size getWatermarkSize() {
        // Portrait or square content uses 26% by 13% of the width, e.g. 1080x2400 (ratio 2.22, not
        // above 21:9) gives 280x140; content taller than 21:9 bases it on a 21:9 width, e.g.
        // 1000x2500 gives 278x139; landscape uses 24% by 12% of the width, e.g. 1920x1080 gives
        // 460x230.
        Size size;

        Size renderingSize = getRenderingLayoutSize();
        if (renderingSize.height - renderingSize.width >= 0) {
            if (renderingSize.height * 1f / renderingSize.width > (21f / 9f)) {
                size = new Size((int) (renderingSize.height * 9 * 0.26d / 21d),
                        (int) (renderingSize.height * 9 * 0.13d / 21d));

            } else {
                size = new Size((int) (renderingSize.width * 0.26d),
                        (int) (renderingSize.width * 0.13d));
            }
        } else {
            size = new Size((int) (renderingSize.width * 0.24d),
                    (int) (renderingSize.width * 0.12d));
        }

        return size;
    }

    public View getWatermarkLayout() {
        return mWatermarkButton;
    }

    /**
     * Returns the close button's bounds in window coordinates, or an empty rect whose contains
     * checks are always false when there is no button.
     */
    public android.graphics.Rect getWatermarkRect() {
        if (mWatermarkButton != null) {
            return PositionUtil.getRectInWindow(mWatermarkButton);
        }
        return new android.graphics.Rect();
    }

    /**
     * The fade starts from the view's current alpha, so an interrupted fade continues from where
     * it stopped instead of jumping.
     */
    protected ArrayList<Animator> getShowHideAnimatorList(View view, boolean show) {
        ArrayList<Animator> animators = new ArrayList<>();

        float startAlpha = view.getAlpha();
        float endAlpha = show ? (float) 1 : 0f;

        animators.add(GlobalAnimator.createAlphaAnimator(view, startAlpha, endAlpha, null));

        return animators;
    }

    /**
     * INVISIBLE rather than GONE keeps the rendering layout's space; showHideWatermarkView also
     * shows the watermark only while this view is VISIBLE.
     */
    public void showHideRenderingLayout(boolean show) {

        if (mRenderingLayout != null) {
            if (show) {
                mRenderingLayout.setVisibility(View.VISIBLE);
            } else {
                mRenderingLayout.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Changes only the time readout, with auto-hide after showing.
     */
    public void showHideTimeLayout(boolean show, boolean animated) {
        showHidePlayControl(true, false, show, show, animated, true);
    }

    /**
     * Changes only the control bar, with auto-hide after showing.
     */
    public void showHideControlLayout(boolean show, boolean animated) {
        showHidePlayControl(false, true, show, show, animated, true);
    }

    /**
     * Changes both the time readout and the control bar with the same show flag.
     */
    public void showHidePlayControl(boolean show, boolean animated, boolean autoHide) {
        showHidePlayControl(true, true, show, show, animated, autoHide);
    }

    // Changes alpha and visibility of the time and control layouts
    public void showHidePlayControl(boolean changeTimeLayout, boolean changeControlLayout,
                                    boolean showTimeLayout, boolean showControlLayout,
                                    boolean animated, boolean autoHide) {

        // Both layouts must exist, so nothing changes before inflation has created the time
        // readout or after destroy.
        if (mPlayTimeLayout == null || mControlLayout == null) {
            return;
        }

        // cancel has animator and then clear
        if (mPlayControlAnimatorSet != null) {
            // A running fade is stopped before a new one starts, and clearing the field makes any
            // pending auto-hide check for the old set fail.
            mPlayControlAnimatorSet.cancel();
            mPlayControlAnimatorSet.removeAllListeners();
            mPlayControlAnimatorSet = null;
        }

        if (animated) {

            // Captured so the delayed auto-hide below can tell whether a newer animated call has
            // happened meanwhile.
            final int finalAutoHideCount = ++mAutoHideCount;

            ArrayList<Animator> animatorList = new ArrayList<>();
            // Only enabled layouts are animated; a disabled layout keeps its alpha, but the
            // completion step still hides it by the change and show flags alone.
            if (changeTimeLayout && isTimeLayoutEnabled) {
                animatorList.addAll(getShowHideAnimatorList(mPlayTimeLayout, showTimeLayout));
                if (showTimeLayout) {
                    // Made visible before the fade starts so the alpha rise can be seen; hiding
                    // waits for completion so the fade-out can be seen.
                    mPlayTimeLayout.setVisibility(View.VISIBLE);
                }
            }

            if (changeControlLayout && mControlLayout.isControlLayoutEnabled()) {
                animatorList.addAll(getShowHideAnimatorList(mControlLayout, showControlLayout));
                if (showControlLayout) {
                    mControlLayout.setVisibility(View.VISIBLE);
                }
            }

            // All chosen fades run together over 300 ms.
            mPlayControlAnimatorSet = new AnimatorSet();
            mPlayControlAnimatorSet.setDuration(300);
            mPlayControlAnimatorSet.playTogether(animatorList);
            mPlayControlAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationCompleted(Animator animation) {

                    // These checks look at both the change and show flags, so a layout this call
                    // does not change keeps its visibility.
                    if (changeTimeLayout && !showTimeLayout) {
                        if (Objects.nonNull(mPlayTimeLayout)) {
                            mPlayTimeLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (changeControlLayout && !showControlLayout) {
                        if (Objects.nonNull(mControlLayout)) {
                            mControlLayout.setVisibility(View.INVISIBLE);
                        }
                    }


                    if (autoHide) {
                        // Auto-hide is scheduled only when this call showed at least one layout.
                        if ((changeTimeLayout && showTimeLayout) || (changeControlLayout && showControlLayout)) {

                            postDelayed(() -> {
                                // After 1800 ms both layouts are faded out without further
                                // auto-hide, but only if this animator is still the current set
                                // and no animated call has since incremented the counter.
                                if (animation == mPlayControlAnimatorSet && finalAutoHideCount == mAutoHideCount) {
                                    showHidePlayControl(false, true, false);
                                }
                            }, 1800);

                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            mPlayControlAnimatorSet.start();

        } else {

            // The non-animated path sets alpha and visibility directly and ignores the enabled
            // flags.
            if (changeTimeLayout && Objects.nonNull(mPlayTimeLayout)) {
                if (showTimeLayout) {
                    mPlayTimeLayout.setAlpha(1f);
                    mPlayTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    mPlayTimeLayout.setAlpha(0f);
                    mPlayTimeLayout.setVisibility(View.INVISIBLE);
                }
            }

            if (changeControlLayout && Objects.nonNull(mControlLayout)) {
                if (showControlLayout) {
                    mControlLayout.setAlpha(1f);
                    mControlLayout.setVisibility(View.VISIBLE);
                } else {
                    mControlLayout.setAlpha(0f);
                    mControlLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Each watermark view is shown only when asked and the rendering layout is VISIBLE; otherwise
     * it becomes GONE and takes no space.
     */
    public void showHideWatermarkView(boolean show) {

        if (mWatermarkWrapLayout != null) {
            if (show && mRenderingLayout.getVisibility() == View.VISIBLE) {
                mWatermarkWrapLayout.setVisibility(View.VISIBLE);
            } else {
                mWatermarkWrapLayout.setVisibility(View.GONE);
            }
        }

        if (mWatermarkButton != null) {
            if (show && mRenderingLayout.getVisibility() == View.VISIBLE) {
                mWatermarkButton.setVisibility(View.VISIBLE);
            } else {
                mWatermarkButton.setVisibility(View.GONE);
            }
        }

        if (mWatermarkImage != null) {
            if (show && mRenderingLayout.getVisibility() == View.VISIBLE) {
                mWatermarkImage.setVisibility(View.VISIBLE);
            } else {
                mWatermarkImage.setVisibility(View.GONE);
            }
        }

    }

    private void showHideWatermarkButton(boolean show) {

        if (mWatermarkButton == null) {
            return;
        }

        if (show) {
            mWatermarkButton.setVisibility(View.VISIBLE);
        } else {
            mWatermarkButton.setVisibility(View.GONE);
        }
    }

    /**
     * For premium owners the watermark follows the disabled setting, and when shown its close
     * button is hidden; for others the watermark and close button are both shown.
     */
    public void refreshWatermark() {
        if (GlobalPayment.ownedPremium()) {
            boolean set = !GlobalFeature.getSettingWatermarkDisabled();

            showHideWatermarkView(set);
            if (set) {
                showHideWatermarkButton(false);
            }

        } else {
            showHideWatermarkView(true);
        }
    }

    /**
     * Recomputes the image and close button params from the current rendering size with the same
     * formulas used when they were built; it does nothing before the wrapper exists.
     */
    public void refreshWatermarkSize() {

        if (mWatermarkWrapLayout == null) {
            return;
        }

        Size watermarkSize = getWatermarkSize();

        if (mWatermarkImage != null) {
            // Watermark image layout
            ConstraintLayout.LayoutParams imageLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
            imageLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
            imageLayoutParams.bottomToBottom = mWatermarkWrapLayout.getId();
            mWatermarkImage.setLayoutParams(imageLayoutParams);
        }

        if (mWatermarkButton != null) {
            int horizontalMargin = (int) (watermarkSize.width * 0.09f);
            int verticalMargin = (int) (watermarkSize.height / 2d);

            // Watermark close button layout
            ConstraintLayout.LayoutParams closeButtonLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
            closeButtonLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
            closeButtonLayoutParams.bottomToBottom = mWatermarkImage.getId();
            closeButtonLayoutParams.bottomMargin = watermarkSize.height - verticalMargin;

            mWatermarkButton.setImageViewHorizontalMargin(horizontalMargin, verticalMargin);
            mWatermarkButton.setLayoutParams(closeButtonLayoutParams);
        }

    }

    /**
     * bringToFront moves a view to the end of the child list, so the time readout, brought forward
     * last, ends up above the control bar.
     */
    public void refreshControlLayout(GLLayout glLayout) {
        mControlLayout.bringToFront();
        mControlLayout.refreshLayout(glLayout);

        mPlayTimeLayout.bringToFront();
        mPlayTimeLayout.refreshLayout(glLayout);

        refreshTimeText();
    }

    /**
     * Animates into full screen and runs the action after the transform completes.
     */
    public void presentFullScreen(Runnable action) {

        // Touches are ignored for the whole transition and re-enabled only in finishedTransform,
        // so the two calls must stay paired.
        GlobalInteraction.beginIgnoringTouchEvents();

        isFullScreen = true;
        mControlLayout.setFullScreen(true);

        // A new backdrop is created for each entry into full screen and removed again when
        // dismissing.
        initFullScreenBackground();

        Size screenSize = GlobalFeature.getDisplaySize();
        Size renderSize = getRenderingLayoutSize();

        mFullScreenBackground.setVisibility(View.VISIBLE);
        GlobalAnimator.animateView(mFullScreenBackground, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View targetView, List<PropertyValuesHolder> params) {
                params.add(GlobalAnimator.getAlphaHolder(1));
            }
        });

        android.graphics.Rect rawRect = PositionUtil.getRectInWindow(PlayLayout.this);
        // Vertical shift that moves this layout's centre to the display's centre, e.g. a display
        // height of 2400 and a centre at y 700 give 500.
        int viewCenterY = screenSize.height / 2 - rawRect.centerY();

        // Both time readout and control bar are hidden at once, without animation, during the
        // transition.
        showHidePlayControl(false, false, false);

        // Re-stacks and relays out the controls against the transformed rendering layout, then
        // re-enables touches.
        Runnable finishedTransform = () -> {
            refreshControlLayout(mRenderingLayout);
            GlobalInteraction.endIgnoringTouchEvents();
        };

        // Landscape orientation
        if (renderSize.width > renderSize.height) {
            isFullScreenRotated = true;

            // Landscape content is rotated 90 degrees, so its height is fitted to the display
            // width and its width to the display height, e.g. 1080x608 on a 1080x2400 display
            // gives min(1.776, 2.222), a scale of about 1.776.
            mFullScreenScaleValue = Math.min((float) screenSize.width / renderSize.height, (float) screenSize.height / renderSize.width);

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvList, List<Animator> animators) {
                    // The watermark wrapper gets the same rotation, shift and scale so it stays
                    // over the texture.
                    vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getRotationHolder(90f)));
                    vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(viewCenterY)));
                    vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));

                    vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getRotationHolder(90f)));
                    vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(viewCenterY)));
                    vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                }
            }, () -> {
                finishedTransform.run();
                if (action != null) {
                    action.run();
                }
            });

        } else {
            isFullScreenRotated = false;
            // Portrait or square content keeps its orientation and is fitted directly, e.g.
            // 900x1600 on a 1080x2400 display gives min(1.2, 1.5), a scale of 1.2.
            mFullScreenScaleValue = Math.min((float) screenSize.width / renderSize.width, (float) screenSize.height / renderSize.height);

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvList, List<Animator> animators) {
                    vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                    vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(viewCenterY)));

                    vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                    vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(viewCenterY)));
                }
            }, () -> {
                finishedTransform.run();
                if (action != null) {
                    action.run();
                }
            });
        }
    }

    public void dismissFullScreen() {
        dismissFullScreen(false);
    }

    /**
     * Animates every full-screen transform back to identity; setVisibleTime decides whether the
     * time readout and control bar are shown or hidden once finished.
     */
    public void dismissFullScreen(boolean setVisibleTime) {

        GlobalInteraction.beginIgnoringTouchEvents();

        isFullScreen = false;
        if (mControlLayout != null) {
            mControlLayout.setFullScreen(false);
        }
        // The scale resets before the animation, so getFullScreenScaleValue already reports 1
        // while it runs.
        mFullScreenScaleValue = 1f;

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvList, List<Animator> animators) {

                vvList.add(GlobalAnimator.getVVH(mFullScreenBackground, GlobalAnimator.getAlphaHolder(0f)));

                vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getRotationHolder(0f)));
                vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(0f)));
                vvList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(1f, 1f)));

                vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getRotationHolder(0f)));
                vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(0f)));
                vvList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(1f, 1f)));
            }
        }, () -> {
            // The backdrop is removed only after its fade-out has finished.
            ViewGroup parent = (ViewGroup) mFullScreenBackground.getParent();
            if (parent != null) {
                parent.removeView(mFullScreenBackground);
                mFullScreenBackground = null;
            }

            if (!isEditor) {
                showHideWatermarkView(false);
            }
            // Sets both layouts at once without animation or auto-hide.
            showHidePlayControl(setVisibleTime, false, false);

            GlobalInteraction.endIgnoringTouchEvents();
        });
    }

    ///////////////////////////////////////////////////////
    //////////////// SEEKBAR EVENT LISTENER ///////////////
    ///////////////////////////////////////////////////////

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Shows the pressed thumb while the user drags; stop and reset restore the normal thumb.
        seekBar.setThumb(mControlLayout.getSeekBarPressedThumbDrawable());

        if (mEventListener != null) {
            mEventListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean seeking) {
        seekBar.setThumb(mControlLayout.getSeekBarThumbDrawable());

        if (mEventListener != null) {
            mEventListener.onStopTrackingTouch(seekBar, seeking);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float ratio, int progress, boolean fromUser) {
        // The time text is refreshed from PlayerService before the owner is told about the change.
        refreshTimeText();

        if (mEventListener != null) {
            mEventListener.onProgressChanged(seekBar, ratio, progress, fromUser);
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        seekBar.setThumb(mControlLayout.getSeekBarThumbDrawable());
    }

    ///////////////////////////////////////////////////////
    ///////////////////// CAPTURE /////////////////////////
    ///////////////////////////////////////////////////////

    public Bitmap getScreenBitmap() {

        // Captures the view hierarchy into a bitmap, then draws the GL layout's own screen bitmap
        // over the rect the rendering layout occupies, stretching the whole source image into that
        // rect.
        Bitmap bitmap = BitmapEngine.createViewBitmap(this);
        Canvas canvas = new Canvas(bitmap);

        Bitmap glBitmap = mRenderingLayout.getScreenBitmap();

        RectF glRectF = PositionUtil.getRawRectFOnParent(mRenderingLayout, PlayLayout.this);

        canvas.drawBitmap(glBitmap, new android.graphics.Rect(0, 0, glBitmap.getWidth(), glBitmap.getHeight()), glRectF, null);

        // release canvas
        canvas.setBitmap(null);

        return bitmap;
    }

    /**
     * Returns null when no rendering layout is set.
     */
    public Bitmap getTextureBitmap() {
        if (mRenderingLayout != null) {
            return mRenderingLayout.getTextureBitmap();
        }
        return null;
    }

    /**
     * Tracks a press on the close button from raw touches in full screen; the event's x and y are
     * compared with a window-coordinate rect, so callers must pass window-relative coordinates.
     */
    public void onFullScreenTouch(MotionEvent motionEvent) {

        if (isFullScreen) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press inside the button rect shows the pressed look with half alpha.
                    if (getWatermarkRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        mWatermarkButton.setAlpha(0.5f);
                        mWatermarkButton.setPressed(true);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moving outside the rect drops the pressed look, and moving back restores it.
                    if (getWatermarkRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        mWatermarkButton.setAlpha(0.5f);
                        mWatermarkButton.setPressed(true);
                    } else {
                        mWatermarkButton.setAlpha(1f);
                        mWatermarkButton.setPressed(false);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release point inside the rect reports a drag click; the normal look is
                    // restored for every release.
                    if (getWatermarkRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        if (mWatermarkEventListener != null) {
                            mWatermarkEventListener.onWatermarkClicked(true);
                        }
                    }
                    mWatermarkButton.setAlpha(1f);
                    mWatermarkButton.setPressed(false);
                    break;
            }
        }
    }

    ///////////////////////////////////////////////////////
    //////////////// TRANSITION ///////////////////////////
    ///////////////////////////////////////////////////////

    public static String defaultTransitionName() {
        // Static so other screens can use the same transition name without an instance.
        return "play";
    }
}
