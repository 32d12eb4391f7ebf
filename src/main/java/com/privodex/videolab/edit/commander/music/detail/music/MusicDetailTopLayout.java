/*
 * The header row of a music detail screen: it binds its child views by layout id after inflation,
 * styles the title and tag text, and follows the play state inherited from DetailTopLayout.
 * setState drives two things: the control icon, through refreshControlImage and
 * getControlImageName, and the spinning thumbnail, through mRotateAnimator. Clicks toggle between
 * PLAY and PAUSE through setState and then notify an OnEventListener. The title's maximum width is
 * computed from the thumbnail and control positions minus any visible marks, once on the first
 * changed layout and again whenever the mark type changes. After destroy, the control, thumbnail,
 * badge and background fields are null, so methods that use them must not run.
 */
package com.privodex.videolab.edit.commander.music.detail.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.music.detail.music.DetailTopLayout;
import com.privodex.util.PositionUtil;

/**
 * Subclasses restyle the header by overriding the protected getters for typeface, color, text size
 * and background color, which onFinishInflate and setLayoutBackgroundEnabled read.
 */
public class MusicDetailTopLayout extends DetailTopLayout {

    // ui - view
    protected RoundedImageView mBackgroundView;

    protected ImageView mNewBadgeView;
    protected ImageView mThumbImageView;
    protected ImageView mChristmasImageView;
    protected ImageView mFreeImageView;
    protected TextView mTitleTextView;
    protected TextView mTagTextView;
    protected SelectedImageView mControlImageView;

    /**
     * Holds the spin currently running on the thumbnail, or null when nothing spins;
     * setState(PLAY) starts a spin only while this is null, so repeated PLAY calls never stack
     * animators.
     */
    protected ObjectAnimator mRotateAnimator;

    protected OnEventListener mEventListener;
    protected View mLayoutBackgroundView;
    /**
     * Guards the one-time title width setup in onLayout; init resets it to false.
     */
    protected boolean mLayoutInitialized;
    protected boolean mLayoutBackgroundEnabled;

    /** mark type */
    public enum MarkType {
        /**
         * TOTAL shows both the free and the christmas mark, FREE and CHRISTMAS show one each, and
         * NONE hides both.
         */
        TOTAL, FREE, CHRISTMAS, NONE
    }

    /**
     * constructor
     *
     * @param context : context
     */
    public MusicDetailTopLayout(Context context) {
        super(context);
    }

    /**
     * constructor
     *
     * @param context : context
     */
    public MusicDetailTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context      : context
     * @param defStyleAttr : style attribute
     */
    public MusicDetailTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * destroy
     */
    public void destroy() {
        // Listeners are removed before end() so the completion callback cannot replace this
        // animator with a new endless spin.
        if (mRotateAnimator != null) {
            mRotateAnimator.removeAllListeners();
            mRotateAnimator.end();
            mRotateAnimator = null;
        }

        // Only these four views and the listener are released; the title, tag, mark and layout
        // background views keep their references.
        mControlImageView = null;
        mThumbImageView = null;
        mNewBadgeView = null;
        mBackgroundView = null;

        mEventListener = null;
    }

    /**
     * init
     */
    @Override
    protected void init() {
        // The base init runs first, then both flags start false, so the first changed onLayout
        // applies the title width.
        super.init();

        mLayoutInitialized = false;
        mLayoutBackgroundEnabled = false;
    }

