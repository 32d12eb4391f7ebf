/*
 * Top overlay with one compare icon. Pressing the icon tells the listener to show the original,
 * releasing it tells the listener to restore the filtered view, and the icon dims to half opacity
 * while pressed. showHideCompareIconView fades the icon or switches it directly, and destroy drops
 * the listener and icon references.
 */
package com.privodex.videolab.edit.commander.filter;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.privodex.GlobalAnimator;
import com.privodex.av.edit.ui.OverlayTopLayout;
import com.privodex.util.UIUtil;
import com.pelratec.GlobalStateList;

import java.util.List;

public class FilterOverlayTopLayout extends OverlayTopLayout {

    public interface OnFilterOverlayTopListener {
        void compareOriginalTouchDown();
        void compareOriginalTouchUp();
    }

    private ImageView mCompareIconView;

    public OnFilterOverlayTopListener overlayTopListener;

    public FilterOverlayTopLayout(Context context) {
        super(context);
    }

    public FilterOverlayTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterOverlayTopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() {
        this.overlayTopListener = null;
        this.mCompareIconView = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, index) -> {
            // Every ImageView child matches regardless of id, so with several the last one
            // enumerated becomes the compare icon.
            if (view instanceof ImageView) {
                mCompareIconView = (ImageView) view;
                mCompareIconView.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_switch"));
                mCompareIconView.setOnTouchListener(mTouchListener);
            }
        });
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only down and up are acted on; returning true for every event keeps the rest of the
            // gesture coming to this icon.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCompareIconView.setAlpha(0.5f);
                    if (overlayTopListener != null) {
                        overlayTopListener.compareOriginalTouchDown();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mCompareIconView.setAlpha(1.0f);
                    if (overlayTopListener != null) {
                        overlayTopListener.compareOriginalTouchUp();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * On show, the icon becomes visible before the fade so the fade can be seen. On hide, it
     * becomes GONE only in the completion callback, after the fade. The direct paths also set
     * alpha, so after a direct hide an animated show fades in from 0.
     */
    public void showHideCompareIconView(boolean shown, boolean animation) {
        if (shown) {
            if (animation) {
                mCompareIconView.setVisibility(VISIBLE);
                GlobalAnimator.animateView(mCompareIconView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                });
            } else {
                mCompareIconView.setVisibility(VISIBLE);
                mCompareIconView.setAlpha(1.0f);
            }
        } else {
            if (animation) {
                GlobalAnimator.animateView(mCompareIconView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, () -> {
                    mCompareIconView.setVisibility(GONE);
                });
            } else {
                mCompareIconView.setVisibility(GONE);
                mCompareIconView.setAlpha(0.0f);
            }
        }
    }

}
