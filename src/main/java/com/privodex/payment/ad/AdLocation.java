/*
 * Ad placements, used as keys for the test unit ids and carried by each AdId.
 */
package com.privodex.payment.ad;

/**
 * Where in the app an ad is shown, which also decides its format.
 */
public enum AdLocation {
    ADAPTIVE_BANNER,
    INTERSTITIAL,
    INTERSTITIAL_VIDEO,
    NATIVE_VIDEO
}