    /**
     * onfinishinflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup is guarded by a null check, so a repeated onFinishInflate, or a field a
        // subclass set earlier, keeps its reference and is not styled again.
        if (mLayoutBackgroundView == null) {
            mLayoutBackgroundView = findViewById(GR.id("id", "music_detail_music_top_layout_background"));
        }

        if (mBackgroundView == null) {
            mBackgroundView = (RoundedImageView) findViewById(GR.id("id", "music_detail_music_top_background"));
        }

        if (mNewBadgeView == null) {
            mNewBadgeView = (ImageView) findViewById(GR.id("id", "music_detail_music_top_thumb_badge_view"));
            // The badge stays hidden until setNewBadgeView(true).
            mNewBadgeView.setVisibility(GONE);
        }

        if (mThumbImageView == null) {
            mThumbImageView = (ImageView) findViewById(GR.id("id", "music_detail_music_top_thumb_view"));
        }

        if (mFreeImageView == null) {
            mFreeImageView = (ImageView) findViewById(GR.id("id", "music_detail_music_top_free_view"));
        }

        if (mChristmasImageView == null) {
            mChristmasImageView = (ImageView) findViewById(GR.id("id", "music_detail_music_top_christmas_view"));
        }

        if (mTitleTextView == null) {
            mTitleTextView = (TextView) findViewById(GR.id("id", "music_detail_music_top_title_text_view"));
            // The size is applied in dp from an overridable getter; with the default of 14 the
            // title is 14dp.
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
            mTitleTextView.setTypeface(getTitleTextTypeface());
            mTitleTextView.setTextColor(getTitleTextColor());
        }

        if (mTagTextView == null) {
            mTagTextView = (TextView) findViewById(GR.id("id", "music_detail_music_top_tag_text_view"));
            mTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTagTextSize());
            mTagTextView.setTypeface(getTagTextTypeface());
            mTagTextView.setTextColor(getTagTextColor());
        }

        if (mControlImageView == null) {
            mControlImageView = (SelectedImageView) findViewById(GR.id("id", "music_detail_music_top_control_view"));
            // The icon needs mControlImageView, so it is refreshed only after the lookup, and it
            // reflects whatever state is current at inflate time.
            refreshControlImage();
        }

    }

    /**
     * onlayout
     *
     * @param changed : changed
     * @param left    : left
     * @param top     : top
     * @param right   : right
     * @param bottom  : bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Child positions are only valid after layout, so the width limit waits for the first
        // layout pass that reports a change; later mark changes recompute it in
        // setImageViewMarkType.
        if (changed && !mLayoutInitialized) {
            mLayoutInitialized = true;

            mTitleTextView.setMaxWidth(getTitleTextViewMaxWidth());
        }
    }

    /**
     * set event listener
     *
     * @param eventListener : event listener
     */
    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * set title text
     *
     * @param title : title
     */
    public void setTitleText(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * set tag text
     *
     * @param tag : tag
     */
    public void setTagText(String tag) {
        // A null or empty tag hides the view; any other value is treated as a string resource name
        // and resolved through GlobalResource.
        if (tag == null || tag.equals("")) {
            mTagTextView.setVisibility(GONE);
            return;
        }
        mTagTextView.setText(GlobalResource.getString(tag));
        mTagTextView.setVisibility(VISIBLE);
    }

    /**
     * set thumbnail image
     *
     * @param imageName : thumbnail image name
     */
    public void setThumbnailImage(String imageName) {
        // A null name leaves the current thumbnail in place.
        if (imageName != null) mThumbImageView.setImageDrawable(GlobalResource.getDrawable(imageName));
    }

    /**
     * set new badge
     *
     * @param visible : new badge visible
     */
    public void setNewBadgeView(boolean visible) {
        if (visible) {
            mNewBadgeView.setVisibility(VISIBLE);
        } else {
            mNewBadgeView.setVisibility(GONE);
        }
    }

    /**
     * set state
     *
     * @param state : state
     */
    @Override
    public void setState(State state) {
        super.setState(state);

        // The icon is chosen from mState, so it is refreshed only after the base call has run.
        refreshControlImage();

        if (state == State.PLAY) {
            // An existing spin is left running, so a second PLAY call does not restart it from a
            // new angle.
            if (mRotateAnimator == null) {
                // finish the current turn first, then keep spinning
                float duration = 3000f - mThumbImageView.getRotation() / 360f * 3000f;

                // The first run only finishes the current turn, from the present angle up to 360.
                // With the rotation at 90, the duration is 3000 - 90/360*3000 = 2250 ms, which
                // keeps the speed of one turn per 3000 ms.
                mRotateAnimator = GlobalAnimator.getObjectAnimator(mThumbImageView, GlobalAnimator.Property.ROTATION, mThumbImageView.getRotation(), 360f, false);
                mRotateAnimator.setDuration((int) (duration));
                mRotateAnimator.setInterpolator(new LinearInterpolator());
                mRotateAnimator.addListener(new GlobalAnimator.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationCompleted(Animator animation) {
                        // The finished animator's listeners are dropped, and the field is replaced
                        // by an endless 0-to-360 spin at the same 3000 ms per turn, so the speed
                        // does not jump at the seam.
                        mRotateAnimator.removeAllListeners();

                        mRotateAnimator = GlobalAnimator.getObjectAnimator(mThumbImageView, GlobalAnimator.Property.ROTATION, 0f, 360f, false);
                        mRotateAnimator.setDuration(3000L);
                        mRotateAnimator.setInterpolator(new LinearInterpolator());
                        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        mRotateAnimator.start();
                    }
                });

                mRotateAnimator.start();
            }

        } else if (state == State.PAUSE) {
            // Pausing removes the listeners before cancel, so no endless spin can start
            // afterwards. The thumbnail keeps its angle, so the next PLAY resumes from it through
            // the partial-turn duration. Other states, such as CLOUD, leave any spin untouched.
            if (mRotateAnimator != null) {
                mRotateAnimator.removeAllListeners();
                mRotateAnimator.cancel();
                mRotateAnimator = null;
            }
        }

    }

