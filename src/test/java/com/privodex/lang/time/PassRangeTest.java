/*
 * Checks that a PassRange counts a range as valid only once one is set that moves forward in time.
 * A negative duration is refused, and copying from null gives no valid ranges.
 */
package com.privodex.lang.time;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassRangeTest {

    @Test
    public void onlyRangesThatPassTimeAreValid() {
        PassRange passRange = new PassRange();
        assertFalse(passRange.isPrimaryRangeValid());
        assertFalse(passRange.isSecondaryRangeValid());

        passRange.setPrimaryRange(new TimeRange(Time.zero(), new Time(2.0)));
        // This range starts at 8 and has duration −1, which runs backwards, so it is not valid.
        passRange.setSecondaryRange(new TimeRange(new Time(8.0), new Time(-1.0)));
        assertTrue(passRange.isPrimaryRangeValid());
        assertFalse(passRange.isSecondaryRangeValid());
    }

    @Test
    public void copyOfNoPassRangePassesNothing() {
        // The cast picks the copy constructor, which accepts null and leaves both ranges unset.
        PassRange copy = new PassRange((PassRange) null);

        assertFalse(copy.isPrimaryRangeValid());
        assertFalse(copy.isSecondaryRangeValid());
    }
}
