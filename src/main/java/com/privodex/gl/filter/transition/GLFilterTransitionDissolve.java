/*
 * Cross-fades the input texture into the primary texture. The fragment shader samples each texture
 * at its own varying coordinate and writes mix(input, primary, timeRatioCurved), so 0 shows only
 * the input, 1 shows only the primary, and 0.25 gives 75% input plus 25% primary. The class adds
 * only this shader text through fragmentText, and it passes construction and context setup
 * straight to the superclass.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionDissolve extends GLFilterTransitionBasic {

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
            "   \n" +
            "   gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // MARK: - Instance Constructor Methods

    public GLFilterTransitionDissolve(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

}
