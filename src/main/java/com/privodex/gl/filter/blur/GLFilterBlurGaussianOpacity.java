/*
 * Only reorders the constructor arguments and turns on the shrink step of GLFilterBlurGaussian;
 * all the drawing is inherited.
 */
package com.privodex.gl.filter.blur;

import com.privodex.gl.GLContext;

/**
 * A gaussian blur worked out on a copy shrunk to a standard length, then mixed over the input by
 * opacity; transitions fade the blur in and out through opacity and spacing.
 */
public class GLFilterBlurGaussianOpacity extends GLFilterBlurGaussian {

    /**
     * @param standardLength longer side of the shrunk copy
     * @param radius         taps on each side of the centre
     * @param sigma          gaussian spread, in taps
     */
    public GLFilterBlurGaussianOpacity(GLContext context, double standardLength, int radius, double sigma) {
        // A positive standard length makes the parent create its resize filter; a value of 0 or
        // less blurs at full size instead.
        super(radius, (float) sigma, standardLength, context);
    }
}
