/*
 * Checks how AddonTrackGroup assigns addons to tracks and orders the ones that overlap. add()
 * hands the group each addon with its own end time and a requested track. The group moves an addon
 * off that track when it would overlap, and it keeps a layer order that getSortAddons reports from
 * back to front for a time range.
 */
package com.privodex.av.multitrack.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddonTrackGroupTest {

    @Before
    public void setUp() {
        // The context is registered before each test, ahead of any group or addon.
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    private static Addon addon(double start, double seconds) {
        Addon addon = new Addon();
        addon.setTimeRange(new TimeRange(new Time(start), new Time(seconds)));
        return addon;
    }

    private static void add(AddonTrackGroup group, Addon addon, int trackIndex) {
        group.addAddon(addon, addon.getNaturalTimeRange().getEnd(), trackIndex);
    }

    @Test
    public void anAddonPlacedOnABusyTrackGoesToAFreeOne() {
        AddonTrackGroup group = new AddonTrackGroup(AddonTrackGroup.Type.DESIGN);
        Addon first = addon(0, 4), overlapping = addon(2, 4), after = addon(4, 2);
        add(group, first, 0);
        add(group, overlapping, 0);
        add(group, after, 0);

        // 2 s to 6 s collides with 0 s to 4 s on track 0, so it goes to track 1.
        assertEquals(1, overlapping.getLayerTag());
        // 4 s to 6 s starts exactly where first ends, which does not count as an overlap, so it
        // stays on track 0.
        assertEquals(0, after.getLayerTag());
        assertEquals(Arrays.asList(first, after), group.getAddonTrack(0).getAddons());
    }

    @Test
    public void audioIsAvailableOnlyWhileOneOfItsFourTracksIsFree() {
        AddonTrackGroup group = new AddonTrackGroup(AddonTrackGroup.Type.AUDIO);
        // Four addons over 0 s to 4 s each take a separate track, filling all four.
        for (int i = 0; i < 4; i++) add(group, addon(0, 4), 0);

        // At 1 s every track is busy; at 5 s all four addons have ended.
        assertFalse(group.isAvailable(new Time(1.0)));
        assertTrue(group.isAvailable(new Time(5.0)));
    }

    @Test
    public void layerMovesReorderOnlyTheOverlappingAddons() {
        AddonTrackGroup group = new AddonTrackGroup(AddonTrackGroup.Type.DESIGN);
        Addon back = addon(0, 4), front = addon(0, 4), elsewhere = addon(10, 1);
        add(group, back, 0);
        // Pushes the addons overlapping front's range back before front is added, so front ends up
        // on top.
        group.moveAllBackwardAddonLayer(front.getNaturalTimeRange());
        add(group, front, 0);
        add(group, elsewhere, 0);
        TimeRange overlap = new TimeRange(Time.zero(), new Time(4.0));
        assertEquals(Arrays.asList(back, front), group.getSortAddons(overlap));

        group.moveFrontAddonLayer(back);
        assertEquals(Arrays.asList(front, back), group.getSortAddons(overlap));
        group.moveBackwardAddonLayer(back);
        assertEquals(Arrays.asList(back, front), group.getSortAddons(overlap));
        // elsewhere, at 10 s to 11 s, lies outside the moved range and keeps priority 0.
        assertEquals(0, elsewhere.getLayerPriority());
    }
}
