/*
 * A quick-pick cell for one transition preset shows the preset's name, front thumbnail and
 * download badge, plays the preset's frame animation on request, and draws idle, selected and play
 * states on its thumbnail button. onFinishInflate finds the child views and gives the cell a
 * number, setItem fills the views from a preset, and startAnimation loads the animation on the
 * supplied executor and applies it on the main thread. mDrawableItemLoadingIndex works as a
 * generation counter: stopAnimation and removal increment it, so a load that finishes afterwards
 * is discarded. setExecutorService must be called before startAnimation.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.privodex.GlobalContext;
import com.privodex.GlobalFont;
import com.privodex.app.AppThread;
import com.privodex.preset.transition.TransitionPresetGroup;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class TransitionQuickItemLayout extends QuickItemLayout<TransitionPresetGroup, TransitionPresetItem> {

    static final String TAG = "TransitionQuickItemLayout";

    /**
     * Counter shared by all cells; each onFinishInflate takes its current value and increments it,
     * so cells are numbered 0, 1, 2 in inflation order.
     */
    private static int staticUniqueId = 0;

    protected int mUniqueId;

    protected SingleLineTextView mTextView;

    protected TransitionThumbnailButton mThumbButton;

    protected ImageView mProgressBar;

    protected ExecutorService mExecutorService;

    /**
     * Generation number that startAnimation captures, then compares on the worker thread and again
     * on the main thread; any increment in between cancels that load.
     */
    protected int mDrawableItemLoadingIndex;
    protected Drawable mDrawable;
    protected AnimationDrawable mAnimationDrawable;
    /**
     * Name of the preset whose animation is on the thumbnail; a match lets startAnimation return
     * without loading again.
     */
    protected String mAnimationDrawableKey;

    protected boolean mAnimationDrawableStarting;

    private Animation mAnimation;

    protected boolean mSelected;

    private boolean mIsChanging;

    private boolean mPlayTransition;

    protected ImageView mDownLoadView;

    /**
     * IDLE shows neither overlay, SELECT shows the selected view, and SELECTED also shows the play
     * icon, except for the preset named "NONE".
     */
    public enum SelectType {
        IDLE,
        SELECT,
        SELECTED;
    }

    private SelectType mSelectType;

    protected String mCategoryName;

    protected String mItemName;


    public TransitionQuickItemLayout(Context context) {
        super(context, null);
    }

    public TransitionQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean getIsChanging() {
        return mIsChanging;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Post-increment, so this cell keeps the old counter value and the next cell gets one
        // more.
        mUniqueId = staticUniqueId++;

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                if (view instanceof SingleLineTextView) {
                    mTextView = (SingleLineTextView) view;

                    mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if (view instanceof ImageView) {
                    if(id == R.id.av_transition_download_image) {
                        mDownLoadView = (ImageView) view;
                    }

                    if (id == com.privodex.R.id.ui_progress_layout) {
                        mProgressBar = (ImageView) view;
                    }
                } else if (view instanceof TransitionThumbnailButton){
                    if(id == R.id.av_transition_thumbnail_button) {
                        mThumbButton = (TransitionThumbnailButton) view;
                    }
                }
            }
        });
    }

    protected void resetDrawable() {
        if (mDrawable != null) {
            mDrawable = null;
        }
    }

    @Override
    public void onQuickItemLayoutRemoved() {
        super.onQuickItemLayoutRemoved();

        // Bumping the generation makes any animation still loading for this cell be ignored when
        // it arrives.
        mDrawableItemLoadingIndex++;
    }

    public void setExecutorService(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public void setItem(TransitionPresetItem item) {
        // Identity comparison: an equal but different object still counts as a change.
        mIsChanging = (mItem != item);

        super.setItem(item);

        // Binding the same item again returns here once a name is set, so the thumbnail, including
        // a running animation, is left as it is.
        if (!mIsChanging && mItemName != null) {
            return;
        }

        String categoryName =item.getGroupName();
        String itemName = item.getName();

        resetDrawable();
        // Clearing the key makes the next startAnimation load the new preset's animation instead
        // of returning early.
        mAnimationDrawableKey = null;

        setCategoryName(categoryName);
        setItemName(itemName);

        mTextView.setText(getCapitalized(getItemName()));

        mProgressBar.setVisibility(INVISIBLE);

        mDrawable = item.getFrontDrawable();

        mThumbButton.setImageDrawable(mDrawable);

        // The download badge appears only for complex presets that are not yet prepared.
        if (item.isComplex() && !item.isPrepared()) {
            mDownLoadView.setVisibility(View.VISIBLE);
        } else {
            mDownLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * If the current item's animation is already on the thumbnail, only mAnimationDrawableStarting
     * is set. Otherwise the item is fetched off the main thread and only applied if the generation
     * still matches. For example, generation 4 is captured, then stopAnimation makes it 5, so the
     * main-thread check 4 == 5 fails and the thumbnail is untouched. A null drawable from the item
     * leaves everything as it was.
     */
    public void startAnimation() {
        final int itemLoadingIndex = mDrawableItemLoadingIndex;
        final String itemName = mItem.getName();

        if (mAnimationDrawableKey != null
                && mAnimationDrawableKey.equalsIgnoreCase(itemName)) {
            if (!mAnimationDrawableStarting) {
                mAnimationDrawableStarting = true;
            }
            return;
        }

        mExecutorService.submit(() -> {
            final AnimationDrawable animationDrawable = mItem.getAnimationDrawable();

            if (animationDrawable != null) {
                if (itemLoadingIndex == mDrawableItemLoadingIndex) {
                    AppThread.runAsyncOnMain(() -> {
                        if (itemLoadingIndex == mDrawableItemLoadingIndex) {
                            mThumbButton.setImageDrawable(animationDrawable);

                            mAnimationDrawable = animationDrawable;
                            mAnimationDrawableKey = itemName;

                            animationDrawable.start();

                            mAnimationDrawableStarting = true;
                        }
                    });
                }
            }
        });
    }

    /**
     * The generation is incremented even when no animation exists yet, which cancels a load still
     * in flight.
     */
    public void stopAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawableStarting = false;
        }

        mDrawableItemLoadingIndex++;
    }


    public void refreshSelectedViews() {

        // mSelectType must have been set first, since switching on a null enum throws
        // NullPointerException; setTransitionSelected always sets it before calling here.
        switch (mSelectType) {
            case IDLE: {
                mThumbButton.showHideSelectedView(false);
                mThumbButton.showHidePlayImageView(false);
                break;
            }
            case SELECT:
                mThumbButton.showHideSelectedView(true);
                mThumbButton.showHidePlayImageView(false);
                break;
            case SELECTED: {
                mThumbButton.showHideSelectedView(true);
                mThumbButton.showHidePlayImageView(true);
                // Case-sensitive match on the exact name "NONE".
                if (mItem.getName().equals("NONE")) {
                    mThumbButton.showHidePlayImageView(false);
                }
                break;
            }
        }
    }

    /**
     * Starts the rotating spinner with a linear interpolator and hides the play icon while the
     * spinner is visible.
     */
    public void runProgress() {
        mAnimation = AnimationUtils.loadAnimation(GlobalContext.context(), com.privodex.R.anim.av_letter_text_edit_content_font_downloading_image_rotate);
        mAnimation.setInterpolator(new LinearInterpolator(GlobalContext.context(), null));

        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.startAnimation(mAnimation);
        mThumbButton.showHidePlayImageView(false);
    }

    /**
     * A repeat count of 0 lets the animation end; the spinner is then cleared and hidden, and the
     * play icon is shown whatever the select state is.
     */
    public void stopProgress() {
        if(mAnimation != null) {
            mAnimation.setRepeatCount(0);
        }
        mProgressBar.setAnimation(null);
        mProgressBar.setVisibility(GONE);
        mThumbButton.showHidePlayImageView(true);
    }


    public boolean playImageViewIsShown() {
        return mThumbButton.playImageViewIsShown();
    }

    public void showHidePlayImageView(boolean show) {
        mThumbButton.showHidePlayImageView(show);
    }

    public void showHideSelectedView(boolean show) {
        mThumbButton.showHideSelectedView(show);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    public void setSelectState(SelectType status) {
        this.mSelectType = status;
    }

    protected void setItemName(String name) {
        mItemName = name;
    }

    protected String getItemName() {
        return mItemName;
    }

    /**
     * Stored upper-cased using the default locale; a null name throws.
     */
    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName.toUpperCase();
    }

    /**
     * Select steps: from IDLE or SELECTED, selecting gives SELECT; from SELECT, selecting gives
     * SELECTED, except for an item named "NONE", which stays SELECT. Deselecting always gives
     * IDLE, and the views are then redrawn from the new state.
     */
    public void setTransitionSelected(boolean selected) {
        mSelected = selected;

        if (selected) {
            if (mSelectType == SelectType.SELECT) {
                if (!mItem.getName().equals("NONE")) {
                    setSelectState(SelectType.SELECTED);
                }
            } else {
                setSelectState(SelectType.SELECT);
            }
        } else {
            setSelectState(SelectType.IDLE);
        }

        refreshSelectedViews();
    }

    public void setPlayTransition(boolean playTransition) {
        this.mPlayTransition = playTransition;
    }


    public String getCategoryName() {
        return mCategoryName;
    }

    public ImageView getProgressBar() {
        return mProgressBar;
    }

    public SelectType getSelectState() {
        return mSelectType;
    }

    public ImageView getDownLoadView() {
        return mDownLoadView;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    public boolean isPlayingTransition() {
        return mPlayTransition;
    }

    /**
     * Splits on hyphens, lower-cases each part in the English locale, passes it to
     * StringUtil.toCapitalize and rejoins the parts with hyphens. String.split drops trailing
     * empty parts, so "FADE-" yields the single part "fade" and loses its hyphen.
     */
    protected String getCapitalized(String text) {
        String[] array = text.split("-");
        String result = "";

        for (int i = 0; i < array.length; i++) {
            String string = array[i];

            string = string.toLowerCase(Locale.ENGLISH);
            array[i] = string;

            result += StringUtil.toCapitalize(array[i]);

            if (i < (array.length - 1)) {
                result += "-";
            }
        }

        return result;
    }
}
