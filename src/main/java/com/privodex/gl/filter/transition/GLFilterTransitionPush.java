/*
 * Pushes the input toward higher x while the primary texture follows it in from the low-x edge,
 * both moving by timeRatioCurved. The shader shifts input x by −t and primary x by 1 − t. A pixel
 * shows the primary when its shifted x lies in (0, 1], which for x in [0, 1] means x ≤ t. At t =
 * 0.25 the first quarter shows the primary's last quarter (sampled at x + 0.75), and the rest
 * shows the input sampled at x − 0.25.
 */
package com.privodex.gl.filter.transition;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionPush extends GLFilterTransitionBasic {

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
        "   mediump vec2 moveInputCoordinate = vec2(varTextureCoordinate.x - timeRatioCurved, varTextureCoordinate.y);\n" +
        "   mediump vec2 movePrimaryCoordinate = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
        "   \n" +
        "   lowp vec4 inputColor = texture2D(inputTexture, moveInputCoordinate);\n" +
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

    public GLFilterTransitionPush(GLContext context) {
        super(context);
    }

    @Override
    public BezierInterface defaultBezier() {

        BezierRatio linearRatio1 = new BezierRatio();

        // The start force (0.95, 0.01) and end force (0.64, 1.0) are set before calculate, and the
        // result is returned in place of the superclass default curve.
        linearRatio1.setStartForce(new PointD(0.95, 0.01));
        linearRatio1.setEndForce(new PointD(0.64, 1.0));

        linearRatio1.calculate();

        return linearRatio1;
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

}
