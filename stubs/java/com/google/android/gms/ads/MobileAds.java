// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served): initialization completes at
// once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Runs inside initialize; the SDK calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