    /**
     * set image view mark type
     *
     * @param markType : mark type
     */
    public void setImageViewMarkType(MarkType markType) {
        // A null mark type matches no branch and leaves both marks as they were, but the title
        // width is still recomputed.
        if (markType == MarkType.TOTAL) {
            mFreeImageView.setVisibility(VISIBLE);
            mChristmasImageView.setVisibility(VISIBLE);

        } else if (markType == MarkType.FREE) {
            mFreeImageView.setVisibility(VISIBLE);
            mChristmasImageView.setVisibility(GONE);

        } else if (markType == MarkType.CHRISTMAS) {
            mFreeImageView.setVisibility(GONE);
            mChristmasImageView.setVisibility(VISIBLE);

        } else if (markType == MarkType.NONE) {
            mFreeImageView.setVisibility(GONE);
            mChristmasImageView.setVisibility(GONE);

        }

        // Visible marks take room from the title, so the width limit is recomputed after every
        // visibility change.
        mTitleTextView.setMaxWidth(getTitleTextViewMaxWidth());
    }

    /**
     * set layout background enabled
     *
     * @param enabled : enabled layout background
     */
    public void setLayoutBackgroundEnabled(boolean enabled) {
        // check layout background enabled
        mLayoutBackgroundEnabled = enabled;

        // Visibility and alpha are set together, so the view is either fully shown or fully
        // hidden.
        if (mLayoutBackgroundEnabled) {
            mLayoutBackgroundView.setVisibility(VISIBLE);
            mLayoutBackgroundView.setAlpha(1);

        } else {
            mLayoutBackgroundView.setVisibility(GONE);
            mLayoutBackgroundView.setAlpha(0);

        }

        // The color is read from the getter on every call, so a subclass override applies whether
        // the background is enabled or not.
        mLayoutBackgroundView.setBackgroundColor(getLayoutBackgroundColor());
    }

    /**
     * check contains control view
     *
     * @param event : event
     * @return boolean
     */
    public boolean containsControlView(MotionEvent event) {
        // The event coordinates are truncated to int and tested against the control's rectangle in
        // window coordinates from PositionUtil.
        return PositionUtil.getRectInWindow(mControlImageView).contains((int) event.getX(), (int) event.getY());
    }

