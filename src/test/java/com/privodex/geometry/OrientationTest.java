/*
 * Checks that Orientation.fromInt brings -90 and 450 back into range by one full turn. It also
 * checks that an angle not on a right angle gives DEGREE_NONE, and that EXIF codes keep only their
 * rotation.
 */
package com.privodex.geometry;

import static org.junit.Assert.assertEquals;

import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    @Test
    public void fromIntWrapsOnceAndRejectsOtherAngles() {
        assertEquals(Orientation.DEGREE_270, Orientation.fromInt(-90));
        assertEquals(Orientation.DEGREE_90, Orientation.fromInt(450));
        // 45 is not a multiple of 90, so it falls to DEGREE_NONE, which reports 0 degrees.
        assertEquals(Orientation.DEGREE_NONE, Orientation.fromInt(45));
        assertEquals(0, Orientation.DEGREE_NONE.asDegree());
    }

    @Test
    public void exifCodesKeepOnlyTheirRotation() {
        // TRANSPOSE both mirrors and turns; only its 90-degree turn is kept.
        assertEquals(Orientation.DEGREE_90, Orientation.fromExifOrientation(ExifInterface.ORIENTATION_TRANSPOSE));
        assertEquals(Orientation.DEGREE_180, Orientation.fromExifOrientation(ExifInterface.ORIENTATION_FLIP_VERTICAL));
    }
}
