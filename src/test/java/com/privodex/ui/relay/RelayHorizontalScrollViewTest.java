/*
 * Checks that RelayHorizontalScrollView treats a scroll as finished once the scroll position stops
 * changing. onScrollChanged is called directly to simulate one move. The main looper is then
 * advanced in two steps, showing that performEventFinish waits and then fires once. The listener
 * sees DECELERATING first and ENDED last.
 */
package com.privodex.ui.relay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RelayHorizontalScrollViewTest {

    @Test
    public void aScrollEndsOnceTheScrollPositionRests() {
        List<RelayHorizontalScrollView.EventState> states = new ArrayList<>();
        // A one-element array lets the anonymous subclass raise a count that the test can read.
        int[] finishes = {0};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelayHorizontalScrollView view = new RelayHorizontalScrollView(activity) {
            @Override
            public void performEventFinish() {
                finishes[0]++;
            }
        };
        activity.setContentView(view);
        view.setOnScrollEventListener((v, l, t, oldl, oldt, state) -> states.add(state));

        view.onScrollChanged(40, 0, 0, 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // At 10 ms after the move the finish has not run yet.
        assertEquals(0, finishes[0]);

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // By 110 ms in total the finish has run exactly once.
        assertEquals(1, finishes[0]);
        assertEquals(RelayHorizontalScrollView.EventState.DECELERATING, states.get(0));
        assertEquals(RelayHorizontalScrollView.EventState.ENDED, states.get(states.size() - 1));
    }
}