    /**
     * get title text view max width
     *
     * @return int
     */
    protected int getTitleTextViewMaxWidth() {
        // The width is the gap between the thumbnail's right edge and the control's left edge,
        // minus the text start margin, each visible mark's width plus margin, and half the
        // control's end margin. Example: control left 300 and thumb right 80 give 220. With a
        // start margin of 12, a visible free mark of 20 plus 4, a hidden christmas mark and a
        // control end margin of 16 (counted as 8), the padding is 32 and the result is 220 - 12 -
        // 32 = 176.
        Rect thumbImageViewRect = PositionUtil.getRectOnParent(mThumbImageView);
        Rect controlImageViewRect = PositionUtil.getRectOnParent(mControlImageView);
        int availableWidth = controlImageViewRect.left - thumbImageViewRect.right;

        int thumbImageViewMarginStart = GlobalResource.getDimensionInt("music_detail_music_top_text_view_margin_start");
        int controlImageViewMarginEnd = GlobalResource.getDimensionInt("music_detail_music_top_control_view_margin_end");
        int padding = 0;

        int premierImageWidth = GlobalResource.getDimensionInt("music_detail_music_top_free_view_width");
        int premierImageMargin = GlobalResource.getDimensionInt("music_detail_music_top_free_view_margin");
        int christmasImageWidth = GlobalResource.getDimensionInt("music_detail_music_top_christmas_view_width");
        int christmasImageMargin = GlobalResource.getDimensionInt("music_detail_music_top_christmas_view_margin");

        if (mFreeImageView != null && mFreeImageView.getVisibility() == VISIBLE) {
            padding += premierImageWidth + premierImageMargin;
        }

        if (mChristmasImageView != null && mChristmasImageView.getVisibility() == VISIBLE) {
            padding += christmasImageWidth + christmasImageMargin;
        }

        if (mControlImageView != null && mControlImageView.getVisibility() == VISIBLE) {
            padding += controlImageViewMarginEnd / 2;
        }

        return availableWidth - thumbImageViewMarginStart - padding;
    }

