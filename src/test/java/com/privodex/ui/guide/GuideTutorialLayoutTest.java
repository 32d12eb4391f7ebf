/*
 * Covers tutorial completion flags. GuideTutorialLayout stores a flag per key, and GuideManager
 * reads the same flag back. Completing a tutorial therefore stops needsToShowTutorial and also
 * marks the tutorial as displayed. Flags are independent per key. The pinch-zoom layout, once
 * shown and tapped, completes the key for its own Type only and passes that Type to its listener.
 */
package com.privodex.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privodex.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTutorialLayoutTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tutorialShowsUntilCompletedAndNotAfter() {
        String key = "TRIM_TUTORIAL";

        assertTrue(GuideTutorialLayout.needsToShowTutorial(key));
        // Before completion the manager reads false for the same key, which matches
        // needsToShowTutorial being true.
        assertFalse(new GuideManager().getBoolValue(context, key));

        GuideTutorialLayout.completeTutorial(key);

        assertFalse(GuideTutorialLayout.needsToShowTutorial(key));
        // The guide manager reads the same flag as "already displayed".
        assertTrue(new GuideManager().getBoolValue(context, key));
        // Completing TRIM_TUTORIAL leaves any other key untouched.
        assertTrue(GuideTutorialLayout.needsToShowTutorial("ORDER_TUTORIAL_KEY"));
    }

    @Test
    public void tappingThePinchZoomTutorialCompletesItsTypeAndReportsIt() {
        List<GuidePinchZoomTutorialLayout.Type> dismissed = new ArrayList<>();
        GuidePinchZoomTutorialLayout layout = new GuidePinchZoomTutorialLayout(context);
        layout.setType(GuidePinchZoomTutorialLayout.Type.TRIM);
        // The listener receives the layout's Type, and the method reference collects it into the
        // list.
        layout.setOnEventListener(dismissed::add);
        // showHideLayout(true, false) is called first, so the tap below acts on a shown layout.
        layout.showHideLayout(true, false);

        layout.performClick();

        assertEquals(1, dismissed.size());
        assertEquals(GuidePinchZoomTutorialLayout.Type.TRIM, dismissed.get(0));
        // The stored key comes from Type.toStringKey, so the query must use the same conversion.
        // ADD_ON stays pending.
        assertFalse(GuideTutorialLayout.needsToShowTutorial(GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.TRIM)));
        assertTrue(GuideTutorialLayout.needsToShowTutorial(GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.ADD_ON)));
    }

}
