/*
 * Hosts an adaptive banner ad for users without premium, with a rotating promotion image behind it
 * and a close icon at its top-right corner. Construction runs init, which adds the banner, pins it
 * to all four edges and starts a load. The promotion and close views are built later, in a task
 * posted to the banner, and the close icon's position is computed from the container's measured
 * size at that point. When the banner reports a loaded ad, the close icon is shown and the
 * promotion hidden. Clicks on either image go to the one OnEventListener set through
 * setRemoveAdViewClickListener.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdLocation;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.videolab.ad.StudioAdAdaptiveBanner;

import java.util.List;
import java.util.Locale;

public class StudioAdBannerLayout extends RefConstraintLayout implements StudioAdAdaptiveBanner.OnEventListener {
// ------------------------------------------------------------------------------------------------

    public interface OnEventListener {
        void onRemoveAdViewClicked(StudioAdBannerLayout view, View removeAdView);
        /**
         * The second argument receives the clicked promotion image view, as passed from
         * initPromotionView.
         */
        void onPromotionViewClicked(StudioAdBannerLayout view, View removeAdView);
    }

// ------------------------------------------------------------------------------------------------

    protected ImageView mPromotionImageView;
    protected ImageView mRemoveAdImageView;
    protected StudioAdAdaptiveBanner mAdaptiveAdView;
    protected OnEventListener mEventListener;

    /**
     * Banner size read from the ad view when it is created, and null for premium owners because
     * initAdView then does nothing; the promotion image and close icon are sized and placed from
     * it.
     */
    protected Size mAdSize;

    /**
     * The stored index cycles 1, 2, 1, ... with one step per refreshPromotionDrawable call, so
     * successive calls show studio_banner_01, then studio_banner_02.
     */
    protected static final String STUDIO_AD_PROMOTION_INDEX_KEY = "studio_ad_promotion_index";
    protected static final int STUDIO_AD_PROMOTION_MAX_COUNT = 2;

