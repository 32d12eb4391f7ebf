/*
 * Slides the primary texture in from the high-x edge over an input that stays still. The shader
 * shifts primary x by t − 1 and shows the primary where that value lies in (0, 1], that is, where
 * x > 1 − t. Elsewhere the unshifted input shows. At t = 0.25, pixels with x above 0.75 show the
 * primary's first quarter, sampled at x − 0.75. defaultBezier supplies a two-segment curve for the
 * motion.
 */
package com.privodex.gl.filter.transition;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierMulti;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionSlide extends GLFilterTransitionBasic {

    // MARK: - Class Interface

    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   mediump vec2 movePrimaryCoordinate = vec2(- 1.0 + timeRatioCurved + varPrimaryCoordinate.x, varPrimaryCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, movePrimaryCoordinate);\n" +
            "   \n" +
            "   if(movePrimaryCoordinate.x <= 1.0 && movePrimaryCoordinate.x > 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // MARK: - Instance Constructor Methods

    public GLFilterTransitionSlide(GLContext context) {
        super(context);
    }

    @Override
    public BezierInterface defaultBezier() {

        // First segment: start force (1.0, 0.0) and end force (1.0, 1.0), calculated before it is
        // combined.
        BezierRatio linearRatio1 = new BezierRatio();
        linearRatio1.setStartForce(new PointD(1.0, 0.0));
        linearRatio1.setEndForce(new PointD(1.0, 1.0));
        linearRatio1.calculate();

        // Second segment, also calculated before it is passed to BezierMulti, which takes the
        // segments in this order.
        BezierRatio linearRatio2 = new BezierRatio();
        linearRatio2.setStartForce(new PointD(0.19, 0.74));
        linearRatio2.setEndForce(new PointD(0.13, 0.97));
        linearRatio2.calculate();

        BezierMulti multi = new BezierMulti(linearRatio1, linearRatio2);

        // The durations 0.33 + 0.67 and the ratios 0.288 + 0.712 each sum to 1.0, and each pair is
        // given in segment order.
        double controlDuration1 = 0.33;
        double controlRatio1 = 0.288;
        double controlDuration2 = 0.67;
        double controlRatio2 = 0.712;

        multi.setDurations(controlDuration1, controlDuration2);
        multi.setRatios(controlRatio1, controlRatio2);

        // The combined two-segment curve is returned in place of the superclass default.
        return multi;
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

}
