/*
 * Places a small badge image in the top-start corner of a ConstraintLayout-based home menu button.
 * setBadgeViewEnable creates the ImageView once, then pins it to the parent's top and start edges
 * with margins, fixes its size, and applies those constraints. The overridden getters supply the
 * drawable, a 17-by-17 size and an 11 start margin, each passed through GlobalResource.getPxInt.
 */
package com.privodex.videolab.home.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;

public class HomeStudioMenuButton extends HomeMenuButton {

    public HomeStudioMenuButton(Context context) {
        super(context);
    }

    public HomeStudioMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeStudioMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBadgeViewEnable() {

        // The null check stops repeat calls from adding a second badge, so later calls only
        // reapply its constraints.
        if (mBadgeView == null) {
            mBadgeView = new ImageView(getContext());
            // A generated id is needed because ConstraintSet addresses views only by id.
            mBadgeView.setId(View.generateViewId());
            mBadgeView.setImageResource(getBadgeResourceId());
            addView(mBadgeView);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps the other children's existing constraints, so applyTo changes only
        // the badge.
        constraintSet.clone(this);

        constraintSet.connect(mBadgeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getBadgeViewTopMargin());
        constraintSet.connect(mBadgeView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getBadgeViewStartMargin());
        constraintSet.constrainWidth(mBadgeView.getId(), getBadgeViewWidth());
        constraintSet.constrainHeight(mBadgeView.getId(), getBadgeViewHeight());

        constraintSet.applyTo(this);

        Log.i("test", "setBadgeViewEnable");
    }

    @Override
    protected int getBadgeResourceId() {
        return GlobalResource.getId("drawable", "home_studio_history");
    }

    @Override
    protected int getBadgeViewWidth() {
        return GlobalResource.getPxInt(17f);
    }

    @Override
    protected int getBadgeViewHeight() {
        return GlobalResource.getPxInt(17f);
    }

    protected int getBadgeViewStartMargin() {
        return GlobalResource.getPxInt(11f);
    }
}
