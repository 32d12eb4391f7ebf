/*
 * Exercises Time, a value held in microseconds. The tests cover arithmetic that returns new
 * objects, conversions between seconds, milliseconds, nanoseconds and frame indices, ordering by
 * value, and the three string formats plus a custom pattern pair.
 */
package com.privodex.lang.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    @Test
    public void arithmeticKeepsMicrosecondsAndLeavesOperandsUnchanged() {
        Time start = new Time(1.5);
        // valueOf with a long takes microseconds, so 500000 adds 0.5 s and end is 2.0 s. The
        // assertion that follows shows start still holds 1,500,000, so add leaves its operand
        // unchanged.
        Time end = start.add(Time.valueOf(500000L));

        assertEquals(1500000L, start.getValue());
        assertEquals(2.0, end.getSeconds(), 0.0);
        // 1.5 − 2.0 gives −500,000. The two-argument subtract passed zero returns 0 here instead,
        // so that argument bounds the result from below in this case.
        assertEquals(-500000L, start.subtract(end).getValue());
        assertEquals(0L, start.subtract(end, Time.zero()).getValue());
        // Multiplying by 2.0 gives 3,000,000; dividing by 2 gives 1,500,000 / 2 = 750,000; 5 s
        // modulo 2 s leaves 1 s.
        assertEquals(3000000L, start.multiply(2.0).getValue());
        assertEquals(750000L, start.divide(2).getValue());
        assertEquals(1.0, new Time(5.0).modulo(new Time(2.0)).getSeconds(), 0.0);
        assertTrue(Time.invalid().isInvalid());
        // An invalid time is not reported as zero, so the two checks tell the cases apart.
        assertFalse(Time.invalid().isZero());
    }

    @Test
    public void convertsSecondsMillisAndFrames() {
        assertEquals(3000L, Time.valueOf(3000L, Time.Type.M_MILLI).getMillis());
        assertEquals(3.0, new Time(3_000, Time.Type.M_MILLI).getSeconds(), 0.0);
        assertEquals(250L, Time.valueMillisFrom(0.25));
        assertEquals(400000L, Time.valueFrom(0.4));
        // One frame at 60 fps is 1,000,000 / 60 = 16,666.67 microseconds, kept as 16,666. Likewise
        // 0.99 s at 30 fps is frame 29.7, which gives index 29.
        assertEquals(16666L, Time.valueFrameOf(1, 60).getValue());
        assertEquals(29, new Time(0.99).toIndex(30));
        // 1,000,000 nanoseconds convert to 1000 microseconds.
        assertEquals(1000L, Time.valueNanoOf(1000000L).getValue());
    }

    @Test
    public void sortsByValue() {
        List<Time> times = new ArrayList<>(Arrays.asList(new Time(3.0), new Time(1.0), new Time(2.0)));
        // Sorting relies on Time's own comparison by value, putting 1, 2 and 3 s in order.
        Collections.sort(times);

        assertEquals(1.0, times.get(0).getSeconds(), 0.0);
        assertEquals(3.0, times.get(2).getSeconds(), 0.0);
    }

    @Test
    public void formatsTimeStrings() {
        Time time = new Time(65.25);

        // 65.25 s shows as 65.3 at one decimal, with or without the unit suffix. TIME_FORMAT gives
        // minutes and seconds, 01:05, below an hour. 3725 s is 1 h 2 min 5 s, so an hour field is
        // added.
        assertEquals("65.3", time.toTimeString(Time.TimeStringType.NORMAL));
        assertEquals("65.3s", time.toTimeString(Time.TimeStringType.VALUE_FORMAT));
        assertEquals("01:05", time.toTimeString(Time.TimeStringType.TIME_FORMAT));
        assertEquals("1:02:05", new Time(3725.0).toTimeString(Time.TimeStringType.TIME_FORMAT));
        // The form the save progress shows
        assertEquals("1:05", time.toTimeString("%d:%02d:%02d", "%01d:%02d"));
    }
}
