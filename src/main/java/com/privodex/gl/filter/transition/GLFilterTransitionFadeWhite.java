/*
 * Fades the input texture to opaque white, then fades white to the primary texture. For
 * timeRatioCurved below 0.5 the input is mixed toward white by weight 2·t. From 0.5 on, white is
 * mixed toward the primary by (t − 0.5)·2. For example, t = 0.4 gives 80% white over the input, t
 * = 0.9 gives 80% primary over white, and t = 0.5 exactly yields pure white.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionFadeWhite extends GLFilterTransitionBasic {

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
        "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
        "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
        "   lowp vec4 whiteColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
        "   \n" +
        "   if(timeRatioCurved < 0.5)\n" +
        "   {\n" +
        "       gl_FragColor = mix(inputColor, whiteColor, timeRatioCurved * 2.0);\n" +
        "   }\n" +
        "   else\n" +
        "   {\n" +
        "       gl_FragColor = mix(whiteColor, primaryColor, (timeRatioCurved - 0.5) * 2.0);\n" +
        "   }\n" +
        "}";

    @Override
    protected String fragmentText() {
        // Returned in place of the superclass's fragment text.
        return FRAGMENT;
    }

    // MARK: - Instance Constructor Methods

    public GLFilterTransitionFadeWhite(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

}
