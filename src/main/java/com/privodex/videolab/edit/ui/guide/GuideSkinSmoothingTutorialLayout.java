/*
 * A guide overlay. It inflates a SkinSmoothingTutorialLayout, stretches it to all four parent
 * edges at alpha 0 and adds it as a child, and onViewAdded then asks that child to show itself
 * with animation. When the tutorial reports that it was dismissed, the overlay fades out and
 * completeTutorial records SKIN_SMOOTHING_TUTORIAL_KEY. showHideLayout fades alpha over 0.3,
 * switches visibility, can remove the overlay from its parent, and starts or stops the tutorial's
 * round animation to match.
 */
package com.privodex.videolab.edit.ui.guide;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.lang.Log;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.videolab.edit.ui.tutorial.SkinSmoothingTutorialLayout;

import java.util.List;

public class GuideSkinSmoothingTutorialLayout extends GuideTutorialLayout implements SkinSmoothingTutorialLayout.OnEventListener {

    /**
     * A public, non-final static key that is passed to completeTutorial when the tutorial is
     * dismissed.
     */
    public static String SKIN_SMOOTHING_TUTORIAL_KEY = "SKIN_SMOOTHING_TUTORIAL";

    public SkinSmoothingTutorialLayout mTutorialLayout;

    @Override
    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_filter_skin_smoothing_tutorial_layout");
    }

    public SkinSmoothingTutorialLayout getTutorialLayout() {
        // Inflated with a null parent, so the view has no layout params until the constructor sets
        // them.
        return (SkinSmoothingTutorialLayout) LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), null);
    }

    public GuideSkinSmoothingTutorialLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public GuideSkinSmoothingTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideSkinSmoothingTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTutorialLayout = getTutorialLayout();
        mTutorialLayout.setOnEventListener(this);

        if (mTutorialLayout != null) {
            // All four edges are tied to the parent and both sizes are MATCH_PARENT, so the
            // tutorial fills the whole overlay.
            ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

            mTutorialLayout.setLayoutParams(layoutParams);
            // The tutorial starts out transparent. The addView call that follows runs onViewAdded,
            // which asks it to show with animation.
            mTutorialLayout.setAlpha(0);
            addView(mTutorialLayout);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a SkinSmoothingTutorialLayout child triggers its own show call; other children are
        // only passed to the superclass.
        if (child instanceof SkinSmoothingTutorialLayout) {
            SkinSmoothingTutorialLayout guideLayout = (SkinSmoothingTutorialLayout) child;
            guideLayout.showHideLayout(true, true);
        }
    }

    @Override
    public void onSkinSmoothingTutorialDismissed() {
        Log.ast("onSkinSmoothingTutorialDismissed...");

        // Hides this overlay with animation, then marks the tutorial as complete under
        // SKIN_SMOOTHING_TUTORIAL_KEY.
        showHideLayout(false, true);

        GuideTutorialLayout.completeTutorial(SKIN_SMOOTHING_TUTORIAL_KEY);
    }

    ////////////////////////////////
    // Show Hide Layout

    @Override
    public void showHideLayout(boolean show, boolean animated, boolean removeFromParent) {
        float targetAlpha = show ? 1f : 0f;
        int targetVisibility = show ? View.VISIBLE : View.GONE;

        // If alpha and visibility already match the target, the call does nothing, so repeated
        // calls don't restart the fade or the round animation.
        if (getAlpha() != targetAlpha || getVisibility() != targetVisibility) {
            if (animated) {
                // When showing, the view is made visible before the fade so the fade-in can be
                // seen. When hiding, GONE is set only in the end callback, so the fade-out stays
                // visible.
                if (show) setVisibility(targetVisibility);

                GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                        propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(targetAlpha));
                    }
                }, () -> {
                    if (!show) {
                        setVisibility(targetVisibility);

                        if (removeFromParent) {
                            // In the animated case, removal waits until the fade has finished.
                            View parent = (View) getParent();
                            if (parent != null) ((ViewGroup) parent).removeView(this);
                        }
                    }
                });
            } else {
                setAlpha(targetAlpha);
                setVisibility(targetVisibility);

                if (removeFromParent) {
                    View parent = (View) getParent();
                    if (parent != null) ((ViewGroup) parent).removeView(this);
                }
            }

            // This runs straight away in both branches, not after the fade ends.
            showHideSmoothingTutorial(show);
        }
    }

    private void showHideSmoothingTutorial(boolean show) {
        // Showing starts the tutorial's round animation and hiding stops it.
        if (show) mTutorialLayout.startRoundAnimation();
        else mTutorialLayout.stopRoundAnimation();
    }
}
