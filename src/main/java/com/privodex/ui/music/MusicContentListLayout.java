/*
 * Builds a full-screen list screen in code as a black ConstraintLayout inside this FrameLayout:
 * the navigation bar at the top, a category strip below it and a content area down to the bottom.
 * Each init step adds a view with a generated id and records its constraints in one shared
 * ConstraintSet. Later steps constrain against earlier views, so the order in init matters. The
 * set takes effect only when presentLayout applies it, so subclasses must add their views and
 * constraints before presenting. init does not create the to-top button; a subclass calls
 * initToTopButton itself.
 */
package com.privodex.ui.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ui.content.ContentNavigationBarLayout;

/**
 * Base of a full-screen content list: a navigation bar with the title and a close button, a
 * category area under it, the content area filling the rest, and a to-top button. Subclasses
 * add their views to mBaseLayout and constrain them in mBaseConstrainSet; the set is applied when
 * the layout is presented. It slides up on present and down on dismiss.
 */
public class MusicContentListLayout extends FrameLayout {

    /**
     * The only child of this FrameLayout; every view of the list lives inside it.
     */
    protected ConstraintLayout mBaseLayout;
    /**
     * Collects the constraints of every child; nothing uses them until presentLayout.
     */
    protected ConstraintSet mBaseConstrainSet;

    protected ContentNavigationBarLayout mNavigationBarLayout;
    protected FrameLayout mCategoryWrapLayout;
    protected FrameLayout mContentWrapLayout;
    protected ImageView mToTopButton;

    public MusicContentListLayout(Context context) {
        super(context);
        // init runs from the constructor, so subclass overrides of it and of the hooks it calls
        // run before the subclass's own field initializers.
        init(context);
    }

    protected void init(Context context) {
        mBaseLayout = new ConstraintLayout(context);
        mBaseLayout.setBackground(getBaseLayoutBackgroundDrawable());
        addView(mBaseLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBaseConstrainSet = new ConstraintSet();

        initNavigationBarLayout(context);
        initCategoryWrapLayout(context);
        initContentWrapLayout(context);
    }

    protected void initNavigationBarLayout(Context context) {
        mNavigationBarLayout = new ContentNavigationBarLayout(context);
        // A generated id is needed because ConstraintSet refers to views only by id.
        mNavigationBarLayout.setId(View.generateViewId());
        mNavigationBarLayout.setTitle(getTitleText());
        mNavigationBarLayout.setLeftButtonDrawable(GlobalResource.getDrawable("uikit2_close_down"));
        mBaseLayout.addView(mNavigationBarLayout);

        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mBaseConstrainSet.constrainHeight(mNavigationBarLayout.getId(), GlobalResource.getPxInt(50f));
    }

    protected void initCategoryWrapLayout(Context context) {
        mCategoryWrapLayout = new FrameLayout(context);
        mCategoryWrapLayout.setId(View.generateViewId());
        mBaseLayout.addView(mCategoryWrapLayout);

        // The strip hangs from the bar's bottom, so the bar must exist and have its id first.
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The height comes from defaultCategoryWrapHeight, so a subclass can override that hook to
        // change it.
        mBaseConstrainSet.constrainHeight(mCategoryWrapLayout.getId(), defaultCategoryWrapHeight());
    }

    protected void initContentWrapLayout(Context context) {
        mContentWrapLayout = new FrameLayout(context);
        mContentWrapLayout.setId(View.generateViewId());
        mBaseLayout.addView(mContentWrapLayout);

        // Its top is tied to the strip and its bottom to the parent, so it spans the space between
        // them.
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.TOP, mCategoryWrapLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
    }

    /**
     * A round button at the bottom end of the content area; subclasses handle its touches and
     * call scrollToTop.
     */
    protected void initToTopButton(Context context) {
        int size = GlobalResource.getPxInt(44f);
        int margin = GlobalResource.getPxInt(16f);

        mToTopButton = new ImageView(context);
        mToTopButton.setId(View.generateViewId());
        mToTopButton.setScaleType(ImageView.ScaleType.CENTER);
        mToTopButton.setImageDrawable(GlobalResource.getDrawable("uikit2_to_top"));
        // Added after the content area, so it draws above the list.
        mBaseLayout.addView(mToTopButton);

        // It sits over the content area, not beside it, kept off the parent's end and bottom edges
        // by the margin.
        mBaseConstrainSet.connect(mToTopButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin);
        mBaseConstrainSet.connect(mToTopButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin);
        mBaseConstrainSet.constrainWidth(mToTopButton.getId(), size);
        mBaseConstrainSet.constrainHeight(mToTopButton.getId(), size);
    }

    protected String getTitleText() {
        return "";
    }

    protected int defaultCategoryWrapHeight() {
        return GlobalResource.getPxInt(44f);
    }

    public Drawable getBaseLayoutBackgroundDrawable() {
        // Read once during init, so an override must not depend on subclass fields.
        return new ColorDrawable(Color.BLACK);
    }

    /**
     * Scrolls the content back to its start; subclasses own the scrolling view.
     */
    protected void scrollToTop() {
    }

    public void setOnNavigationClickListener(ContentNavigationBarLayout.OnButtonClickListener listener) {
        mNavigationBarLayout.setOnButtonClickListener(listener);
    }

    //--------------------------------------------------
    // Present Dismiss
    //--------------------------------------------------

    /**
     * Applies the constraints, fills the parent and slides up from the bottom.
     */
    public void presentLayout(ViewGroup parent) {
        // Applied here rather than in init, so constraints that subclasses add after construction
        // are included.
        mBaseConstrainSet.applyTo(mBaseLayout);

        // The view is added to the parent first; its start offset below is the parent's current
        // height.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Starting one parent height down puts the layout just past the bottom edge; it then
        // slides to 0 over 300 ms.
        setTranslationY(parent.getHeight());
        animate().translationY(0f).setDuration(300);
    }

    /**
     * Slides down (or goes at once), leaves the parent, then runs completion.
     */
    public void dismissLayout(boolean animated, Runnable completion) {
        // Removal and the completion run together, either after the slide or at once.
        Runnable remove = () -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (completion != null) {
                completion.run();
            }
        };

        // Stops a present slide still running, so the dismiss starts from the current position.
        animate().cancel();
        if (animated) {
            // Slides down by its own height; if this animation is cancelled, removal and the
            // completion don't run.
            animate().translationY(getHeight()).setDuration(300).withEndAction(remove);
        } else {
            remove.run();
        }
    }

}
