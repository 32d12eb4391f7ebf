/*
 * Checks three things about MultiTrack: that its clips stay laid end to end as clips are inserted,
 * split, removed and reordered; how clips are looked up; and how a clip's transition is placed and
 * dropped. assertContiguous walks the clips in order and checks that each one starts where the
 * previous one's pass-ranged duration ends.
 */
package com.privodex.av.multitrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privodex.geometry.Ratio;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.av.multitrack.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTrackTest {

    private static Clip clip(double seconds) {
        Clip clip = new Clip();
        clip.setDuration(new Time(seconds));
        return clip;
    }

    /**
     * Clip starts are compared as raw values, and the final end is compared with the total seconds
     * converted by Time.valueFrom.
     */
    private static void assertContiguous(MultiTrack track, double totalSeconds) {
        Time cursor = Time.zero();
        for (Clip clip : track.getClips()) {
            assertEquals(cursor.getValue(), clip.getStart().getValue());
            cursor = cursor.add(clip.getDurationPassRanged());
        }
        assertEquals(Time.valueFrom(totalSeconds), track.getTrackEndTimePassRanged().getValue());
    }

    @Test
    public void insertSplitRemoveAndReorderKeepRangesContiguous() {
        MultiTrack track = new MultiTrack(new Ratio(16, 9), 1080);
        Clip first = clip(2), second = clip(3), third = clip(4);
        track.insertClip(first);
        track.insertClip(second);
        track.insertClip(third);
        assertContiguous(track, 9);

        // Split the second clip at 1 s as the editor does: tail cut on it, head cut on the copy,
        // placed right after it.
        PassRange tail = new PassRange();
        // Start 1 s, length 2 s: this cuts 1 s to 3 s, so the second clip keeps only its first
        // second.
        tail.setSecondaryRange(new TimeRange(new Time(1.0), new Time(2.0)));
        Clip copy = second.clone();
        copy.refreshIdentifier();
        second.setPassRange(tail);
        PassRange head = new PassRange();
        // The copy cuts its first second and keeps 1 s to 3 s. The two halves still add up to 3 s,
        // so the total stays 9 s.
        head.setPrimaryRange(new TimeRange(Time.zero(), new Time(1.0)));
        copy.setPassRange(head);
        // Index 1 is the original second clip, and the copy lands after it at index 2.
        track.insertClip(copy, 1);
        assertSame(copy, track.getClip(2));
        assertContiguous(track, 9);

        // 9 s less the first clip's 2 s.
        track.removeClip(first);
        assertContiguous(track, 7);

        List<Clip> reversed = new ArrayList<>(track.getClips());
        Collections.reverse(reversed);
        // The reversed list must be laid out again from zero, which the contiguity check confirms.
        track.setClips(reversed);
        assertSame(third, track.getClip(0));
        assertContiguous(track, 7);
    }

    @Test
    public void clipsAreFoundByIndexWithIntAndByIdentifierWithLong() {
        MultiTrack track = new MultiTrack(new Ratio(1, 1), 1080);
        Clip first = clip(1), second = clip(1);
        track.insertClip(first);
        track.insertClip(second);

        assertSame(second, track.getClip(1));
        // The long overload looks a clip up by identifier and the int overload by index. Index 2
        // is past the end and gives null.
        assertSame(second, track.getClip(second.getIdentifier()));
        assertEquals(1, track.getClipIndex(second.getIdentifier()));
        assertNull(track.getClip(2));
    }

    @Test
    public void transitionIsPlacedAtTheClipEndAndDroppedWhenItsClipBecomesLast() {
        MultiTrack track = new MultiTrack(new Ratio(1, 1), 1080);
        Clip first = clip(2), second = clip(2);
        track.insertClip(first);
        track.insertClip(second);
        track.setTransitionToClip(first.getIdentifier(), new Transition("fade", "basic", new TimeRange(Time.zero(), new Time(0.5)), null, null));
        // A 0.5 s transition on a 2 s clip is moved to the clip's last half second, 1.5 s to 2 s.
        assertEquals(Time.valueFrom(1.5), first.getTransition().getTimeRange().getStartValue());

        // With no clip after it, first has nothing to transition into.
        track.removeClip(second);
        assertNull(first.getTransition());
    }
}
