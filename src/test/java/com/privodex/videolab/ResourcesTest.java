/*
 * Pins the ids of a colour and a style in the app's R class and checks that the other package's R
 * class gives the same colour id. It also checks that the colour id resolves at runtime to the
 * expected colour value and the colorPrimary entry name.
 */
package com.privodex.videolab;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void linkedResourcesKeepTheFirstCommitIds() {
        // The ids the first commit's R.java gives.
        assertEquals(0x7f060094, R.color.colorPrimary);
        assertEquals(0x7f120008, R.style.AppTheme);
        // Both R classes must give the same value for the colour.
        assertEquals(R.color.colorPrimary, com.privodex.R.color.colorPrimary);

        Context context = RuntimeEnvironment.getApplication();
        // The colour is fetched by the literal id rather than the R field, so a change to the R
        // class alone cannot make this check pass.
        assertEquals(0xFF202024, context.getColor(0x7f060094));
        assertEquals("colorPrimary", context.getResources().getResourceEntryName(0x7f060094));
    }
}
