/*
 * Shows one AdMob medium-rectangle AdView, centered in a FrameLayout sized to the slot, and falls
 * back across several unit ids. loadAd starts at the first id. Each failed load destroys the
 * current AdView and builds a new one for the next id. A successful load marks the banner loaded
 * and notifies the callback. setAttachAdView moves the AdView on and off the layout, and destroy
 * releases it and drops the callback.
 */
package com.privodex.payment.ad.banner;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;

import java.util.List;

/**
 * A medium-rectangle ad filling the home promotion slot. The ids are tried in order: when one
 * brings no ad the next is loaded, until one loads or all have failed.
 */
public class AdNativeMediumBanner extends FrameLayout {

    public interface OnMainAdCallback {
        void onMainAdLoaded();
        void onMainAdClicked();
    }

    private final List<AdId> mAdIds;
    /**
     * Index of the id being tried; each full loadAd resets it to 0, and each failure advances it.
     */
    private int mAdIdIndex;
    private AdView mAdView;
    /**
     * Set by the first successful load and not cleared in this class, so later resume calls
     * reattach instead of loading.
     */
    private boolean mLoaded;
    private OnMainAdCallback mCallback;

    /**
     * containerRect gives the slot's size; wrapRect, the slot's place in its parent, is not needed
     * to lay the ad out.
     */
    public AdNativeMediumBanner(Context context, List<AdId> adIds, Rect wrapRect, Rect containerRect) {
        super(context);
        mAdIds = adIds;
        setLayoutParams(new LayoutParams(containerRect.width(), containerRect.height()));
    }

    public void setOnMainAdCallback(OnMainAdCallback callback) {
        mCallback = callback;
    }

    /**
     * With resume, an ad already loaded is only attached again instead of being reloaded.
     */
    public void loadAd(boolean resume) {
        // A resume with no ad loaded falls through to a full load from the first id.
        if (resume && mLoaded) {
            setAttachAdView(true);
            return;
        }
        mAdIdIndex = 0;
        loadAdAtIndex();
    }

    private void loadAdAtIndex() {
        // Past the last id the chain stops without any callback, and the AdView that failed last
        // stays in place.
        if (mAdIdIndex >= mAdIds.size()) return;

        // The old AdView is removed and destroyed before its replacement is built, so at most one
        // exists at a time.
        if (mAdView != null) {
            removeView(mAdView);
            mAdView.destroy();
        }
        mAdView = new AdView(getContext());
        mAdView.setAdUnitId(mAdIds.get(mAdIdIndex).id);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mLoaded = true;
                if (mCallback != null) mCallback.onMainAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Moves on to the next id: with ids A, B and C, A failing makes B load next.
                ++mAdIdIndex;
                loadAdAtIndex();
            }

            @Override
            public void onAdClicked() {
                if (mCallback != null) mCallback.onMainAdClicked();
            }
        });
        // Attached before the load starts, so the ad appears as soon as it has content.
        setAttachAdView(true);
        mAdView.loadAd(AdEngine.newAdRequest());
    }

    /**
     * Detaching takes the ad off screen (so it stops refreshing) but keeps it for a later attach.
     */
    public void setAttachAdView(boolean attach) {
        // Nothing to do before the first load or after destroy.
        if (mAdView == null) return;

        // Checking the parent means repeated calls neither add the view twice nor try to remove a
        // view that is not there.
        if (attach && mAdView.getParent() == null) {
            addView(mAdView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (!attach && mAdView.getParent() != null) {
            removeView(mAdView);
        }
    }

    public void destroy() {
        if (mAdView != null) {
            removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
        // With the callback cleared, listener events that arrive late no longer reach the owner.
        mCallback = null;
    }
}
