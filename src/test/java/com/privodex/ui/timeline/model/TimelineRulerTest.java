/*
 * Tests TimelineRuler's conversions between time and points at a set points-per-second scale.
 * Further tests check that the scale is clamped between MIN_POINTS_PER_SECOND and
 * MAX_POINTS_PER_SECOND, and that the nearest clip range is looked up for a time, along with its
 * rectangle.
 */
package com.privodex.ui.timeline.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privodex.GlobalContext;
import com.privodex.geometry.RectF;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimelineRulerTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void timeAndPointsConvertBothWaysAtTheScale() {
        TimelineRuler ruler = new TimelineRuler(TimelineRuler.Type.NORMAL);
        ruler.setPointsPerSecond(100);

        // Points are seconds times the scale: 2.5 s × 100 = 250 points. The reverse divides, so
        // 250 / 100 = 2.5 s.
        assertEquals(250.0, ruler.getPointFromTime(new Time(2.5)), 1e-6);
        assertEquals(2.5, ruler.getSecondFromPoint(250), 1e-6);
        assertEquals(new Time(1.5).getValue(), ruler.getTimeFromPoint(150).getValue());

        ruler.setTotalSecond(4);
        // A total of 4 s at 100 points per second is 400 points long.
        assertEquals(400.0, ruler.getTotalLengthPassRanged(), 1e-6);
    }

    @Test
    public void zoomIsKeptWithinItsLimits() {
        TimelineRuler ruler = new TimelineRuler(TimelineRuler.Type.NORMAL);

        // Ten times the maximum is stored as the maximum. A second request above it leaves the
        // value unchanged, and the setter returns false.
        ruler.setPointsPerSecond(TimelineRuler.MAX_POINTS_PER_SECOND * 10);
        assertEquals(TimelineRuler.MAX_POINTS_PER_SECOND, ruler.getPointsPerSecond(), 1e-6);
        assertFalse(ruler.setPointsPerSecond(TimelineRuler.MAX_POINTS_PER_SECOND * 2));

        // Zero is raised to the minimum rather than accepted.
        ruler.setPointsPerSecond(0);
        assertEquals(TimelineRuler.MIN_POINTS_PER_SECOND, ruler.getPointsPerSecond(), 1e-6);
    }

    @Test
    public void nearestClipIsTheOneHoldingTheTimeOrTheLast() {
        TimelineRuler ruler = new TimelineRuler(TimelineRuler.Type.NORMAL);
        // With no clip ranges set, the lookup returns null.
        assertNull(ruler.nearestClipTimeRange(Time.zero()));

        ruler.setPointsPerSecond(10);
        TimeRange first = new TimeRange(Time.zero(), new Time(2.0));
        TimeRange second = new TimeRange(new Time(2.0), new Time(3.0));
        ruler.setClipTimeRanges(Arrays.asList(first, second));

        // 2.0 s, where the first range ends and the second starts, belongs to the second range, so
        // a range holds its start. 9.0 s lies past every range and falls to the last one.
        assertSame(first, ruler.nearestClipTimeRange(new Time(1.0)));
        assertSame(second, ruler.nearestClipTimeRange(new Time(2.0)));
        assertSame(second, ruler.nearestClipTimeRange(new Time(9.0)));

        // At 10 points per second the second range starts at 2 s × 10 = 20 points and is 3 s × 10
        // = 30 points wide.
        RectF rect = ruler.nearestClipRect(new Time(3.0));
        assertEquals(20f, rect.left(), 1e-4);
        assertEquals(30f, rect.width(), 1e-4);
    }
}
