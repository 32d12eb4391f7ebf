/*
 * Checks that AdAppOpenManager still calls back the caller of requestShowOrNotify when the first
 * ad load produced no ad, so that caller is not left waiting.
 */
package com.privodex.payment.ad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.privodex.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdAppOpenManagerTest {

    @Test
    public void callerIsReleasedWhenTheFirstLoadBroughtNoAd() {
        Application application = RuntimeEnvironment.getApplication();
        GlobalContext.register(application);
        // The shared instance is obtained after the application is registered with GlobalContext.
        AdAppOpenManager manager = AdAppOpenManager.Companion.sharedInstance(application);
        // the stand-in reports at once that no ad came
        manager.loadFirstAd();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] finished = {false};
        // A one-element array holds the flag because the lambda can only capture an effectively
        // final local. The assertion right after the call shows the callback ran synchronously.
        manager.requestShowOrNotify(activity, () -> finished[0] = true);

        assertTrue(finished[0]);
    }
}
