/*
 * Serves as a header bar whose direct children are bound by id when inflation finishes: a title
 * text, a back button, an apply button and an UndoRedoLayout. Back and apply clicks are forwarded
 * to one listener with the clicked view. The undo-redo block starts with both buttons disabled.
 * animateButtonShown fades the back, apply and undo-redo views together or sets their alpha at
 * once. destroy drops every reference, after which the controller methods that need the views
 * cannot be used.
 */
package com.privodex.av.edit.ui.commander;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class TitleLayout extends RefConstraintLayout {

    private static final String TAG = "TitleLayout";

    /**********************************************************************************************/
    // Member variable.
    /**********************************************************************************************/

    protected View mBackButton;
    /**
     * Cast from the child with the apply id, so that child must be an ImageView.
     */
    protected ImageView mApplyButton;
    protected TextView mTitleView;
    protected UndoRedoLayout mUndoRedoLayout;
    protected TitleLayout.OnEventListener mEventListener;

    /**********************************************************************************************/
    // Init.
    /**********************************************************************************************/

    public TitleLayout(Context context) {
        super(context, null);
    }

    public TitleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Drops references only; the views stay in the hierarchy. animateButtonShown and
     * setApplyButtonDrawable need these references afterwards.
     */
    public void destroy() {
        mBackButton = null;
        mApplyButton = null;
        mTitleView = null;
        mUndoRedoLayout = null;
        mEventListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only direct children are searched. The title, back and apply slots keep their first
        // match. The undo-redo slot has no such check, so the last child with its id wins.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (view.getId() == R.id.av_title_text_view && view instanceof TextView && mTitleView == null) {
                mTitleView = (TextView) view;
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            } else if (view.getId() == R.id.av_back_button && mBackButton == null) {
                mBackButton = view;
                mBackButton.setOnClickListener(mClickListener);
            } else if (view.getId() == R.id.av_apply_button && mApplyButton == null) {
                mApplyButton = (ImageView) view;
                mApplyButton.setOnClickListener(mClickListener);
            } else if (view.getId() == R.id.av_undoredo_layout) {
                mUndoRedoLayout = (UndoRedoLayout) view;
                // Both buttons start disabled and show at half alpha until the owner enables them.
                mUndoRedoLayout.setRedoButtonEnabled(false);
                mUndoRedoLayout.setUndoButtonEnabled(false);
            }
        }
    }


    /**********************************************************************************************/
    // Hook.
    /**********************************************************************************************/

    protected View.OnClickListener mClickListener = (view) -> {
        // Assigned during construction, before onFinishInflate attaches it. Only back and apply
        // clicks arrive here; undo and redo clicks go to UndoRedoLayout's own listener.
        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, view);
        }
    };

    /**********************************************************************************************/
    // Controller.
    /**********************************************************************************************/

    /**
     * 버튼의 Alpha 값 변경
     */
    public void animateButtonShown(boolean visible, boolean isAnim) {
        // Only alpha changes, to 1 to show or 0 to hide; visibility and enabled state stay as they
        // are. All three views must be bound, so call this after inflation and before destroy.
        float viewAlpha = visible ? 1.0f : 0.0f;

        if (isAnim) {
            ArrayList<Animator> animatorSet = new ArrayList<Animator>();
            ObjectAnimator leftButtonAnim = GlobalAnimator.getObjectAnimator(mBackButton, GlobalAnimator.Property.ALPHA, viewAlpha);
            ObjectAnimator rightButtonAnim = GlobalAnimator.getObjectAnimator(mApplyButton, GlobalAnimator.Property.ALPHA, viewAlpha);
            ObjectAnimator undoRedoButtonAnim = GlobalAnimator.getObjectAnimator(mUndoRedoLayout, GlobalAnimator.Property.ALPHA, viewAlpha);

            animatorSet.add(leftButtonAnim);
            animatorSet.add(rightButtonAnim);
            animatorSet.add(undoRedoButtonAnim);

            // The three fades run in parallel over 280 ms.
            AnimatorSet set = new AnimatorSet();
            set.setDuration(280);
            set.playTogether(animatorSet);
            set.start();
        } else {
            // Without animation, the target alpha is applied immediately.
            mBackButton.setAlpha(viewAlpha);
            mApplyButton.setAlpha(viewAlpha);
            mUndoRedoLayout.setAlpha(viewAlpha);
        }
    }

    public void setText(String str) {
        if (mTitleView != null) {
            mTitleView.setText(str);
        }
    }

    /**
     * Affects the whole undo-redo block, unlike UndoRedoLayout.showUndoRedo, which only hides its
     * two buttons and keeps their space.
     */
    public void setUndoRedoVisibility(int visibility) {
        if (mUndoRedoLayout != null) {
            mUndoRedoLayout.setVisibility(visibility);
        }
    }

    public UndoRedoLayout getUndoRedoLayout() {
        return mUndoRedoLayout;
    }

    public void setOnEventListener(TitleLayout.OnEventListener onEventListener) {
        mEventListener = onEventListener;
    }

    public TextView getTextView() {
        return mTitleView;
    }

    public void setApplyButtonDrawable(Drawable drawable) {
        // Requires the apply button to have been found during inflation.
        mApplyButton.setImageDrawable(drawable);
    }

    public interface OnEventListener {
        void onTitleLayout(TitleLayout titleLayout, View view);
    }
}
