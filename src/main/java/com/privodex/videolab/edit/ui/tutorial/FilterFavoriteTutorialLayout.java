/*
 * Shows the filter-favorite tutorial. After inflation it starts the pulsing
 * FilterFavoriteTutorialRoundView and fills the text bubble with the "tutorial_filter_favorite"
 * string, choosing the single- or multi-line view by newline. showHideLayout fades the whole
 * layout in or out, and an animated hide finishes by setting it GONE and detaching it from its
 * parent. destroy stops the round view and the stored fade animator and drops the references.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.animation.Animator;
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

public class FilterFavoriteTutorialLayout extends RefConstraintLayout {

    /* Default */

    private FilterFavoriteTutorialRoundView mRoundView;
    /**
     * Bubble container, set during onFinishInflate and cleared by destroy; makeTutorial reads it,
     * so it must be assigned first.
     */
    private ConstraintLayout mFilterFavoriteTutorialDesign;

    /**
     * Latest fade started by showHideLayout, kept so destroy can end it; a new fade overwrites the
     * field.
     */
    private Animator mAnimator;

    /* End Of Default */


    /* LifeCycle */

    public FilterFavoriteTutorialLayout(Context context) {
        super(context);
    }

    public FilterFavoriteTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterFavoriteTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    public void destroy() {
        if(mRoundView != null) {
            mRoundView.destroy();
            mRoundView = null;
        }
        if(mAnimator != null) {
            // end() jumps the fade to its final alpha instead of leaving it partway.
            mAnimator.end();
            mAnimator = null;
        }
        mFilterFavoriteTutorialDesign = null;
    }

    /* End Of Life Cycle */


    /* Ui */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (v, id) -> {
            // Matches on v.getId(). The text view id comes from the videolab R, while the other
            // ids come from com.privodex.R.
            if (v.getId() == R.id.av_filter_favorite_tutorial_round_view) {
                mRoundView = ((FilterFavoriteTutorialRoundView) v);
                // readyAnimation runs first and sets the view's scale, then startAnimation starts
                // the looping fade and scale.
                mRoundView.readyAnimation();
                mRoundView.startAnimation();
            }

            if (v.getId() == com.privodex.videolab.R.id.av_filter_favorite_tutorial_text_view) {
                mFilterFavoriteTutorialDesign = (ConstraintLayout) v;

                String tutorialText = GlobalResource.getString("tutorial_filter_favorite");

                makeTutorial(tutorialText);
            }
        });

    }

    private void makeTutorial(String text) {
        SingleLineTextView singleLineTutorialTextView = mFilterFavoriteTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView multiLineTutorialTextView = mFilterFavoriteTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        singleLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // A newline selects the multi-line view, and the other view is set GONE so only one line
        // style shows.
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
        float showHideAlpha=0f;
        int showHideVisible = VISIBLE;

        // Show maps to alpha 1 and VISIBLE; hide maps to alpha 0 and GONE.
        if( show ) {
            showHideAlpha = 1f;
            showHideVisible = VISIBLE;
        } else {
            showHideAlpha = 0f;
            showHideVisible = GONE;
        }

        // Returns early only when both alpha and visibility already match. For example, a view
        // already at alpha 0 and GONE is skipped, but a view at alpha 1 and GONE still runs
        // through.
        if( getAlpha() == showHideAlpha && getVisibility() == showHideVisible )
            return;

        if( animate ) {
            if( show ) {
                // The view is made visible before fading in so the alpha change can be seen; on
                // hide, visibility stays as it is until the fade ends.
                setVisibility(showHideVisible);
            }

            final float fixedShowHideAlpha = showHideAlpha;
            final int fixedShowHideVisible = showHideVisible;
            mAnimator = GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(fixedShowHideAlpha));
                }
            }, () -> {
                if( !show ) {
                    setVisibility(fixedShowHideVisible);
                    if( getParent() != null )
                        ((ViewGroup) getParent()).removeView(this);
                }
            });
        } else {
            // Without animation, alpha and visibility change at once and the layout stays attached
            // even when hidden.
            setAlpha(showHideAlpha);
            setVisibility(showHideVisible);
        }
    }
}
