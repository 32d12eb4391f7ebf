/*
 * Fades the input to black, then fades black to the primary texture, switching at the midpoint of
 * timeRatioCurved. Below 0.5 the shader mixes the input with opaque black by weight 2·t, so t =
 * 0.25 gives a half-darkened input. From 0.5 on it mixes black with the primary by (t − 0.5)·2, so
 * t = 0.75 gives a half-revealed primary.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionFadeBlack extends GLFilterTransitionBasic {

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
            "   lowp vec4 blackColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "   \n" +
            "   if(timeRatioCurved < 0.5)\n" +
            "   {\n" +
            "       gl_FragColor = mix(inputColor, blackColor, timeRatioCurved * 2.0);\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = mix(blackColor, primaryColor, (timeRatioCurved - 0.5) * 2.0);\n" +
            "   }\n" +
            "}";

    @Override
    protected String fragmentText() {
        // At exactly t = 0.5 the else branch runs with a weight of 0, so the frame is fully black.
        // This text is returned in place of the superclass's fragment text.
        return FRAGMENT;
    }

    // MARK: - Instance Constructor Methods

    public GLFilterTransitionFadeBlack(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

}
