/*
 * Checks that the basic transition filter's progress, mTimeRatio, runs from 0 to 1 across its time
 * range and clamps outside it, and that the direction-blur transition's inner blur is fully opaque
 * at the midpoint.
 */
package com.privodex.gl.filter.transition;

import static org.junit.Assert.assertEquals;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLFilterTransitionBasicTest {

    /**
     * Draws one frame at the given time and reads the progress that frame set. Direct field access
     * works because the test shares the filter's package.
     */
    private static double progressAt(GLFilterTransitionBasic transition, GLBuffer input, long micros) {
        GLProcess.Option option = new GLProcess.Option();
        option.time = new Time(micros);
        transition.processBuffer(input, option);
        return transition.mTimeRatio;
    }

    @Test
    public void progressRunsFromZeroToOneOverTheTimeRange() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);
        GLFilterTransitionDissolve transition = new GLFilterTransitionDissolve(context);
        transition.setPrimaryBuffer(new GLBuffer(new Size(4, 4), context));
        // Starts at 1 s and lasts 2 s, so progress is (t − 1) / 2 between 1 s and 3 s.
        transition.setTimeRange(new TimeRange(new Time(1000000L), new Time(2000000L)));

        GLBuffer input = new GLBuffer(new Size(4, 4), context);

        // 0 s comes before the start, so the progress is 0. 1.5 s gives 0.25, 2.0 s gives 0.5, and
        // 5 s is past the end at 3 s, so it is held at 1.
        assertEquals(0.0, progressAt(transition, input, 0L), 0);
        assertEquals(0.25, progressAt(transition, input, 1500000L), 1e-9);
        assertEquals(0.5, progressAt(transition, input, 2000000L), 1e-9);
        // The dissolve's curve is linear, so the shader's curved ratio follows the plain one.
        assertEquals(0.5, transition.mTimeRatioCurved, 1e-9);
        assertEquals(1.0, progressAt(transition, input, 5000000L), 0);
    }

    @Test
    public void directionBlurBlursFullyMidway() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);
        GLFilterTransitionDirectionBlur transition = new GLFilterTransitionDirectionBlur(context);
        transition.setPrimaryBuffer(new GLBuffer(new Size(4, 4), context));
        transition.setTimeRange(new TimeRange(Time.zero(), new Time(2000000L)));

        // 1 s is the middle of the 0–2 s range.
        progressAt(transition, new GLBuffer(new Size(4, 4), context), 1000000L);
        assertEquals(1f, transition.mDirectionalBlurFilter.getOpacity(), 0f);
    }
}
