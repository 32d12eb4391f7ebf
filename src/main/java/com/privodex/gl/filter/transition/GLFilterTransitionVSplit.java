/*
 * Vertical split transition: the incoming frame stays in place while a centered vertical band of
 * the primary frame widens with the eased time ratio until it fills the frame. Only the shader
 * source and the easing curve are defined here; everything else comes from
 * GLFilterTransitionBasic.
 */
package com.privodex.gl.filter.transition;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.gl.GLContext;

/**
 * @hide
 */

public class GLFilterTransitionVSplit extends GLFilterTransitionBasic {

    /**
     * With t = timeRatioCurved, the left test holds for 0 ≤ x ≤ 0.5 − t/2 and the right test for
     * 0.5 + t/2 ≤ x ≤ 1. Input is sampled at its own unshifted coordinate, so it is cropped rather
     * than moved. At t = 0.4, input covers x ≤ 0.3 and x ≥ 0.7. At t = 1, only the edges x = 0 and
     * x = 1 keep input.
     */
    public static final String FRAGMENT =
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
                    "   mediump vec2 moveLeftInputHalfCoordinate = vec2(varTextureCoordinate.x + 0.5 + (timeRatioCurved * 0.5), varTextureCoordinate.y);\n" +
                    "   mediump vec2 moveRightInputHalfCoordinate = vec2(varTextureCoordinate.x - 0.5 - (timeRatioCurved * 0.5), varTextureCoordinate.y);\n" +
                    "   \n" +
                    "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
                    "   \n" +
                    "   if(moveLeftInputHalfCoordinate.x <= 1.0 && moveLeftInputHalfCoordinate.x >= 0.5 ||\n" +
                    "      moveRightInputHalfCoordinate.x <= 0.5 && moveRightInputHalfCoordinate.x >= 0.0)\n" +
                    "   {\n" +
                    "       gl_FragColor = inputColor;\n" +
                    "   }\n" +
                    "   else\n" +
                    "   {\n" +
                    "       gl_FragColor = primaryColor;\n" +
                    "   }\n" +
                    "}";

    private BezierRatio mBezierRatio;

    /**
     * 생성자.
     *
     * @param context GL context
     */
    public GLFilterTransitionVSplit(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

    /**
     * 기본적인 커브 값을 재정의 합니다.
     *
     * @return 커브 a, b, c, d
     */
    @Override
    public BezierInterface defaultBezier() {
        // A new curve is built and calculated on every call, so callers never share an instance.
        BezierRatio bezier = new BezierRatio();
        bezier.setStartForce(new PointD(1.0, 0.0));
        bezier.setEndForce(new PointD(0.3, 1.0));
        bezier.calculate();

        return bezier;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
