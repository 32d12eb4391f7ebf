package com.privodex.videolab.ad;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;

/**
 * The studio's anchored adaptive banner: as wide as the screen, as high as the ad network sizes
 * it for that width.
 */
public class StudioAdAdaptiveBanner extends FrameLayout {

    public interface OnEventListener {
        void onAdLoaded(StudioAdAdaptiveBanner banner);
        void onAdLoadFailed(StudioAdAdaptiveBanner banner);
    }

    private final AdView mAdView;
    private final AdSize mAdSize;
    private boolean mLoaded;
    private OnEventListener mEventListener;

    public StudioAdAdaptiveBanner(Context context, AdId adId) {
        super(context);

        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels / density);
        mAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);

        mAdView = new AdView(context);
        mAdView.setAdUnitId(adId.id);
        mAdView.setAdSize(mAdSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mLoaded = true;
                if (mEventListener != null) mEventListener.onAdLoaded(StudioAdAdaptiveBanner.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (mEventListener != null) mEventListener.onAdLoadFailed(StudioAdAdaptiveBanner.this);
            }
        });
        Size size = getBannerSize();
        addView(mAdView, new LayoutParams(size.width, size.height, Gravity.CENTER));
    }

    /** The banner holds an ad. */
    public boolean isLoaded() {
        return mLoaded;
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /** The banner's size in pixels. */
    public Size getBannerSize() {
        return new Size(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }

    /** The space kept above and below the banner, in pixels. */
    public int getBannerVerticalMargin() {
        return GlobalResource.getPxInt(4.0f);
    }

    /**
     * With optimizeCache, a banner that already holds an ad is not loaded again.
     */
    public void loadAd(boolean optimizeCache) {
        if (optimizeCache && mLoaded) return;
        mAdView.loadAd(AdEngine.newAdRequest());
    }

    public void destroy() {
        mAdView.destroy();
        mEventListener = null;
    }
}
