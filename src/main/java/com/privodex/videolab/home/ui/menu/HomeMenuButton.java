/*
 * Builds a home menu tile entirely in code: a title text view and a rounded icon container holding
 * an image view. Both are placed with ConstraintSets whose sizes come from the inherited refStyle.
 * Each constructor creates the views first and then applies the constraints, because the
 * constraints refer to the views' generated ids. After inflation, if no item has been stored, one
 * is built from refStyle, and refresh copies its name, image, rounding and the style's text colour
 * onto the views. Subclasses tune the look through the protected getters. The badge is created on
 * the first setBadgeViewEnable call and after that only shown or hidden.
 */
package com.privodex.videolab.home.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.ui.RoundedConstraintLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

public class HomeMenuButton extends RefConstraintLayout {

    /**
     * Supplies the name, image and rounding that refresh shows. setItem only stores it; nothing is
     * redrawn until refresh runs, for example through setTitleText.
     */
    protected HomeMenuItem mItem;

    protected SingleLineTextView mTitleText;
    protected RoundedConstraintLayout mIconLayout;
    protected ImageView mImageView;
    protected ImageView mBadgeView;

    protected ConstraintSet mIconSet;
    protected ConstraintSet mTitleSet;

    /**
     * When true, init paints the title, icon container, image and button in distinct colours so
     * their bounds can be seen.
     */
    private boolean mTestBackgroundColor = false;

    public HomeMenuButton(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public HomeMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        // ConstraintSet links views by id, so a button without an id gets a generated one before
        // any constraint refers to it.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // The views must be added before the constraint sets refer to their ids. The title set
        // also places the icon container, so it is applied before the icon set.
        initTitleLayout();
        initIconLayout();

        initTitleConstraintSet();
        initIconConstraintSet();

        if (mTestBackgroundColor) {
            mTitleText.setBackgroundColor(0xffff00ff);
            mIconLayout.setBackgroundColor(0xffffff00);
            mImageView.setBackgroundColor(0xff00ff00);
            this.setBackgroundColor(0xff444444);
        }
    }

    protected void initTitleLayout() {

        mTitleText = new SingleLineTextView(getContext());
        // getTextSize returns a dip value, which is why the unit is COMPLEX_UNIT_DIP.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitleText.setTypeface(getTypeface());
        mTitleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTitleText.setGravity(Gravity.BOTTOM);
        mTitleText.setId(View.generateViewId());

        addView(mTitleText);
    }

    protected void initIconLayout() {

        mIconLayout = new RoundedConstraintLayout(getContext());
        mIconLayout.setId(View.generateViewId());

        addView(mIconLayout);

        mImageView = new ImageView(getContext());
        mImageView.setId(View.generateViewId());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mIconLayout.addView(mImageView);
    }

