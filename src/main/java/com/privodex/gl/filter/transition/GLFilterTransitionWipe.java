/*
 * Wipe transition: the primary frame fills the area left of a vertical edge that moves from x 0 to
 * x 1 with the eased time ratio, and the incoming frame fills the area to its right. The easing
 * curve is built from two Bezier segments joined in sequence. Only the shader source and the curve
 * are defined here; the rest comes from GLFilterTransitionBasic.
 */
package com.privodex.gl.filter.transition;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierMulti;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.gl.GLContext;

/**
 * @hide
 */

public class GLFilterTransitionWipe extends GLFilterTransitionBasic {

    /**
     * moveWipe.x lies in [0, 1) exactly when the primary x is below t, so at t = 0.33 the columns
     * with x < 0.33 show primary. The edge test uses the primary coordinate, while input is
     * sampled at its own coordinate.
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
            "   mediump vec2 moveWipe = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveWipe.x < 1.0 && moveWipe.x >= 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "}";

    /**
     * 생성자.
     *
     * @param context GL context
     */
    public GLFilterTransitionWipe(GLContext context) {
        super(context);
    }

    /**
     * 기본적인 커브 값을 재정의 합니다.
     *
     * @return 커브 a, b, c, d
     */
    @Override
    public BezierInterface defaultBezier() {
        // First segment, with start force (0, 0) and end force (1, 1); it is calculated before
        // being combined.
        BezierRatio bezier1 = new BezierRatio();
        bezier1.setStartForce(new PointD(0.0, 0.0));
        bezier1.setEndForce(new PointD(1.0, 1.0));
        bezier1.calculate();

        BezierRatio bezier2 = new BezierRatio();
        bezier2.setStartForce(new PointD(0.93, 0.0));
        bezier2.setEndForce(new PointD(0.41, 1.0));
        bezier2.calculate();

        // BezierMulti joins the two calculated curves in order. The duration split and the ratio
        // split each sum to 1.
        BezierMulti bezier = new BezierMulti(bezier1, bezier2);
        bezier.setDurations(0.33, 0.67);
        bezier.setRatios(0.0032, 0.9968);

        return bezier;
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }


    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
