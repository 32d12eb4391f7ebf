/*
 * Shows one animation preset as a thumbnail cell with a label. It displays the item's static front
 * drawable and, on request, its frame animation. setItem rebinds the label and the static image
 * only on the first bind or when a different item arrives, and stops any running animation first.
 * startAnimation restarts a cached AnimationDrawable when the item name matches; otherwise it
 * loads one on the shared executor and applies it on the main thread. mDrawableItemLoadingIndex
 * works as a generation counter: stopAnimation, onQuickItemLayoutRemoved and each start increment
 * it, so loads that finish later are discarded.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.preset.animation.AnimationPresetGroup;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class AnimationQuickItemLayout extends QuickItemLayout<AnimationPresetGroup, AnimationPresetItem> {

    static final String TAG = AnimationQuickItemLayout.class.getSimpleName();

    protected SingleLineTextView mTextView;
    protected String mItemName;
    protected String mCategoryName;

    protected boolean mSelected;


    protected AnimationThumbnailButton mThumbButton;
    protected Drawable mDrawable;

    /**
     * Each load captures this value, and its result is applied only if nothing has incremented the
     * counter in the meantime.
     */
    protected int mDrawableItemLoadingIndex;

    protected AnimationDrawable mAnimationDrawable;
    protected boolean mAnimationDrawableStarting;
    /**
     * Name of the item the cached mAnimationDrawable belongs to. It is compared without case so
     * the drawable can be restarted instead of loaded again.
     */
    protected String mAnimationDrawableKey;

    protected ExecutorService mExecutorService;


    private boolean mIsChanging;
    protected boolean getIsChanging() {
        return mIsChanging;
    }

    public AnimationQuickItemLayout(Context context) {
        super(context);
    }
    public AnimationQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AnimationQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The text view is bound by type alone, while the thumbnail button needs both type and id.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View child, int viewId) {

                if (child instanceof SingleLineTextView) {
                    mTextView = (SingleLineTextView) child;
                    mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                }
                else if (child instanceof RefConstraintLayout && viewId == R.id.av_animation_thumbnail_layout) {
                    return;
                }
                else if (child instanceof AnimationThumbnailButton && viewId == R.id.av_animation_thumbnail_button) {
                    mThumbButton = (AnimationThumbnailButton)child;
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
        // A recycled layout increments the counter so that a load still running for its old item
        // is not applied.
        mDrawableItemLoadingIndex++;
    }

    public void setExecutorService(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public void setItem(AnimationPresetItem item) {
        // The previous item is compared by reference. A null mItemName, meaning no bind has
        // happened yet, also forces the full rebind below.
        mIsChanging = (mItem != item);

        super.setItem(item);

        if (!mIsChanging && mItemName != null) {
            return;
        }

        // Stopping also increments the counter, which drops any load still pending for the
        // previous item.
        stopAnimation();

        final String groupName = item.getGroupName();
        final String itemName = item.getName();

        resetDrawable();

        setCategoryName(groupName);
        setItemName(itemName);

        mTextView.setText(getCapitalized(getItemName()));
        // The static drawable replaces whatever the button showed, including an animation. The
        // cached mAnimationDrawable and its key are kept for reuse.
        mDrawable = item.getFrontDrawable();
        mThumbButton.setImageDrawable(mDrawable);
    }

    public void startAnimation() {

        final int drawableItemLoadingIndex = mDrawableItemLoadingIndex;
        final String itemName = mItem.getName();
        final AnimationPresetItem presetItem = mItem;

        // On a cache hit the animation restarts only if it is not already running. The counter
        // increment stops any load still outstanding from later replacing it.
        if (mAnimationDrawableKey != null && mAnimationDrawableKey.equalsIgnoreCase(itemName)) {
            if (!mAnimationDrawableStarting) {
                mAnimationDrawableStarting = true;
                mDrawableItemLoadingIndex++;

                mThumbButton.setImageDrawable(mAnimationDrawable);
                mAnimationDrawable.start();

                Drawable.ConstantState containerConstantState = mAnimationDrawable.getConstantState();
                Drawable currentDrawable = mAnimationDrawable.getCurrent();
                Log.a("container.getState().length count:" + mAnimationDrawable.getState().length);
            }
            return;
        }

        // On a cache miss the drawable is built on the executor, so setExecutorService must have
        // been called first. A null result, or a counter change since this call, abandons the
        // load.
        mExecutorService.submit(() -> {

            final AnimationDrawable animationDrawable = presetItem.getAnimationDrawable();

            if (animationDrawable == null || drawableItemLoadingIndex != mDrawableItemLoadingIndex) {
                return;
            }

            AppThread.runAsyncOnMain(() -> {

                // The counter is checked again on the main thread, because stopAnimation or a
                // rebind may have run while the task was waiting.
                if (drawableItemLoadingIndex == mDrawableItemLoadingIndex) {
                    mThumbButton.setImageDrawable(animationDrawable);
                    mAnimationDrawable = animationDrawable;
                    mAnimationDrawableKey = itemName;

                    animationDrawable.start();

                    mAnimationDrawableStarting = true;
                    mDrawableItemLoadingIndex++;
                }
            });
        });
    }

    public void stopAnimation() {

        // This stops only a drawable that was already applied; the counter increment cancels one
        // that is still loading.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawableStarting = false;
        }
        mDrawableItemLoadingIndex++;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setAlpha(0.5f);
        }
        else {
            setAlpha(1.0f);
        }
    }

    public boolean playImageViewIsShown() {
        return mThumbButton.playImageViewIsShown();
    }

    protected void setItemName(String name) {
        mItemName = name;
    }
    protected String getItemName() {
        return mItemName;
    }

    public void setCategoryName(String categoryName) {
        // Upper-cased with the default locale. The scroll view compares its selected category
        // against this value without regard to case.
        mCategoryName = categoryName.toUpperCase();
    }

    public void showHidePlayImageView(boolean isLong) {

        // Passing true shows the play icon for every item except "NONE" in any case, where it is
        // hidden again straight away.
        if (isLong) {
            mThumbButton.showHidePlayImageView(true);

            if (mItem.getName().equalsIgnoreCase("NONE")) {
                mThumbButton.showHidePlayImageView(false);
            }
        }
        else {
            mThumbButton.showHidePlayImageView(false);
        }
    }

    public void setAnimationSelected(boolean animationSelected) {

        mSelected = animationSelected;

        showHidePlayImageView(animationSelected);
        if (mSelected) {
            mThumbButton.showHideSelectedView(true);
        }
        else {
            mThumbButton.showHideSelectedView(false);
        }
    }

    public String getCategoryName() {
        return mCategoryName;
    }


    @Override
    public boolean isSelected() {
        // Reports the flag set by setAnimationSelected, not the View's own selected state.
        return mSelected;
    }

    protected String getCapitalized(String itemName) {

        // Each hyphen-separated part is lowercased with the English locale and passed through
        // StringUtil.toCapitalize, and the hyphens are put back between the parts. Java's split
        // drops trailing empty parts, so a trailing hyphen is not reproduced.
        String[] temp = itemName.split("-");
        String tempName = "";
        for (int j=0; j<temp.length; j++) {

            temp[j] = temp[j].toLowerCase(Locale.ENGLISH);
            tempName += StringUtil.toCapitalize(temp[j]);

            if (j < temp.length-1) {
                tempName += "-";
            }
        }
        return tempName;
    }
}
