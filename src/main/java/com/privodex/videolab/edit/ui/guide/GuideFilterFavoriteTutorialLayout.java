/*
 * Wraps the favorite-filter tutorial view in the shared guide container. The constructor inflates
 * the tutorial from a resource looked up by name, stretches it over the container, hides it and
 * adds it, and adding it triggers onViewAdded to start the tutorial's own show animation. destroy
 * tears the tutorial down before the base class does. The three-argument showHideLayout forwards
 * to the base four-argument form with 0.6f as the extra value.
 */
package com.privodex.videolab.edit.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalResource;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.videolab.edit.ui.tutorial.FilterFavoriteTutorialLayout;

public class GuideFilterFavoriteTutorialLayout extends GuideTutorialLayout {

    // MARK: - Static

    public static String FILTER_FAVORITE_TUTORIAL_KEY = "FILTER_FAVORITE_TUTORIAL";

    // MARK: - Variable

    public FilterFavoriteTutorialLayout mTutorialLayout;

    // MARK: - Override

    @Override
    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_filter_favorite_tutorial");
    }

    public FilterFavoriteTutorialLayout getTutorialLayout() {
        // Inflating with a null root drops the XML root's layout parameters, so the constructor
        // must supply its own. The cast fails if the layout's root is not a
        // FilterFavoriteTutorialLayout.
        return (FilterFavoriteTutorialLayout) LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), null);
    }

    // MARK: - Constructor

    public GuideFilterFavoriteTutorialLayout(Context context) {
        this(context, null);
    }

    public GuideFilterFavoriteTutorialLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideFilterFavoriteTutorialLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Get and create filter favorite layout.
        mTutorialLayout = getTutorialLayout();

        if (mTutorialLayout != null) {

            // Match-parent size with all four edges pinned to the parent makes the tutorial cover
            // the container exactly.
            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;

            mTutorialLayout.setLayoutParams(layoutParams);
            // Alpha is zeroed before addView because addView calls onViewAdded right away, so the
            // show animation begins from fully transparent.
            mTutorialLayout.setAlpha(0f);
            addView(mTutorialLayout);

        }

    }

    @Override
    public void destroy() {

        // Destroy layout.
        if (mTutorialLayout != null) {
            // The child is destroyed and its reference cleared before the base destroy, so a
            // second call skips this block.
            mTutorialLayout.destroy();
            mTutorialLayout = null;
        }

        // Super: destroy()
        super.destroy();

    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);

        // Only the tutorial child is animated; any other child added here is left as it is.
        if (view instanceof FilterFavoriteTutorialLayout) {
            ((FilterFavoriteTutorialLayout) view).showHideLayout(true, true);
        }
    }

    @Override
    public void showHideLayout(boolean show, boolean changeAlpha, boolean removeViewWhenHide) {
        showHideLayout(show, changeAlpha, removeViewWhenHide, 0.6f);
    }

}
