/*
 * Tests TimelineLayout with a two-clip MultiTrack of 4 s and 6 s, laid out at 400 by 200 px. The
 * checks cover the content width, setting the time under the line, and pinch zoom that scales
 * points per second while holding that time. They also cover trimming on ClipLayout, where edge
 * drags run between beginEdge and endEdge. tearDown destroys the timeline and calls the static
 * SubTrackManager.destroy, so each test starts again from setUp.
 */
package com.privodex.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.geometry.Ratio;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineLayoutTest {

    private TimelineLayout mTimeline;

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        mTimeline = new TimelineLayout(RuntimeEnvironment.getApplication());
        // Measuring and laying out fixes the width at 400, which the padding check in the first
        // test depends on.
        mTimeline.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        mTimeline.layout(0, 0, 400, 200);

        MultiTrack track = new MultiTrack(new Ratio(16, 9), 1080);
        for (double seconds : new double[]{4.0, 6.0}) {
            Clip clip = new Clip();
            clip.setDuration(new Time(seconds));
            track.insertClip(clip);
        }
        // refresh runs after the clips are inserted and before the track is handed to the
        // timeline.
        track.refresh();
        mTimeline.changeTrack(track, false, false, false);
    }

    @After
    public void tearDown() {
        mTimeline.destroy();
        SubTrackManager.destroy();
    }

    @Test
    public void theContentPadsHalfTheWidthOnBothSidesOfTheDuration() {
        double length = mTimeline.getRuler().getPointFromSecond(10.0);
        // The expected width is the 400 px view width plus the ceiling of 10 s in points, which is
        // 200 of padding on each side of the track length.
        assertEquals(400 + (int) Math.ceil(length), mTimeline.getTimelineContent().getLayoutParams().width);
        // There is one ClipLayout for each inserted clip.
        assertEquals(2, mTimeline.getTimelineMainLayout().getClipLayouts().size());
    }

    @Test
    public void theTimeSetIsTheTimeUnderTheLineAndPinchKeepsIt() {
        // setTimeCeil lands on a point boundary at or above 3.3, so the time read back lies in
        // [3.3, 3.3 + one point).
        mTimeline.setTimeCeil(new Time(3.3), false);
        double onePoint = mTimeline.getRuler().getSecondFromPoint(1);
        double time = mTimeline.getTime().getSeconds();
        assertTrue(time >= 3.3 && time < 3.3 + onePoint);

        double scale = mTimeline.getRuler().getPointsPerSecond();
        mTimeline.onPinchBegan();
        assertTrue(mTimeline.isZooming());
        mTimeline.onPinchChanged(2f);
        // A pinch factor of 2 doubles points per second relative to the scale read before the
        // pinch began.
        assertEquals(scale * 2, mTimeline.getRuler().getPointsPerSecond(), 1e-6);
        // The time holds at 3.3 to within one point's worth of seconds.
        assertEquals(3.3, mTimeline.getTime().getSeconds(), onePoint);
        mTimeline.onPinchEnded();
        assertFalse(mTimeline.isZooming());
    }

    @Test
    public void draggingAClipEdgeCutsItsHeadOrTailAndKeepsTheShortestPart() {
        ClipLayout clipLayout = mTimeline.getTimelineMainLayout().getClipLayouts().get(0);
        // This is the shortest clip length that trimming may leave.
        double minimum = Time.minTrimTime().getSeconds();

        clipLayout.beginEdge(TrimmerEdgeView.Position.LEFT);
        // Dragging the left edge to 1 s cuts the first second of the 4 s clip, leaving 3 s.
        assertEquals(1.0, clipLayout.moveEdge(TrimmerEdgeView.Position.LEFT, new Time(1.0)).getSeconds(), 1e-6);
        assertEquals(3.0, clipLayout.getTimeRange().getDuration().getSeconds(), 1e-6);
        // Dragging far past the clip's end is clamped, so after endEdge the head cut is 4 -
        // minimum and the minimum length remains.
        clipLayout.moveEdge(TrimmerEdgeView.Position.LEFT, new Time(9.0));
        clipLayout.endEdge(TrimmerEdgeView.Position.LEFT);
        // The head cut is committed as the primary range of the clip's pass range.
        assertEquals(4.0 - minimum, clipLayout.getClip().getPassRange().getPrimaryRange().getDuration().getSeconds(), 1e-6);
        assertEquals(minimum, clipLayout.getClip().getDurationPassRanged().getSeconds(), 1e-6);

        ClipLayout second = mTimeline.getTimelineMainLayout().getClipLayouts().get(1);
        second.beginEdge(TrimmerEdgeView.Position.RIGHT);
        second.moveEdge(TrimmerEdgeView.Position.RIGHT, new Time(8.0));
        // While the right edge is still being dragged, the tail cut is read from the secondary
        // range of the editing pass range.
        assertEquals(2.0, second.getEditingPassRange().getSecondaryRange().getDuration().getSeconds(), 1e-6);
        // The tail cannot be pulled out past the clip's own end.
        second.moveEdge(TrimmerEdgeView.Position.RIGHT, new Time(20.0));
        // Pulling the edge beyond the clip's end leaves a tail cut of zero rather than a negative
        // one.
        assertEquals(0.0, second.getEditingPassRange().getSecondaryRange().getDuration().getSeconds(), 1e-6);
    }
}
