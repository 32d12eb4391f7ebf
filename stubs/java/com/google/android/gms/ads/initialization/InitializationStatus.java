// Stand-in for Google Mobile Ads' InitializationStatus (the SDK is not served).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
