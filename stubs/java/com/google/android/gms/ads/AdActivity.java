// Stand-in for Google Mobile Ads' AdActivity (the SDK is not served): the full-screen ad activity,
// which the stand-in never starts.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
