/*
 * Checks BezierRatio, which maps progress in 0..1 to an eased ratio shaped by two control forces.
 * The forces are set and then calculate is called. Also checks BezierMulti, which joins ratio
 * curves end to end, each over its own share of time and of output.
 */
package com.privodex.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BezierTest {

    @Test
    public void curveRunsFromZeroToOneThroughItsForces() {
        BezierRatio ease = new BezierRatio();
        ease.setStartForce(new PointD(0.42, 0.0));
        ease.setEndForce(new PointD(0.58, 1.0));
        ease.calculate();

        // Both ends are exact: 0 maps to 0 and 1 maps to 1.
        assertEquals(0.0, ease.getRatioValue(0.0), 0.0);
        assertEquals(1.0, ease.getRatioValue(1.0), 0.0);
        // Symmetric forces cross the middle at the middle, and ease in below the straight line
        assertEquals(0.5, ease.getRatioValue(0.5), 1e-4);
        assertTrue(ease.getRatioValue(0.25) < 0.25);

        // A new BezierRatio with no forces set and no calculate call also crosses 0.5 at 0.5.
        assertEquals(0.5, new BezierRatio().getRatioValue(0.5), 1e-4);
        // QUAD_IN stays under the diagonal at the midpoint, while the type that fromInt(2) gives
        // lies above it.
        assertTrue(BezierRatio.curve(BezierRatio.CurveType.QUAD_IN).getRatioValue(0.5) < 0.5);
        assertTrue(BezierRatio.curve(BezierRatio.CurveType.fromInt(2)).getRatioValue(0.5) > 0.5);
    }

    @Test
    public void multiJoinsSegmentsByDurationAndRatio() {
        BezierMulti multi = new BezierMulti(new BezierRatio(), new BezierRatio());
        multi.setDurations(0.2, 0.8);
        multi.setRatios(0.5, 0.5);

        // The first segment spans time 0..0.2 and output 0..0.5, so time 0.1 is its middle: 0.5 ×
        // 0.5 = 0.25.
        assertEquals(0.25, multi.getRatioValue(0.1), 1e-4);
        // At the joint, 0.2, the first segment is complete and has given its whole 0.5 share.
        assertEquals(0.5, multi.getRatioValue(0.2), 1e-4);
        assertEquals(1.0, multi.getRatioValue(1.0), 1e-4);
    }
}
