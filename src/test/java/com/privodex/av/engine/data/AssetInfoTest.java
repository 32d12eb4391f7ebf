/*
 * Checks how AssetInfo turns a file duration and its pass ranges into playable segments, and how
 * it maps times between the file and the played item. makeSegments must run again after the pass
 * ranges change, as the second test does before it reads the segments.
 */
package com.privodex.av.engine.data;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;

public class AssetInfoTest {

    /** A 10 s file that skips its first second and 3 s to 4 s. */
    private static AssetInfo info() {
        AssetInfo info = new AssetInfo();
        info.fileDuration = Time.valueOf(10_000_000L);
        info.passRanges.add(new TimeRange(3_000_000L, 1_000_000L));
        // This range is added after the later one, yet the segments below come out in time order,
        // so makeSegments does not depend on insertion order.
        info.passRanges.add(new TimeRange(0L, 1_000_000L));
        info.makeSegments();
        return info;
    }

    @Test
    public void segmentsAreTheFileWithoutItsPassRanges() {
        AssetInfo info = info();

        assertEquals(2, info.segments.size());
        assertEquals(1_000_000L, info.segments.get(0).getStartValue());
        assertEquals(3_000_000L, info.segments.get(0).getEndValue());
        assertEquals(4_000_000L, info.segments.get(1).getStartValue());
        assertEquals(10_000_000L, info.segments.get(1).getEndValue());
        // 2 s from the first segment plus 6 s from the second.
        assertEquals(8_000_000L, info.getPlayDuration());
    }

    @Test
    public void overlappingPassRangesAreSkippedOnce() {
        AssetInfo info = info();
        // 2.5 s to 3.5 s overlaps 3 s to 4 s, so together they skip 2.5 s to 4 s. That leaves 1.5
        // s + 6 s = 7.5 s.
        info.passRanges.add(new TimeRange(2_500_000L, 1_000_000L));
        info.makeSegments();

        assertEquals(2_500_000L, info.segments.get(0).getEndValue());
        assertEquals(4_000_000L, info.segments.get(1).getStartValue());
        assertEquals(7_500_000L, info.getPlayDuration());
    }

    @Test
    public void realTimeLeavesOutThePassedTimeAndFileTimeTurnsItBack() {
        AssetInfo info = info();

        // File time 5 s, less the 1 s skipped at the start and the 1 s skipped at 3 s, gives 3 s.
        // getFileTime adds both skips back.
        assertEquals(3_000_000L, info.getRealTime(5_000_000L));
        assertEquals(5_000_000L, info.getFileTime(3_000_000L));
        // Inside the leading pass range the time is before the item's start.
        assertEquals(-500_000L, info.getRealTime(500_000L));
    }
}
