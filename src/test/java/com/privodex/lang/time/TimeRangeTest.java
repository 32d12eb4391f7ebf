/*
 * Checks TimeRange as a start time plus a duration. It covers the end derived from them,
 * containment that includes both ends, the progress ratio, moving the end, whether an intersection
 * is valid, and round-tripping through its string form. Each test builds its own ranges, so no
 * state passes between tests.
 */
package com.privodex.lang.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeRangeTest {

    @Test
    public void endAndContainsIncludeBothEnds() {
        // The range starts at 2 s and lasts 3 s, so its end is 2 + 3 = 5 s, which getEndValue
        // reports as 5,000,000 microseconds.
        TimeRange range = new TimeRange(new Time(2.0), new Time(3.0));

        assertEquals(5.0, range.getEnd().getSeconds(), 0.0);
        assertEquals(5000000L, range.getEndValue());
        // Both the start (2.0) and the end (5.0) count as inside; 5.1 lies just past the end and
        // does not.
        assertTrue(range.contains(new Time(2.0)));
        assertTrue(range.contains(new Time(5.0)));
        assertFalse(range.contains(new Time(5.1)));
        // The ratio 3.5 gives 1.5 s of the 3 s span, which is 0.5. At 9.0 the ratio is held at 1.0
        // rather than 7/3.
        assertEquals(0.5f, range.getRatioF(new Time(3.5)), 0.0f);
        assertEquals(1.0f, range.getRatioF(new Time(9.0)), 0.0f);
    }

    @Test
    public void setEndKeepsStart() {
        TimeRange range = new TimeRange(new Time(2.0), new Time(3.0));
        // setEnd moves only the end: the start stays at 2, so an end of 10 leaves a duration of 8.
        range.setEnd(new Time(10.0));

        assertEquals(2.0, range.getStart().getSeconds(), 0.0);
        assertEquals(8.0, range.getDuration().getSeconds(), 0.0);
    }

    @Test
    public void intersectionIsInvalidOnlyWhenRangesDoNotMeet() {
        TimeRange range = new TimeRange(new Time(2.0), new Time(3.0));

        // The range [2,5] meets [4,8] from 4 to 5, so the intersection starts at 4 and lasts 1 s.
        TimeRange overlap = TimeRange.intersectRanges(range, new TimeRange(new Time(4.0), new Time(4.0)));
        assertTrue(overlap.isValid());
        assertEquals(4.0, overlap.getStart().getSeconds(), 0.0);
        assertEquals(1.0, overlap.getDuration().getSeconds(), 0.0);

        // [5,6] touches [2,5] only at 5 and still counts as valid. [6,7] begins after 5, so its
        // intersection is invalid. A range with an invalid start is invalid even with a zero
        // duration.
        assertTrue(TimeRange.intersectRanges(range, new TimeRange(new Time(5.0), new Time(1.0))).isValid());
        assertFalse(TimeRange.intersectRanges(range, new TimeRange(new Time(6.0), new Time(1.0))).isValid());
        assertFalse(new TimeRange(Time.invalid(), Time.zero()).isValid());
    }

    @Test
    public void parsesItsOwnString() {
        TimeRange range = new TimeRange(new Time(1.25), new Time(0.5));
        // Start and duration are compared as raw microsecond values, so parsing the string must
        // not lose any microseconds of 1.25 s or 0.5 s.
        TimeRange parsed = new TimeRange(range.toParsableString());

        assertEquals(range.getStartValue(), parsed.getStartValue());
        assertEquals(range.getDurationValue(), parsed.getDurationValue());
    }
}
