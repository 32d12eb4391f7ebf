/*
 * Checks that SubContentLayout adds tracks when a trimmer is added at a higher index, places and
 * registers trimmers in the shared SubTrackManager singleton only once a ruler is set, and that
 * the manager keeps one selection and finds the nearest trimmer to a point. Each test registers
 * the application with GlobalContext first. The singleton is destroyed after each test, because
 * trimmers from one test would otherwise still be registered in the manager the next test reads.
 */
package com.privodex.ui.timeline.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubContentLayoutTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Layouts register their trimmers in the process-wide manager, so it is torn down after
        // every test.
        SubTrackManager.destroy();
    }

    /**
     * The TimeRange takes a start and a duration, so item(2, 3, 1) covers 3–4 s. The second
     * constructor argument is always 0 here.
     */
    private static TimelineItem item(int identifier, double start, double duration) {
        return new TimelineItem(identifier, 0, new TimeRange(new Time(start), new Time(duration)));
    }

    @Test
    public void addingATrimmerCreatesTheTracksUpToItsIndex() {
        SubContentLayout layout = new SubContentLayout(RuntimeEnvironment.getApplication());
        // A new layout starts with three tracks.
        assertEquals(3, layout.getTrackCount());

        // Without a ruler nothing is placed, but the tracks are made.
        assertFalse(layout.addTrimmer(item(1, 0, 1), 4));
        // Index 4 needs tracks 0 to 4, so the count becomes five even though the add returned
        // false for lack of a ruler.
        assertEquals(5, layout.getTrackCount());

        layout.setRuler(new TimelineRuler(TimelineRuler.Type.NORMAL));
        assertTrue(layout.addTrimmer(item(2, 0, 1), 4));
        // The layout looks the trimmer up by its item identifier and gets the same object the
        // manager holds.
        assertSame(layout.getTrimmer(2), SubTrackManager.manager().getTrimmer(2));
        assertTrue(SubTrackManager.manager().hasTrimmer(layout.getTrimmer(2)));
    }

    @Test
    public void theManagerKeepsOneSelectedTrimmerAndFindsTheNearestOther() {
        SubContentLayout layout = new SubContentLayout(RuntimeEnvironment.getApplication());
        TimelineRuler ruler = new TimelineRuler(TimelineRuler.Type.NORMAL);
        // At 100 points per second the three items span 0–100, 300–400 and 600–700 points.
        ruler.setPointsPerSecond(100);
        layout.setRuler(ruler);
        layout.addTrimmer(item(1, 0, 1), 0);
        layout.addTrimmer(item(2, 3, 1), 1);
        layout.addTrimmer(item(3, 6, 1), 2);
        SubTrackManager manager = SubTrackManager.manager();
        TrimmerLayout first = manager.getTrimmer(1);
        TrimmerLayout second = manager.getTrimmer(2);

        // Selecting a second trimmer deselects the first, so the manager holds at most one
        // selection at a time.
        manager.selectedTrimmer(first);
        manager.selectedTrimmer(second);
        assertFalse(first.isSelected());
        assertSame(second, manager.getSelectedTrimmer());
        manager.unselectedTrimmer(second);
        assertNull(manager.getSelectedTrimmer());

        // 450 is 50 from trimmer 2's end (400) and 150 from trimmer 3's start (600).
        assertSame(second, manager.nearestTrimmer(450, TrimmerEdgeView.Position.NONE, 1));
        // The trimmer asking is never its own nearest.
        assertSame(manager.getTrimmer(3), manager.nearestTrimmer(450, TrimmerEdgeView.Position.NONE, 2));
    }
}