    /**
     * get title text typeface
     *
     * @return typeface
     */
    protected Typeface getTitleTextTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }

    /**
     * get tag text typeface
     *
     * @return typeface
     */
    protected Typeface getTagTextTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }

    /**
     * get title text color
     *
     * @return color
     */
    protected int getTitleTextColor() {
        return Color.WHITE;
    }

    /**
     * get tag text color
     *
     * @return color
     */
    protected int getTagTextColor() {
        return Color.WHITE;
    }

    /**
     * get title text size
     *
     * @return text size
     */
    protected int getTitleTextSize() {
        return 14;
    }

    /**
     * get tag text size
     *
     * @return text size
     */
    protected int getTagTextSize() {
        return 10;
    }

    /**
     * layout background color
     *
     * @return color
     */
    protected int getLayoutBackgroundColor() {
        return Color.parseColor("#1C1C23");
    }

    /**
     * get control image name
     *
     * @return image name
     */
    public String getControlImageName() {
        // The names are drawable resource names: PLAY shows a pause button and PAUSE shows a play
        // button. Any other state yields the empty name that refreshControlImage passes on.
        if (mState == State.PLAY) {
            return "music_pause_bt";

        } else if (mState == State.PAUSE) {
            return "music_play_bt";

        } else if (mState == State.CLOUD) {
            return "music_mymusic_cloud";

        }

        return "";
    }

    /**
     * get control view
     *
     * @return view
     */
    public View getControlView() {
        return mControlImageView;
    }

    /**
     * show hide background view
     *
     * @param shown     : shown background view
     * @param animate   : animate
     * @param duration  : duration
     * @param completed : completed
     */
    public void showHideBackgroundView(boolean shown, boolean animate, long duration, final Runnable completed) {
        // Only the animated path runs the completed callback; the immediate path sets visibility
        // and alpha and never calls it.
        if (shown) {
            if (animate) {
                alphaAnimateBackgroundView(shown, duration, completed);
            } else {
                mBackgroundView.setVisibility(VISIBLE);
                mBackgroundView.setAlpha(1);
            }
        } else {
            if (animate) {
                alphaAnimateBackgroundView(shown, duration, completed);
            } else {
                mBackgroundView.setVisibility(GONE);
                mBackgroundView.setAlpha(0);
            }
        }
    }

    /**
     * animate background view
     *
     * @param shown     : shown background view
     * @param duration  : duration
     * @param completed : completed
     */
    protected void alphaAnimateBackgroundView(final boolean shown, long duration, final Runnable completed) {
        // When hiding, the target alpha stays 0 and the fade starts from the view's current alpha.
        // When showing, the view is made visible at alpha 0 first, so the fade always starts from
        // fully transparent.
        float alpha = 0f;
        if (shown) {
            mBackgroundView.setVisibility(VISIBLE);
            mBackgroundView.setAlpha(0f);

            alpha = 1f;
        }

        Animator animator = GlobalAnimator.getObjectAnimator(mBackgroundView,
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});
        animator.setDuration(duration);

        // The single alpha animator is wrapped in a set, and the completion listener is attached
        // to the set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                // GONE is applied only after the fade ends, because hiding earlier would cut the
                // fade short.
                if (!shown) {
                    mBackgroundView.setVisibility(GONE);
                }

                // animation completed
                if (completed != null) {
                    completed.run();
                }
            }
        });

        animatorSet.start();
    }

    /**
     * refresh control image
     */
    public void refreshControlImage() {
        // The drawable is looked up by the name from getControlImageName, so the icon always
        // matches the current mState.
        mControlImageView.setImageDrawable(GlobalResource.getDrawable(getControlImageName()));
    }

    /**
     * reset thumbnail rotation
     */
    public void resetThumbnailRotation() {
        // After a reset, the next PLAY spins a full 3000 ms turn before it switches to the endless
        // spin.
        mThumbImageView.setRotation(0);
    }

    /**
     * perform clicked
     */
    public void performClicked() {
        // Only PLAY and PAUSE toggle; in any other state, such as CLOUD, the state stays as it is,
        // but the listener is still notified with this layout as the clicked view.
        if (mState == State.PLAY) {
            setState(State.PAUSE);

        } else if (mState == State.PAUSE) {
            setState(State.PLAY);

        }

        if (mEventListener != null) {
            mEventListener.onDetailTopLayoutClicked(this, this);
        }
    }

    /**
     * perform control click
     */
    public void performControlViewClicked() {
        // Same toggle as performClicked, but the listener gets the control image view as the
        // clicked view.
        if (mState == State.PLAY) {
            setState(State.PAUSE);

        } else if (mState == State.PAUSE) {
            setState(State.PLAY);

        }

        if (mEventListener != null) {
            mEventListener.onDetailTopLayoutControlViewClicked(this, mControlImageView);
        }
    }

    /** on event listener */
    public interface OnEventListener {
        /**
         * Called from performClicked after any state toggle, with the layout passed both as the
         * header and as the clicked view.
         */
        void onDetailTopLayoutClicked(MusicDetailTopLayout topLayout, View view);
        /**
         * Called from performControlViewClicked after any state toggle, with the control image
         * view as the clicked view.
         */
        void onDetailTopLayoutControlViewClicked(MusicDetailTopLayout topLayout, View view);
    }

    /**
     * get default detail layout height
     *
     * @return height
     */
    public static int getDefaultLayoutHeight() {
        // Static, so callers can size the header from the dimension resource before any instance
        // exists.
        return GlobalResource.getDimensionInt("music_detail_music_top_layout_height");
    }

}
