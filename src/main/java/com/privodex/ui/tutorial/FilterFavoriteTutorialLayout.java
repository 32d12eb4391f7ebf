/*
 * Shows a one-off tutorial overlay. After inflation it finds its children by id, starts the
 * pulsing round pointer, fills the text bubble from the "tutorial_filter_favorite" string, and
 * keeps the two guidelines so callers can place the pointer. showHideLayout fades the whole layout
 * in or out, and an animated hide also detaches the layout from its parent at the end. destroy
 * starts an animated hide, then ends the layout's animator and the pointer's animators and clears
 * the references.
 */
package com.privodex.ui.tutorial;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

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

    // Guidelines.
    private Guideline mVerticalGuideline;
    private Guideline mHorizontalGuideline;

    private ConstraintLayout mFilterFavoriteTutorialDesign;

    private FilterFavoriteTutorialRoundView mRoundView;
    private Animator mAnimator;

    public FilterFavoriteTutorialLayout(Context context) {
        super(context);
    }

    public FilterFavoriteTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterFavoriteTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() {

        // If the layout is already at alpha 0 and GONE, this returns early, and mAnimator keeps
        // whatever animator was last stored, possibly null.
        showHideLayout(false, true);

        if (mRoundView != null) {
            mRoundView.destroy();
            mRoundView = null;
        }

        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }

        if (mFilterFavoriteTutorialDesign != null) {
            mFilterFavoriteTutorialDesign = null;
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Each child is matched by id, and any child not found leaves its field null, which the
        // guideline setters guard against.
        UIUtil.enumerateChild(this, (childView, index) -> {

            // Round View 초기화 및 애니메이션 시작.
            if (childView.getId() == R.id.av_filter_favorite_tutorial_round_view) {
                mRoundView = (FilterFavoriteTutorialRoundView) childView;
                // readyAnimation sets the pointer to a 1.2 scale before the repeating pulse
                // begins.
                mRoundView.readyAnimation();
                mRoundView.startAnimation();
            }

            if (childView.getId() == R.id.av_filter_favorite_tutorial_text_view) {
                mFilterFavoriteTutorialDesign = (ConstraintLayout) childView;
                // The tutorial string is read once here at inflation, so a later change to the
                // resource does not reach this view.
                makeTutorial(GlobalResource.getString("tutorial_filter_favorite"));
            }

            if (childView.getId() == R.id.av_filter_favorite_tutorial_round_guideline_vertical) {
                mVerticalGuideline = (Guideline) childView;
            }

            if (childView.getId() == R.id.av_filter_favorite_tutorial_round_guideline_horizontal) {
                mHorizontalGuideline = (Guideline) childView;
            }

        });
    }

    /**
     * Text containing a newline goes to the multi-line view, and any other text goes to the
     * single-line view. For example, "Tap\nhere" uses the multi-line view, and the unused view is
     * set to GONE so it takes no space.
     */
    private void makeTutorial(String text) {

        SingleLineTextView singleLineTextView = mFilterFavoriteTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView multiLineTextView = mFilterFavoriteTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        Typeface typefaceMedium = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);

        singleLineTextView.setTypeface(typefaceMedium);
        multiLineTextView.setTypeface(typefaceMedium);

        if (text.contains("\n")) {
            multiLineTextView.setText(text);
            singleLineTextView.setVisibility(GONE);
            multiLineTextView.setVisibility(VISIBLE);
        } else {
            singleLineTextView.setText(text);
            singleLineTextView.setVisibility(VISIBLE);
            multiLineTextView.setVisibility(GONE);
        }
    }

    /**
     * A call already matching the target alpha and visibility does nothing. A visible layout at
     * alpha 0.5 still animates.
     */
    public void showHideLayout(boolean show, boolean animation) {

        // [1] Show/Hide 여부에 따른 설정 값 초기화.
        float alpha;
        int visibility;

        if (show) {
            alpha = 1.0f;
            visibility = VISIBLE;
        } else {
            alpha = 0.0f;
            visibility = GONE;
        }

        // [2] 작업 실행.
        if (getAlpha() == alpha && getVisibility() == visibility) return;

        if (animation) {

            // When showing, VISIBLE is set before the fade so the fade-in can be seen. When
            // hiding, GONE and removal from the parent wait for the completion callback so the
            // fade-out can be seen.
            if (show) setVisibility(visibility);

            mAnimator = GlobalAnimator.animateView(this, 0.30f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(alpha));
                }
            }, () -> {
                if (!show) {
                    setVisibility(visibility);

                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }
            });
        } else {
            // The non-animated path never removes the layout from its parent.
            setAlpha(alpha);
            setVisibility(visibility);
        }
    }


    /**
     * This does nothing until inflation has found the guideline.
     */
    public void setVerticalGuidelineBegin(int marginStart) {
        if (mVerticalGuideline != null) {
            mVerticalGuideline.setGuidelineBegin(marginStart);
        }
    }

    public void setHorizontalGuidelineEnd(int marginEnd) {
        if (mHorizontalGuideline != null) {
            mHorizontalGuideline.setGuidelineEnd(marginEnd);
        }
    }
}
