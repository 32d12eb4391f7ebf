/*
 * Starts LaunchActivity under the app's own Application class and reads which activity it launched
 * next. On a first start that is the intro. Once the intro-skip preference and the first-appear
 * flag are stored and no premium is owned, it is the home screen, after the wait for an ad has run
 * out.
 */
package com.privodex.videolab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, through its own Application and LaunchActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchActivityTest {

    @Test
    public void firstStartShowsTheIntro() {
        // setup() takes the activity through create, start and resume. Nothing is stored yet, so
        // the intro is chosen.
        Robolectric.buildActivity(LaunchActivity.class).setup();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartWithoutPremiumWaitsForAnAdThatNeverComesThenOpensHome() {
        // commit() writes the preference synchronously, so it is stored before the activity is
        // built and reads it.
        GlobalPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("IntroSkip", 1).commit();
        StoreService.service().setValue(LaunchActivity.FIRST_APPEAR_KEY, true);

        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Runs the main-looper tasks due within the next 10 s, long enough for the ad wait to time
        // out and the home screen to be started.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(false, GlobalPayment.ownedPremium());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
