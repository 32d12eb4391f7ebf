// Stand-in for Google Mobile Ads' AdView (the SDK is not served): an empty view whose every load
// reports that no ad came.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Fails inside loadAd itself; the SDK reports results after loadAd returns.
        if (mAdListener != null) mAdListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
    }

    public void destroy() {
    }
}
