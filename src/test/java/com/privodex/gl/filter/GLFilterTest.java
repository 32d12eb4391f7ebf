package com.privodex.gl.filter;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.transform.GLFilterMeanResize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLFilterTest {

    @Test
    public void drawsIntoAPoolBufferOfTheOutputSizeThatIsNotItsInput() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);
        GLFilter filter = new GLFilter(context);

        // The input is a free pool buffer of the output's size, so the pool could hand it out.
        GLBuffer input = GLBufferPool.defaultPool().poolBuffer(new Size(8, 8));
        assertNotSame(input, filter.processBuffer(input, null));

        filter.setOutputSizeForced(new Size(3, 2));
        assertTrue(filter.processBuffer(input, null).equalsSize(new Size(3, 2)));
    }

    @Test
    public void meanResizeShrinksALargeImageToASmallThumbnail() {
        GLFilterMeanResize resize = new GLFilterMeanResize(new GLContext(GLContext.Mode.Offscreen));
        resize.setOutputSizeForced(new Size(30, 20));

        // 40 times smaller along each side, so more taps than the first 15 are read.
        GLBuffer input = GLBufferPool.defaultPool().poolBuffer(new Size(1200, 800));
        assertTrue(resize.processBuffer(input, null).equalsSize(new Size(30, 20)));
    }
}