    /**
     * Positions both children inside the button. The icon container is centred horizontally, sized
     * by refStyle.resource and placed getIconLayoutTopMargin from the top. The title starts at the
     * resource height plus the title margin and stretches to the bottom. Both margins are
     * getPxInt(1) on phones, so the title starts exactly at the icon's bottom. On tablets the
     * title margin is getPxInt(4), which leaves a gap equal to getPxInt(4) - getPxInt(1).
     */
    protected void initTitleConstraintSet() {

        mTitleSet = new ConstraintSet();

        mTitleSet.connect(mIconLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mTitleSet.connect(mIconLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mTitleSet.connect(mIconLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getIconLayoutTopMargin());
        mTitleSet.constrainWidth(mIconLayout.getId(), refStyle.resource.width);
        mTitleSet.constrainHeight(mIconLayout.getId(), refStyle.resource.height);

        mTitleSet.connect(mTitleText.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mTitleSet.connect(mTitleText.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mTitleSet.connect(mTitleText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, refStyle.resource.height + getTitleLabelTopMargin());
        mTitleSet.connect(mTitleText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        mTitleSet.applyTo(this);
    }

    /**
     * Pads the icon container by half of refStyle.primary on each side and shrinks the image by
     * the full primary size. For a 60x60 resource and an 8x8 primary this gives padding 4 and a
     * 52x52 image, which fill 60. With an odd primary of 7, integer division gives padding 3 and a
     * 53 px image, a total of 59.
     */
    protected void initIconConstraintSet() {

        mIconSet = new ConstraintSet();

        mIconLayout.setPadding(refStyle.primary.width / 2, refStyle.primary.height / 2,
                refStyle.primary.width / 2, refStyle.primary.height / 2);
        mIconSet.connect(mImageView.getId(), ConstraintSet.START, mIconLayout.getId(), ConstraintSet.START);
        mIconSet.connect(mImageView.getId(), ConstraintSet.END, mIconLayout.getId(), ConstraintSet.END);
        mIconSet.connect(mImageView.getId(), ConstraintSet.TOP, mIconLayout.getId(), ConstraintSet.TOP);
        mIconSet.connect(mImageView.getId(), ConstraintSet.BOTTOM, mIconLayout.getId(), ConstraintSet.BOTTOM);
        mIconSet.constrainWidth(mImageView.getId(), refStyle.resource.width - refStyle.primary.width);
        mIconSet.constrainHeight(mImageView.getId(), refStyle.resource.height - refStyle.primary.height);

        mIconSet.applyTo(mIconLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A default item is built from refStyle only when none was stored before inflation ended,
        // so calling setItem earlier keeps the caller's item.
        if (mItem == null) {

            mItem = new HomeMenuItem(refStyle);

            refresh();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Pressing halves the alpha and releasing restores it to 1, with no animation.
        if (pressed) {

            setAlpha(0.5f);
        }
        else {

            setAlpha(1.0f);
        }

    }

    protected void setItem(HomeMenuItem item) {
        mItem = item;
    }

    public void setTitleText(String text) {

        // With no item the name is not stored, but refresh still runs and reapplies the text
        // colour.
        if (mItem != null) {
            mItem.setName(text);
        }

        refresh();
    }

    public void setBadgeViewEnable(boolean enabled) {
        // The badge is created only once. Later calls skip this block and just toggle visibility.
        if (mBadgeView == null) {
            mBadgeView = new ImageView(getContext());
            mBadgeView.setId(View.generateViewId());
            mBadgeView.setImageResource(getBadgeResourceId());

            addView(mBadgeView);

            ConstraintSet constraintSet = new ConstraintSet();

            // Starts from the children's current constraints, so the set applied below also covers
            // the title and icon as they are now.
            constraintSet.clone(this);

            constraintSet.connect(mBadgeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                    getBadgeViewTopMargin());
            constraintSet.connect(mBadgeView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                    getBadgeViewEndMargin());
            constraintSet.constrainWidth(mBadgeView.getId(), getBadgeViewWidth());
            constraintSet.constrainHeight(mBadgeView.getId(), getBadgeViewHeight());

            constraintSet.applyTo(this);
        }

        if (enabled) {
            mBadgeView.setVisibility(VISIBLE);
        }
        else {
            mBadgeView.setVisibility(GONE);
        }
    }

    public HomeMenuItem getItem() {
        return mItem;
    }

    protected Typeface getTypeface() {
        return Typeface.create("Roboto", Typeface.NORMAL);
    }

    /**
     * Returns a size in dip: 12.6 on tablets and 10 otherwise.
     */
    protected float getTextSize() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return 12.6f;
        }

        return  10.0f;
    }

    protected int getIconLayoutTopMargin() {

        return GlobalResource.getPxInt(1.0f);
    }

    protected int getTitleLabelTopMargin() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(4.0f);
        }

        return GlobalResource.getPxInt(1.0f);
    }

    protected int getBadgeResourceId() {

        return GlobalResource.getId("drawable", "home_ad");
    }

    /**
     * The badge size and margins follow the same pattern, with a larger dp value on tablets
     * converted to pixels through GlobalResource.getPxInt.
     */
    protected int getBadgeViewWidth() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(18.0f);
        }

        return GlobalResource.getPxInt(15.0f);
    }

    protected int getBadgeViewHeight() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(12.0f);
        }

        return GlobalResource.getPxInt(10.0f);
    }

    protected int getBadgeViewTopMargin() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(5.0f);
        }

        return GlobalResource.getPxInt(3.0f);
    }

    protected int getBadgeViewEndMargin() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(17.0f);
        }

        return GlobalResource.getPxInt(12.0f);
    }

    public void setImage(Bitmap bitmap) {

        if (mImageView != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    protected void refresh() {

        // Without an item only the text colour is applied.
        if (mItem != null) {

            // A null or empty name leaves the current title text unchanged instead of clearing it.
            if (mItem.getName() != null && !mItem.getName().equals("")) {
                mTitleText.setText(mItem.getName());
            }

            Size roundSize = mItem.getRoundSize();

            boolean isRounded = false;
            // Either dimension above zero turns rounding on, but only the width is used as the
            // radius. A round size of (0, 10) therefore counts as rounded and gets a radius of 0.
            if (roundSize.width > 0 || roundSize.height > 0) {
                isRounded = true;
            }

            // Sequence resources are cleared at once, then loaded on a new thread. The image is
            // set and started through mImageView.post so that both happen on the view's UI thread.
            // The cast expects getImageDrawable to return an AnimationDrawable for sequences.
            if (mItem.getResourceType() != null && mItem.getResourceType().equals("sequence")) {

                mIconLayout.setHighQuality(false);

                if (mImageView.getDrawable() != null) {
                    mImageView.setImageDrawable(null);
                }

                boolean finalIsRounded = isRounded;
                new Thread(() -> {

                    AnimationDrawable animationDrawable = (AnimationDrawable) mItem.getImageDrawable();

                    mImageView.post(() -> {
                        mImageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    });

                }).start();

                if (finalIsRounded) {
                    // The rounding is set right away, before the background load finishes, with
                    // false as the second argument; static images pass true.
                    mIconLayout.setRadius(roundSize.width, false);
                }
            }
            else {
                mImageView.setImageDrawable(mItem.getImageDrawable());

                if (isRounded) {
                    mIconLayout.setRadius(roundSize.width, true);
                }
            }
        }

        // Runs whether or not an item exists, so the title always takes refStyle's colour.
        mTitleText.setTextColor(refStyle.color);
    }

    public void stopAnimationDrawable() {
        // The instanceof test is also false for null, so only an AnimationDrawable is stopped.
        if (mItem.getImageDrawable() != null && mItem.getImageDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) mItem.getImageDrawable();
            animationDrawable.stop();
        }
    }
}
