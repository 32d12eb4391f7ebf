/*
 * Checks Transform3D arithmetic and timing. combine returns a new transform that adds translations
 * and angles and multiplies scales. A translate-and-scale motion progresses over its own duration
 * from its range start. The animations that Transform3DAnimationCreator builds from option strings
 * move opacity and position between a resting transform and an end state.
 */
package com.privodex.lang.transform;

import static org.junit.Assert.assertEquals;

import com.privodex.geometry.SizeF;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Transform3DTest {

    @Test
    public void combineAddsMovesAndAnglesAndMultipliesScales() {
        Transform3D base = new Transform3D();
        base.translate.x = 0.5;
        base.scale.sx = 2.0;
        base.setDegree(30.0);

        Transform3D delta = new Transform3D();
        delta.translate.x = 0.25;
        delta.scale.sx = 1.5;
        delta.setDegree(15.0);

        // Expected values: 0.5 + 0.25 = 0.75, 2 × 1.5 = 3, the y scale stays 1 × 1, and 30 + 15 =
        // 45 degrees. base keeps its 0.5, so combine does not change its receiver.
        Transform3D result = base.combine(delta);

        assertEquals(0.75, result.translate.x, 0.0);
        assertEquals(3.0, result.scale.sx, 0.0);
        assertEquals(1.0, result.scale.sy, 0.0);
        assertEquals(45.0, result.getViewDegree(), 0.0);
        assertEquals(0.5, base.translate.x, 0.0);
    }

    @Test
    public void motionProgressesOverItsDurationFromTheRangeStart() {
        Transform3DTranslateAndScaleMotion motion = new Transform3DTranslateAndScaleMotion(1.0f, 1.4f, new SizeF(1080, 1920));
        // The 4 s duration, not the range's 10 s, sets the pace. The motion starts at 1 s and
        // reaches full scale at 5 s.
        motion.setTimeRange(new TimeRange(new Time(1.0), new Time(10.0)));
        motion.setDuration(new Time(4.0));

        // 3 s is halfway through 1–5 s: 1.0 + 0.5 × 0.4 = 1.2. 8 s is past 5 s, so the scale stays
        // at 1.4.
        assertEquals(1.2, motion.getTransform3D(new Time(3.0)).scale.sx, 1e-6);
        assertEquals(1.4, motion.getTransform3D(new Time(8.0)).scale.sx, 1e-6);
    }

    @Test
    public void createdAnimationsRunBetweenRestingAndAwayTransforms() {
        Transform3D resting = new Transform3D();
        TimeRange range = new TimeRange(Time.zero(), new Time(1.0));

        OptionMap fadeIn = new OptionMap();
        fadeIn.put("timeRange", range);
        fadeIn.put("animation-type", "1");
        fadeIn.put("inout-type", "0");
        fadeIn.put("origin-opacity", "0.8");
        // With these option strings, the asserts expect opacity to rise from 0 at the range start
        // to the origin-opacity of 0.8 at its end.
        Transform3DAnimation fade = Transform3DAnimationCreator.transform3DAnimation(resting, fadeIn);
        assertEquals(0.0, fade.opacityTime(Time.zero()), 1e-6);
        assertEquals(0.8, fade.opacityTime(new Time(1.0)), 1e-6);

        OptionMap rightOut = new OptionMap();
        rightOut.put("timeRange", range);
        rightOut.put("animation-type", "4");
        rightOut.put("inout-type", "1");
        // Here x moves from the resting 0 to 2.0 over the second, and opacity is 1 at the end.
        Transform3DAnimation right = Transform3DAnimationCreator.transform3DAnimation(resting, rightOut);
        assertEquals(0.0, right.getTransform3D(Time.zero()).translate.x, 1e-6);
        assertEquals(2.0, right.getTransform3D(new Time(1.0)).translate.x, 1e-6);
        // The move follows the straight transform curve, not the opacity's ease-in.
        assertEquals(1.0, right.getTransform3D(new Time(0.5)).translate.x, 1e-6);
        assertEquals(1.0, right.opacityTime(new Time(1.0)), 1e-6);
    }
}
