/*
 * Shows the order tutorial bubble filled with the "tutorial_order" string, picking the single- or
 * multi-line text view by whether the string contains a newline. showHideLayout fades the layout
 * in or out over getAnimateDuration(). An animated hide ends with the layout GONE and removed from
 * its parent. Unlike the filter-favorite layout, it keeps no reference to the fade animator.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.List;

public class OrderTutorialLayout extends RefConstraintLayout {

    /* Default */

    private ConstraintLayout mTutorialDesign;

    /* End Of Default */


    /* LifeCycle */

    public OrderTutorialLayout(Context context) {
        super(context);
    }

    public OrderTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* End Of Life Cycle */


    /* Ui */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (v, id) -> {
            // Only the child whose id is av_order_tutorial_text_view triggers setup; without it no
            // text is shown.
            if (id == R.id.av_order_tutorial_text_view) {
                mTutorialDesign = (ConstraintLayout) v;

                String tutorialText = GlobalResource.getString("tutorial_order");

                makeTimelineTutorial(tutorialText);
            }
        });

    }

    private void makeTimelineTutorial(String text) {
        SingleLineTextView singleLineTutorialTextView = mTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView multiLineTutorialTextView = mTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        singleLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // "Tap\nand hold" would go to the multi-line view and a string without a newline to the
        // single-line one; the other view is set GONE.
        if (text.contains("\n")) {
            multiLineTutorialTextView.setText(text);
            singleLineTutorialTextView.setVisibility(GONE);
            multiLineTutorialTextView.setVisibility(VISIBLE);
        } else {
            singleLineTutorialTextView.setText(text);
            singleLineTutorialTextView.setVisibility(VISIBLE);
            multiLineTutorialTextView.setVisibility(GONE);
        }

    }

    /* End Of Ui */


    public void showHideLayout(boolean show, boolean animate) {
        float showHideAlpha = 0f;
        int showHideVisible = VISIBLE;

        if (show) {
            showHideAlpha = 1f;
            showHideVisible = VISIBLE;
        } else {
            showHideAlpha = 0f;
            showHideVisible = GONE;
        }

        // Skips the work only when both alpha and visibility already match the target.
        if (getAlpha() == showHideAlpha && getVisibility() == showHideVisible)
            return;

        if (animate) {
            // The layout is made visible before fading in; on hide, visibility changes only in the
            // end callback.
            if (show) setVisibility(showHideVisible);

            final float fixedShowHideAlpha = showHideAlpha;
            final int fixedShowHideVisible = showHideVisible;
            // The started animator is not kept, so nothing in this class can end a running fade.
            GlobalAnimator.animateView(this, getAnimateDuration(), new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(fixedShowHideAlpha));
                }
            }, () -> {
                // Only a hide acts at the end: it sets GONE and detaches the layout, so a hidden
                // layout must be re-added before showing it again.
                if (!show) {
                    setVisibility(fixedShowHideVisible);
                    if (getParent() != null)
                        ((ViewGroup) getParent()).removeView(this);
                }
            });
        } else {
            // The state changes immediately and the layout stays attached.
            setAlpha(showHideAlpha);
            setVisibility(showHideVisible);
        }
    }

    /**
     * Public and non-final, so a subclass can change the fade length; the value is passed to
     * GlobalAnimator.animateView unchanged.
     */
    public float getAnimateDuration() {
        return 0.3f;
    }

}
