/*
 * Uncover transition: a fragment shader slides the incoming texture to the right by the eased time
 * ratio and shows the primary texture wherever the shifted coordinate falls outside (0, 1]. Only
 * the shader source and the easing curve are defined here; the rest is inherited from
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

public class GLFilterTransitionUncover extends GLFilterTransitionBasic {

    /**
     * At timeRatioCurved 0 every fragment shows input. At 0.4, a pixel at x 0.3 samples x −0.1,
     * which is out of range, so the left 40% shows primary and the input appears shifted right. A
     * pixel exactly at the shift shows primary because the lower bound is exclusive.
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
            "   mediump vec2 moveInputTextureCoordinate = vec2(varTextureCoordinate.x - timeRatioCurved, varTextureCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, moveInputTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveInputTextureCoordinate.x <= 1.0 && moveInputTextureCoordinate.x >0.0)\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "}";

    /**
     * 생성자.
     *
     * @param context GL context
     */
    public GLFilterTransitionUncover(GLContext context) {
        super(context);
    }

    /**
     * 기본적인 커브 값을 재정의 합니다.
     *
     * @return 커브 a, b, c, d
     */
    @Override
    public BezierInterface defaultBezier() {
        // Fixed control points; calculate() runs before returning so the curve is ready when the
        // base class uses it.
        BezierRatio bezier = new BezierRatio();
        bezier.setStartForce(new PointD(0.93, 0.0));
        bezier.setEndForce(new PointD(0.11, 1.0));
        bezier.calculate();

        return bezier;
    }

    @Override
    protected void initContext(final GLContext context) {
        super.initContext(context);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