// ------------------------------------------------------------------------------------------------

    public StudioAdBannerLayout(Context context) {
        super(context);
        init();
    }

    public StudioAdBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StudioAdBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // ------------------------------------------------------------------------------------------------

    protected void init() {

        // Children are not clipped, so the close icon can draw above the banner and outside this
        // layout's bounds when its computed y is negative.
        setClipChildren(false);
        setClipToPadding(false);

        initAdView();
    }

    // ------------------------------------------------------------------------------------------------

    protected void initAdView() {
        // Premium owners get no banner; the null check keeps a second call from adding a second
        // banner.
        if (!GlobalPayment.ownedPremium() && mAdaptiveAdView == null) {

            // Only the first id in the returned list is used.
            List<AdId> adIds = AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_studio_banner_admob"), AdLocation.ADAPTIVE_BANNER);

            mAdaptiveAdView = new StudioAdAdaptiveBanner(getContext(), adIds.get(0));
            // A generated id is needed because ConstraintSet connects views by id.
            mAdaptiveAdView.setId(View.generateViewId());
            mAdaptiveAdView.setEventListener(this);

            addView(mAdaptiveAdView);

            // Set constraints
            mAdSize = mAdaptiveAdView.getBannerSize();

            // Cloning the current layout keeps the constraints of existing children; connecting
            // all four sides to parent id 0 centres the banner both ways.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.connect(mAdaptiveAdView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
            constraintSet.connect(mAdaptiveAdView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
            constraintSet.connect(mAdaptiveAdView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
            constraintSet.connect(mAdaptiveAdView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
            constraintSet.applyTo(this);

            loadAd(true);

            // Init promotion and remove ad views
            mAdaptiveAdView.post(() -> {
                // The promotion image is inserted at index 0 so it sits beneath the banner, while
                // the close icon is added last and draws on top of it.
                initPromotionView();
                initRemoveAdView();
                // An ad that loaded before these views existed is shown now.
                if (mAdaptiveAdView != null && mAdaptiveAdView.isLoaded()) {
                    onAdLoaded(mAdaptiveAdView);
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------------

    protected void initPromotionView() {
        mPromotionImageView = new ImageView(getContext());
        mPromotionImageView.setId(View.generateViewId());
        // The promotion image matches the banner size and uses the same centring constraints, so
        // it sits exactly behind the banner.
        mPromotionImageView.setLayoutParams(new ConstraintLayout.LayoutParams(mAdSize.width, mAdSize.height));
        mPromotionImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPromotionImageView.setBackground(getPromotionBackground());
        mPromotionImageView.setClipToOutline(true);

        mPromotionImageView.setOnClickListener(view -> {
            if (mEventListener != null) {
                mEventListener.onPromotionViewClicked(this, view);
            }
        });

        // Index 0 places the image beneath every other child in drawing order.
        addView(mPromotionImageView, 0);

        // Each creation advances the stored rotation index, so the next instance shows the other
        // image.
        refreshPromotionDrawable();

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(mPromotionImageView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        constraintSet.connect(mPromotionImageView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        constraintSet.connect(mPromotionImageView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        constraintSet.connect(mPromotionImageView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    // ------------------------------------------------------------------------------------------------

    protected void initRemoveAdView() {
        // Initialize remove ad view
        Size removeAdSize = getRemoveAdSize();

        mRemoveAdImageView = new ImageView(getContext());
        mRemoveAdImageView.setId(View.generateViewId());
        mRemoveAdImageView.setLayoutParams(new ConstraintLayout.LayoutParams(removeAdSize.width, removeAdSize.height));
        mRemoveAdImageView.setImageDrawable(GlobalResource.getDrawable("studio_ad_close"));
        // Stays hidden until onAdLoaded makes it visible.
        mRemoveAdImageView.setVisibility(View.GONE);

        mRemoveAdImageView.setOnClickListener(view -> {
            if (mEventListener != null) {
                mEventListener.onRemoveAdViewClicked(this, view);
            }
        });

        addView(mRemoveAdImageView);

        // Places the icon's right edge on the banner's right edge and its bottom on the banner's
        // top. Example: measured 1080x150, ad 1000x150, icon 111x78 gives x = 1000 + 40 - 111 =
        // 929 and y = 0 - 78 = -78.
        int x = mAdSize.width + (getMeasuredWidth() - mAdSize.width) / 2 - removeAdSize.width;
        int y = (getMeasuredHeight() - mAdSize.height) / 2 - removeAdSize.height;

        mRemoveAdImageView.setX(x);
        mRemoveAdImageView.setY(y);
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    protected void onDetachedFromWindow() {
        // The banner is released with the screen that holds it.
        destroyAdView();

        super.onDetachedFromWindow();
    }

    @Override
    protected void finalize() throws Throwable {

        // destroyAdView nulls the field, so calling it again here after detachment does nothing.
        destroyAdView();

        super.finalize();
    }

    /**
     * Once the field is null, loadAd does nothing and the posted task skips its loaded check.
     */
    protected void destroyAdView() {
        if (mAdaptiveAdView != null) {
            mAdaptiveAdView.destroy();
            mAdaptiveAdView = null;
        }
    }

    // ------------------------------------------------------------------------------------------------

    protected void loadAd(boolean optimizeCache) {
        // Premium and the engine-wide ad switch are checked again at load time, not only at
        // creation.
        if (!GlobalPayment.ownedPremium() && AdEngine.isAdEnabled()) {
            if (mAdaptiveAdView != null) {
                mAdaptiveAdView.loadAd(optimizeCache);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------

    public void setRemoveAdViewClickListener(OnEventListener listener) {
        // The single listener receives both close-icon and promotion clicks.
        mEventListener = listener;
    }

    // ------------------------------------------------------------------------------------------------

    public Size getAdSize() { return mAdSize; }

    // ------------------------------------------------------------------------------------------------

    public int getAdLayoutHeight() {
        // Banner height plus its vertical margin above and below, for example 150 + 2 * 12 = 174;
        // it reads the ad view, so it needs the banner to exist.
        return mAdSize.height + mAdaptiveAdView.getBannerVerticalMargin() * 2;
    }

    // ------------------------------------------------------------------------------------------------

    protected Size getRemoveAdSize() {
        // Close icon size of 37 by 26, each converted through GlobalResource.getPxInt.
        return new Size(
                GlobalResource.getPxInt(37.f),
                GlobalResource.getPxInt(26.f)
        );
    }

    // ------------------------------------------------------------------------------------------------

    protected Drawable getPromotionDrawable(int index) {
        // %02d zero-pads the index, so index 1 names studio_banner_01.
        return GlobalResource.getDrawable(String.format(Locale.ENGLISH, "studio_banner_%02d", index));
    }

    // ------------------------------------------------------------------------------------------------

    protected Drawable getPromotionBackground() {
        return GlobalResource.getDrawable("studio_ad_promotion_rounded");
    }

    // ------------------------------------------------------------------------------------------------

    public void refreshPromotionDrawable() {
        SharedPreferences sharedPrefs = GlobalPreferences.getSharedPreferences(getContext());

        // Get
        int index = sharedPrefs.getInt(STUDIO_AD_PROMOTION_INDEX_KEY, 1);
        Drawable drawable = getPromotionDrawable(index);

        // If the drawable is missing, the image keeps its current content, but the index still
        // advances.
        if (drawable != null) {
            mPromotionImageView.setImageDrawable(drawable);
        }

        // Save
        index += 1;
        // Wraps past the maximum; for example, a stored 2 shows image 02, then 3 > 2 saves 1.
        int refreshIndex = (index > STUDIO_AD_PROMOTION_MAX_COUNT) ? 1 : index;

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(STUDIO_AD_PROMOTION_INDEX_KEY, refreshIndex);
        editor.apply();
    }

    // ------------------------------------------------------------------------------------------------
    // region StudioAdAdaptiveBannerEventListener
    // ------------------------------------------------------------------------------------------------

    @Override
    public void onAdLoaded(StudioAdAdaptiveBanner banner) {
        // Null checks are needed because both views are created in the posted task, and the ad can
        // load before that task runs; that task then applies the loaded state itself.
        if (mRemoveAdImageView != null) {
            // Once an ad is showing, the close icon appears and the promotion behind it is hidden.
            mRemoveAdImageView.setVisibility(View.VISIBLE);
        }
        if (mPromotionImageView != null) {
            mPromotionImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load changes nothing, so the promotion image stays visible and the close icon stays
     * hidden.
     */
    @Override
    public void onAdLoadFailed(StudioAdAdaptiveBanner banner) {
    }

    // endregion
// ------------------------------------------------------------------------------------------------
}
