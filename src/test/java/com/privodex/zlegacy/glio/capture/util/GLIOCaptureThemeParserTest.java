/*
 * Feeds GLIOCaptureThemeParser JSON text and checks the theme and filter models it returns, then
 * asks a filter for its GL process with a given orientation and flip. The first test covers a
 * filter whose process list mixes a real class name with one that does not exist, plus a filter
 * with no processes key. The second checks that text which is not theme JSON gives an empty list
 * instead of throwing.
 */
package com.privodex.zlegacy.glio.capture.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;
import com.privodex.zlegacy.glio.process.GLIOProcessGroup;
import com.privodex.zlegacy.glio.process.GLIOProcessSmoothing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GLIOCaptureThemeParserTest {

    @Test
    public void parsesThemesIntoFiltersThatBuildTheirProcesses() {
        ArrayList<GLIOCaptureTheme> themes = GLIOCaptureThemeParser.parse("[{\"name\":\"Soft\",\"filters\":["
                + "{\"name\":\"Skin\",\"freeWithReview\":true,\"processes\":[\"" + GLIOProcessSmoothing.class.getName() + "\",\"no.such.Process\"]},"
                + "{\"name\":\"Plain\"}]}]");

        assertEquals(1, themes.size());
        GLIOCaptureFilter skin = themes.get(0).getFilters().get(0);
        assertEquals("Skin", skin.name);
        assertTrue(skin.freeWithReview);
        // A filter with no "processes" key ends up with an empty process list.
        assertEquals(0, themes.get(0).getFilters().get(1).getProcesses().size());

        // A class that cannot be made is left out; the rest take the orientation and flip.
        GLIOProcessGroup group = (GLIOProcessGroup) skin.getGLProcess(RuntimeEnvironment.getApplication(), Orientation.DEGREE_90, Flip.HORIZONTAL);
        // Of the two listed names only the smoothing class is built, so the group holds one
        // process.
        assertEquals(1, group.getProcesses().size());
        assertEquals(Orientation.DEGREE_90, group.getProcess(0).getOrientation());
        assertEquals(Flip.HORIZONTAL, group.getProcess(0).getFlip());
    }

    @Test
    public void textThatIsNotThemeJsonGivesNoThemes() {
        assertEquals(0, GLIOCaptureThemeParser.parse("{not json").size());
        // Even well-formed JSON with a number where a filter object belongs yields no themes at
        // all.
        assertEquals(0, GLIOCaptureThemeParser.parse("[{\"filters\":[1]}]").size());
    }
}
