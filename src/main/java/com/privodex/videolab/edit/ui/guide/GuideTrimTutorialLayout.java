/*
 * Hosts the trim tutorial in the guide container as a full-width strip pinned to the bottom edge,
 * and relays its dismissal to an outside listener. The constructor inflates the tutorial and
 * registers this container as its event listener. It then sizes the tutorial, hides it and adds
 * it, and adding it triggers onViewAdded to start the tutorial's show animation. When the tutorial
 * reports a dismissal, onTrimTutorialLayoutDismissed passes the event on to onEventListener if one
 * is set.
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
import com.privodex.videolab.edit.ui.tutorial.TrimTutorialLayout;

public class GuideTrimTutorialLayout extends GuideTutorialLayout implements TrimTutorialLayout.OnEventListener {

    /////////////////////////////////////////////////////////////////////
    // STATIC
    /////////////////////////////////////////////////////////////////////

    public static String TRIM_TUTORIAL_KEY = "TRIM_TUTORIAL";

    /////////////////////////////////////////////////////////////////////
    // VARIABLE
    /////////////////////////////////////////////////////////////////////

    private TrimTutorialLayout mTrimTutorialLayout;

    /////////////////////////////////////////////////////////////////////
    // LAYOUT
    /////////////////////////////////////////////////////////////////////

    // MARK: - Override

    @Override
    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_trim_tutorial_layout");
    }

    public TrimTutorialLayout getTutorialLayout() {
        // Inflating with a null root drops the XML root's layout parameters. The cast fails if the
        // layout's root is not a TrimTutorialLayout.
        return (TrimTutorialLayout) LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), null);
    }

    /////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    /////////////////////////////////////////////////////////////////////

    public GuideTrimTutorialLayout(Context context) {
        this(context, null);
    }

    public GuideTrimTutorialLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTrimTutorialLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTrimTutorialLayout = getTutorialLayout();
        // Registering this container is what routes the tutorial's dismissal into
        // onTrimTutorialLayoutDismissed below.
        mTrimTutorialLayout.setOnEventListener(this);

        if (mTrimTutorialLayout != null) {

            // Only the bottom edge is constrained, so the wrap-content tutorial spans the full
            // width and sits against the container's bottom.
            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;

            mTrimTutorialLayout.setLayoutParams(layoutParams);
            // Alpha is zeroed before addView because addView calls onViewAdded right away, so the
            // show animation starts from transparent.
            mTrimTutorialLayout.setAlpha(0f);

            addView(mTrimTutorialLayout);

        }

    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);

        // Only the trim tutorial child gets the show call; other children added here are
        // untouched.
        if (view instanceof TrimTutorialLayout) {
            ((TrimTutorialLayout) view).showHideLayout(true, true);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /////////////////////////////////////////////////////////////////////
    // EVENT
    /////////////////////////////////////////////////////////////////////

    public interface OnEventListener {
        void onTrimTutorialLayoutDismissed();
    }

    /**
     * The owner assigns this to hear about dismissals; while it is null, each dismissal is
     * silently dropped.
     */
    public OnEventListener onEventListener;

    @Override
    public void onTrimTutorialLayoutDismissed() {
        // The callback is invoked once for each dismissal the tutorial reports, with nothing
        // passed along.
        if (onEventListener != null) {
            onEventListener.onTrimTutorialLayoutDismissed();
        }
    }

}
