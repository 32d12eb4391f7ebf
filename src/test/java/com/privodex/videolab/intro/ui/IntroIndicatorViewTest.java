/*
 * Measures an IntroIndicatorView built for 6 dots of size 10 with gaps of 4 and checks its size:
 * width 6 × 10 + 5 × 4 = 80, one gap fewer than dots, and height 10, one dot.
 */
package com.privodex.videolab.intro.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroIndicatorViewTest {

    @Test
    public void measuresToFitItsDotsAndTheGapsBetweenThem() {
        IntroIndicatorView view = new IntroIndicatorView(RuntimeEnvironment.getApplication(), 6, 10, 4);
        // Both specs are UNSPECIFIED, so the view's own requested size is what gets measured.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        assertEquals(6 * 10 + 5 * 4, view.getMeasuredWidth());
        assertEquals(10, view.getMeasuredHeight());
    }
}
