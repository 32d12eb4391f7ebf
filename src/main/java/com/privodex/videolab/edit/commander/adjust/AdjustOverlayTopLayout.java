/*
 * Shows an overlay bar with a compare icon. While the icon is pressed it dims to half opacity and
 * the listener gets a touch-down call; on release it goes back to full opacity and the listener
 * gets a touch-up call. After inflation, onFinishInflate finds the ImageView child, sets its image
 * and attaches the touch handler. showHideCompareIconView later shows or hides that same view,
 * either at once or with a 0.3 fade. destroy clears both references, so it belongs at the end of
 * the view's life, because the touch handler and showHideCompareIconView dereference
 * mCompareIconView.
 */
package com.privodex.videolab.edit.commander.adjust;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.av.edit.ui.OverlayTopLayout;
import com.privodex.util.UIUtil;
import com.pelratec.GlobalStateList;

import java.util.List;

public class AdjustOverlayTopLayout extends OverlayTopLayout {

    /**
     * Notified once when the compare icon is pressed and once when it is released.
     */
    public interface OnEventListener {
        void compareOriginalTouchDown();
        void compareOriginalTouchUp();
    }

    /**
     * Public and may stay null; the touch handler checks it before each call.
     */
    public AdjustOverlayTopLayout.OnEventListener mEventListener;

    public AdjustOverlayTopLayout(Context context) {
        super(context);
    }

    public AdjustOverlayTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustOverlayTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void destroy() {
        this.mEventListener = null;
        mCompareIconView = null;
    }


    //region Init & Finish Inflate.
    //////////////////////

    private ImageView mCompareIconView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Enumerate child view.
        UIUtil.enumerateChild(this, (view, i) -> {
            // Every ImageView child that the enumeration reports is made the compare icon, gets
            // its image by key and gets the touch handler.
            if (view instanceof ImageView) {
                mCompareIconView = (ImageView) view;
                mCompareIconView.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_switch"));
                // mTouchListener is set by its field initializer during construction, so it is
                // already non-null when inflation finishes.
                mCompareIconView.setOnTouchListener(mTouchListener);
            }
        });

    }

    //////////////////////
    //endregion


    //region Compare Action.
    //////////////////////

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN and ACTION_UP change anything; moves and other actions pass through
            // the switch untouched.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCompareIconView.setAlpha(0.5f);
                    if (mEventListener != null) {
                        mEventListener.compareOriginalTouchDown();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mCompareIconView.setAlpha(1f);
                    if (mEventListener != null) {
                        mEventListener.compareOriginalTouchUp();
                    }
                    break;
            }
            // Returning true consumes the gesture, which keeps the later events of the same touch,
            // including ACTION_UP, coming to this view.
            return true;
        }
    };


    /**
     * show picks the target state and animate picks a fade or an immediate change. When showing
     * with a fade, the view is made VISIBLE before the alpha animation so the fade can be seen.
     * The non-animated branches set alpha directly, so a later animated show or hide starts from a
     * known opacity.
     */
    public void showHideCompareIconView(boolean show, boolean animate) {
        if (show) {

            if (animate) {

                // Set visibility.
                mCompareIconView.setVisibility(View.VISIBLE);

                // Animate.
                GlobalAnimator.animateView(mCompareIconView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View target, List<PropertyValuesHolder> propertyValuesHolderList) {
                        // The only holder added for the show fade targets alpha 1.0.
                        propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                });

            } else {

                // Set visibility.
                mCompareIconView.setVisibility(View.VISIBLE);
                // Initialize alpha.
                mCompareIconView.setAlpha(1.0f);
            }

        } else {

            // When hiding with a fade, GONE is set only in the second callback passed to
            // animateView, not before the fade, so the view stays visible while its alpha moves
            // toward 0.
            if (animate) {
                // Animate.
                GlobalAnimator.animateView(mCompareIconView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View target, List<PropertyValuesHolder> propertyValuesHolderList) {
                        propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, () -> {
                    // Set visibility.
                    mCompareIconView.setVisibility(View.GONE);
                });

            } else {

                // Set visibility.
                mCompareIconView.setVisibility(View.GONE);
                // Initialize alpha.
                mCompareIconView.setAlpha(0.0f);

            }

        }
    }

    //////////////////////
    //endregion


}
