/*
 * Tests the song trimmer on a TRIM-type ruler. Once the trimmer is measured and laid out, the
 * ruler's scale is fitted so the whole song spans the width between the two handles, and the
 * marked part's start and end points sit after the left handle. Edge moves and drags are turned
 * into time changes that stay inside the song and never go below the shortest trim length. Each
 * test builds a fresh trimmer from the helper and destroys the manager singleton afterwards.
 */
package com.privodex.ui.timeline.trimmer.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.privodex.GlobalContext;
import com.privodex.geometry.PointF;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrimmerMusicDetailLayoutTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SubTrackManager.destroy();
    }

    /** A 10 s song over 1000 points between the handles, the part 2–5 s marked. */
    private TrimmerMusicDetailLayout trimmer() {
        TrimmerMusicDetailLayout trimmer = new TrimmerMusicDetailLayout(RuntimeEnvironment.getApplication());
        trimmer.setRuler(new TimelineRuler(TimelineRuler.Type.TRIM));
        trimmer.setOriginalTimeRange(new TimeRange(Time.zero(), new Time(10.0)));
        // The item's range starts at 2 s and lasts 3 s, which gives the marked 2–5 s part.
        trimmer.setItem(new TimelineItem(0, -2, new TimeRange(new Time(2.0), new Time(3.0))));
        // Both handle widths are added so that exactly 1000 points lie between the handles. The
        // fitted scale is only read after measure and layout have run on that width.
        int width = 1000 + trimmer.getHandleWidth() * 2;
        trimmer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        trimmer.layout(0, 0, width, 50);
        return trimmer;
    }

    @Test
    public void theRulerIsFittedAndTheMarkedPartSitsAfterTheLeftHandle() {
        TrimmerMusicDetailLayout trimmer = trimmer();
        int handle = trimmer.getHandleWidth();

        // 1000 points over 10 s gives 100 points per second. The start at 2 s then sits 200 points
        // right of the left handle, and the end at 5 s sits 500 points right of it.
        assertEquals(100.0, trimmer.getRuler().getPointsPerSecond(), 1e-6);
        assertEquals(handle + 200f, trimmer.getStartPoint(), 1e-3);
        assertEquals(handle + 500f, trimmer.getEndPoint(), 1e-3);
    }

    @Test
    public void edgesStayInsideTheSongAndKeepTheShortestPart() {
        TrimmerMusicDetailLayout trimmer = trimmer();
        int handle = trimmer.getHandleWidth();

        // An edge point 500 points left of the trimmer lies before the song, so the start is
        // clamped to 0 s.
        trimmer.trimmerEdgeMoved(trimmer, new PointF(-500, 0), TrimmerEdgeView.Position.LEFT);
        assertEquals(0.0, trimmer.getTimeRange().getStart().getSeconds(), 1e-6);

        // The right edge at handle + 100 is 100 points into the song, which is 1 s at 100 points
        // per second.
        trimmer.trimmerEdgeMoved(trimmer, new PointF(handle + 100, 0), TrimmerEdgeView.Position.RIGHT);
        assertEquals(1.0, trimmer.getTimeRange().getEnd().getSeconds(), 1e-3);

        // An end pulled before the start stops at the shortest trim length.
        trimmer.trimmerEdgeMoved(trimmer, new PointF(0, 0), TrimmerEdgeView.Position.RIGHT);
        assertEquals(Time.minTrimTime().getSeconds(), trimmer.getTimeRange().getDuration().getSeconds(), 1e-3);
    }

    @Test
    public void aDragMovesThePartWithoutLeavingTheSong() {
        TrimmerMusicDetailLayout trimmer = trimmer();

        // A drag of 100 points at 100 points per second shifts the part by 1 s, from 2 s to 3 s,
        // and its 3 s duration is kept.
        trimmer.trimmerDragMoved(trimmer, new PointF(100, 0));
        assertEquals(3.0, trimmer.getTimeRange().getStart().getSeconds(), 1e-3);
        assertEquals(3.0, trimmer.getTimeRange().getDuration().getSeconds(), 1e-3);

        // A 5000-point drag would carry the part past the song, so it stops with its end at the
        // song's 10 s end.
        trimmer.trimmerDragMoved(trimmer, new PointF(5000, 0));
        assertEquals(10.0, trimmer.getTimeRange().getEnd().getSeconds(), 1e-3);
    }
}
