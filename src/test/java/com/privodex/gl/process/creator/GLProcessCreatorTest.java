/*
 * Checks that GLProcessCreator.getProcess builds a process of the class named in an OptionMap and
 * applies the map's name and opacity to it. It returns null when the named class cannot be found
 * or is not a GLProcess.
 */
package com.privodex.gl.process.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.frame.GLFilterColorFrame;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLProcessCreatorTest {

    @Test
    public void buildsTheClassNamedInTheMap() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);

        // The map is built from key/value pairs: the class to build, its name and its opacity.
        GLProcess process = GLProcessCreator.getProcess(new OptionMap(
                "class", GLFilterSharpen.class.getName(), "name", "GLAddonProcess_a_1_2", "opacity", 0.5f), null, context);

        assertTrue(process instanceof GLFilterSharpen);
        assertEquals("GLAddonProcess_a_1_2", process.getName());
        // The 0.5f opacity from the map is read back exactly.
        assertEquals(0.5f, process.getOpacity(), 0);

        // Frame and canvas classes go through GLProcessCreatorAddCanvas.
        GLProcess frame = GLProcessCreator.getProcess(new OptionMap(
                "class", GLFilterColorFrame.class.getName(), "name", "frame"), null, context);
        // A frame class is still built as the class named in the map, and it keeps the given name.
        assertTrue(frame instanceof GLFilterColorFrame);
        assertEquals("frame", frame.getName());
    }

    @Test
    public void givesNullForAClassThatIsNoProcess() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);

        // A class name that loads nothing gives null rather than an exception.
        assertNull(GLProcessCreator.getProcess(new OptionMap("class", "com.privodex.gl.NoSuchProcess"), null, context));
        // String loads but is not a GLProcess, so it is also turned away with null.
        assertNull(GLProcessCreator.getProcess(new OptionMap("class", String.class.getName()), null, context));
    }
}
