/*
 * Shows the ordering tutorial inside the guide container and runs a fade-in then fade-out cycle on
 * the container itself. The constructor inflates the tutorial, fits it to the parent, hides it and
 * adds it, which starts the child's own show animation through onViewAdded. It then takes the
 * tutorial's animation duration as the show time. showAnimateLayout fades the container to full
 * opacity and, when done, chains into hideAnimateLayout. That method fades back to zero and then
 * detaches the container from its parent.
 */
package com.privodex.videolab.edit.ui.guide;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.videolab.edit.ui.tutorial.OrderTutorialLayout;

import java.util.List;

public class GuideOrderTutorialLayout extends GuideTutorialLayout {

    public final static String ORDER_TUTORIAL_KEY = "ORDER_TUTORIAL_KEY";

    public OrderTutorialLayout mTutorialLayout;

    /**
     * Both durations stay 0 when inflation yields null, since they are set only inside the
     * constructor's null check.
     */
    private float mShowDuration;
    private float mHideDuration;

    public GuideOrderTutorialLayout(Context context) {
        this(context, null);
    }

    public GuideOrderTutorialLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideOrderTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTutorialLayout = getTutorialLayout();

        if (mTutorialLayout != null) {
            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;

            mTutorialLayout.setLayoutParams(layoutParams);
            // Alpha is zeroed before addView because addView calls onViewAdded right away, which
            // starts the child's show animation from transparent.
            mTutorialLayout.setAlpha(0f);

            addView(mTutorialLayout);

            mShowDuration = mTutorialLayout.getAnimateDuration();
            // The hide time is the show time plus 0.2. For example, a tutorial duration of 0.5
            // gives a fade-out of 0.7, in the same unit GlobalAnimator takes.
            mHideDuration = mShowDuration + 0.2f;
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);

        if(view instanceof OrderTutorialLayout) {
            ((OrderTutorialLayout)view).showHideLayout(true, true);
        }
    }

    @Override
    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_order_tutorial_layout");
    }

    public OrderTutorialLayout getTutorialLayout() {
        // A null root means the XML root's layout parameters are dropped, which is why the
        // constructor builds its own.
        return (OrderTutorialLayout) LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), null);
    }

    public void showAnimateLayout() {
        GlobalAnimator.animateView(this, mShowDuration, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderArrayList) {
                holderArrayList.add(GlobalAnimator.getAlphaHolder(1f));
            }
        }, () ->  hideAnimateLayout(1f));
    }

    /**
     * startAlpha sets the opacity the fade-out begins from, and mHideDuration sets its length.
     */
    public void hideAnimateLayout(float startAlpha) {
        GlobalAnimator.animateView(this, mHideDuration, startAlpha, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderArrayList) {
                holderArrayList.add(GlobalAnimator.getAlphaHolder(0f));
            }
        }, () -> { if (getParent() != null) ((ViewGroup) getParent()).removeView(this); });
    }
}
