/*
 * Splits the input into two bands, one at each y edge, which shrink toward those edges while the
 * primary texture shows through a widening middle band. The shader shifts y by +(0.5 + t/2) and by
 * −(0.5 + t/2). It keeps the input wherever either shifted value lands in its half-range, which
 * leaves the input on y in [0, 0.5 − t/2] and [0.5 + t/2, 1]. At t = 0.5 the input keeps y ≤ 0.25
 * and y ≥ 0.75, with the primary between. The input is sampled at the unshifted coordinate, so its
 * bands are cropped rather than moved. A custom ease curve is supplied through defaultBezier.
 */
package com.privodex.gl.filter.transition;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionHSplit extends GLFilterTransitionBasic {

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
            "   mediump vec2 moveLeftInputHalfCoordinate = vec2(varTextureCoordinate.x, varTextureCoordinate.y + 0.5 + (timeRatioCurved * 0.5));\n" +
            "   mediump vec2 moveRightInputHalfCoordinate = vec2(varTextureCoordinate.x, varTextureCoordinate.y - 0.5 - (timeRatioCurved * 0.5));\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveLeftInputHalfCoordinate.y <= 1.0 && moveLeftInputHalfCoordinate.y >= 0.5 ||\n" +
            "      moveRightInputHalfCoordinate.y <= 0.5 && moveRightInputHalfCoordinate.y >= 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // MARK: - Instance Constructor Methods

    public GLFilterTransitionHSplit(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

    @Override
    public BezierInterface defaultBezier() {
        // The start force (1, 0) and end force (0.3, 1) are both set before calculate is called,
        // and the calculated curve is returned in place of the superclass default.
        BezierRatio layerBezierObject = new BezierRatio();
        layerBezierObject.setStartForce(new PointD(1.0, 0.0));
        layerBezierObject.setEndForce(new PointD(0.3, 1.0));
        layerBezierObject.calculate();

        return layerBezierObject;
    }

}
