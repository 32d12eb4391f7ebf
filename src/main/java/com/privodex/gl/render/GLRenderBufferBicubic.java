/*
 * Renders a texture through a shader pair that can sample it with bicubic B-spline filtering
 * instead of a single fetch, reusing the GLRenderBuffer pipeline. The vertex shader places the
 * quad through primaryMatrix and turns texture coordinates into texel units. The fragment shader
 * runs a four-fetch bicubic filter when resizable is true and a plain lookup otherwise. The class
 * only swaps in these shader sources and, after the base program setup, looks up the locations of
 * the two extra uniforms, textureSize and resizable, so they can be set before drawing.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;

public class GLRenderBufferBicubic extends GLRenderBuffer {

    /**
     * Positions are mapped from the clip range -1..1 to 0..1, multiplied by primaryMatrix and
     * mapped back, so the matrix acts in a 0..1 space. Texture coordinates are also converted to
     * texel units minus 0.5 so the fragment shader can split them into a texel index and a
     * fraction; with textureSize 256 and coordinate 0.5 this gives 127.5.
     */
    public static final String VERTEX = "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 textureSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varTextureCoordinateBicubic;\n" +
            "varying vec2 varTextureScale;\n" +
            "\n" +
            "uniform mat4 primaryMatrix;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 targetSize = textureSize;\n" +
            " \n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    affineVertex = primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            " \n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varTextureScale = 1.0 / targetSize;\n" +
            "    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}\n";

    /**
     * cubicValue gives the four cubic B-spline weights for fraction x, summing to 1; for x=0.5
     * they are 1/48, 23/48, 23/48, 1/48. The bicubic branch folds each weight pair into a sum s
     * and an offset within the pair, so four fetches between texel centres, under linear
     * filtering, reproduce the 4x4 kernel; from 127.5, c.x is 126.5, s.x is 0.5 and offset.x is
     * about 127.46, then scaled back to 0..1. With premultipliedAlphaEnabled, rgb is divided by
     * alpha and alpha at or below 0.001 gives transparent black; opacity scales alpha either way.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varTextureCoordinateBicubic;\n" +
                    "varying highp vec2 varTextureScale;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform bool resizable;\n" +
                    "uniform highp float opacity;\n" +
                    "uniform bool premultipliedAlphaEnabled;\n" +
                    "\n" +
                    "highp vec4 cubicValue(highp float x){\n" +
                    "    highp float x2 = x * x;\n" +
                    "    highp float x3 = x2 * x;\n" +
                    "    highp vec4 w;\n" +
                    "\n" +
                    "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
                    "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
                    "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
                    "    w.w =  x3;\n" +
                    "    \n" +
                    "    return w / 6.0;\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 resultColor;\n" +
                    "\n" +
                    "    if(resizable){\n" +
                    "        highp float fx = fract(varTextureCoordinateBicubic.x);\n" +
                    "        highp float fy = fract(varTextureCoordinateBicubic.y);\n" +
                    "        highp vec2 textureCoordinate = vec2(varTextureCoordinateBicubic.x - fx,\n" +
                    "                                            varTextureCoordinateBicubic.y - fy);\n" +
                    "        highp vec4 xcubic = cubicValue(fx);\n" +
                    "        highp vec4 ycubic = cubicValue(fy);\n" +
                    "\n" +
                    "        highp vec4 c = vec4(textureCoordinate.x - 0.5,\n" +
                    "                            textureCoordinate.x + 1.5, \n" +
                    "                            textureCoordinate.y - 0.5,\n" +
                    "                            textureCoordinate.y + 1.5);\n" +
                    "\n" +
                    "        highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
                    "                            xcubic.z + xcubic.w,\n" +
                    "                            ycubic.x + ycubic.y,\n" +
                    "                            ycubic.z + ycubic.w);\n" +
                    "\n" +
                    "        highp vec4 offset = c + vec4(xcubic.y,\n" +
                    "                                     xcubic.w,\n" +
                    "                                     ycubic.y,\n" +
                    "                                     ycubic.w) / s;\n" +
                    "\n" +
                    "        lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTextureScale);\n" +
                    "        lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTextureScale);\n" +
                    "        lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTextureScale);\n" +
                    "        lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTextureScale);\n" +
                    "\n" +
                    "        highp float sx = s.x / (s.x + s.y);\n" +
                    "        highp float sy = s.z / (s.z + s.w);\n" +
                    "\n" +
                    "        resultColor = mix(mix(sample3, sample2, sx),\n" +
                    "                          mix(sample1, sample0, sx), sy);\n" +
                    "    }   \n" +
                    "    else {\n" +
                    "        resultColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "    } \n" +
                    "\n" +
                    "    if(premultipliedAlphaEnabled){\n" +
                    "        if(resultColor.a > 0.001)\n" +
                    "            gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a * opacity);\n" +
                    "        else\n" +
                    "            gl_FragColor = vec4(0.0);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        gl_FragColor = vec4(resultColor.rgb, resultColor.a * opacity);\n" +
                    "    }\n" +
                    "}";

    // Uniforms.
    protected int mTextureSizeUniformId;
    /**
     * Location of the resizable uniform, which chooses the bicubic branch; it is filled together
     * with mTextureSizeUniformId in initProgramBack.
     */
    protected int mResizableUniformId;

    // Init.
    protected GLRenderBufferBicubic() { }
    /**
     * Runs the no-argument constructor, then hands the context to initContext with shouldInit
     * passed through unchanged.
     */
    public GLRenderBufferBicubic(GLContext glContext, boolean shouldInit) {
        this();
        initContext(glContext, shouldInit);
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        // The base setup runs first, and the lookups then query mProgramId for the two uniforms
        // this shader pair adds beyond the base ones.
        super.initProgramBack();

        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }
}
