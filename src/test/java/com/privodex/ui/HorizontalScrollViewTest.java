/*
 * Tests the centring arithmetic of HorizontalScrollView on a hand-built layout of fixed pixel
 * sizes, with no inflation. getScrollOffsetXToDisplayCenter is checked directly, including
 * clamping at both ends of the scroll range. scrollToCenter is checked on a view nested one level
 * below the content.
 */
package com.privodex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalScrollViewTest {

    /** A 200 px wide scroll view over 1000 px of content; a 100 px button at 250 in a row placed at 50. */
    private HorizontalScrollView scrollView;
    private View button;

    private void layOut() {
        scrollView = new HorizontalScrollView(RuntimeEnvironment.getApplication());
        FrameLayout content = new FrameLayout(scrollView.getContext());
        FrameLayout row = new FrameLayout(scrollView.getContext());
        button = new View(scrollView.getContext());
        row.addView(button, new FrameLayout.LayoutParams(100, 50));
        content.addView(row, new FrameLayout.LayoutParams(1000, 50));
        scrollView.addView(content, new FrameLayout.LayoutParams(1000, 50));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 200, 50);
        // The row and the button are laid out by hand after the scroll view, which fixes their
        // lefts at 50 and 250 relative to their parents.
        row.layout(50, 0, 1050, 50);
        button.layout(250, 0, 350, 50);
    }

    @Test
    public void offsetCentresTheSpanWithinTheScrollRange() {
        layOut();

        // A 100 px span at 300, centred in a 200 px view, gives 300 + 100/2 - 200/2 = 250.
        assertEquals(300 + 50 - 100, scrollView.getScrollOffsetXToDisplayCenter(300, 100));
        // 20 + 50 - 100 is negative, so the offset clamps to 0.
        assertEquals(0, scrollView.getScrollOffsetXToDisplayCenter(20, 100));
        // 950 + 25 - 100 = 875, which is past the largest scroll of 1000 - 200 = 800, so the
        // offset clamps to 800.
        assertEquals(1000 - 200, scrollView.getScrollOffsetXToDisplayCenter(950, 50));
    }

    @Test
    public void scrollToCenterMeasuresANestedViewFromTheContent() {
        layOut();

        // getScrollX is read right after this call, so the scroll must already be applied. The
        // span 300..400 gives 300 + 50 - 100 = 250.
        scrollView.scrollToCenter(button, false);

        // The button starts at 50 + 250 = 300 in the content.
        assertEquals(250, scrollView.getScrollX());
    }
}
