/*
 * Extends the additional render buffer with bicubic resampling for a source texture whose size
 * differs from the target size. The vertex shader also emits a texel-space coordinate and the size
 * of one texel, both derived from the textureSize uniform. When resizable is set, the fragment
 * shader combines four bilinear fetches into a cubic B-spline filter; otherwise it samples once.
 * Clipping, premultiplied alpha and opacity then work as in the parent shader. updateData reads
 * the source size from the update options, compares it with mTargetSize to set resizable, and
 * uploads both uniforms.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderBufferAdditionalBicubic extends GLRenderBufferAdditional {

    // Default Public
    public final static String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 textureSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varTextureCoordinateBicubic;\n" +
            "varying vec2 varTextureScale;\n" +
            "\n" +
            "uniform mat4 primaryMatrix;\n" +
            "uniform mat4 secondaryMatrix;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 targetSize = textureSize;\n" +
            " \n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    affineVertex = primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            " \n" +
            "    varTextureCoordinate = (secondaryMatrix * textureCoordinate).xy;\n" +
            "    varTextureScale = 1.0 / targetSize;\n" +
            "    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}\n";

    /**
     * cubicValue returns the four cubic B-spline weights for fractional offset x; they sum to 1,
     * for example (1,4,1,0)/6 at x=0. Each weight pair is merged into one fetch placed between two
     * texels, where linear filtering returns their weighted sum; the fetches are then mixed by
     * each pair's share of the weight, so at fx=0 the left pair gets 5/6. With premultiplied
     * alpha, colour is divided by alpha when alpha exceeds 0.001, and the fragment becomes fully
     * transparent otherwise. Clipped fragments become black that keeps the source alpha times
     * opacity.
     */
    public final static String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varTextureCoordinateBicubic;\n" +
            "varying highp vec2 varTextureScale;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool resizable;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "\n" +
            "uniform bool clipEnabled;\n" +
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
            "    if(!clipEnabled ||\n" +
            "       (varTextureCoordinate.x <= 1.0 && varTextureCoordinate.x >= 0.0 &&\n" +
            "        varTextureCoordinate.y <= 1.0 && varTextureCoordinate.y >= 0.0)) \n" +
            "    {\n" +
            "        if(premultipliedAlphaEnabled){\n" +
            "            if(resultColor.a > 0.001)\n" +
            "                gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a * opacity);\n" +
            "            else\n" +
            "                gl_FragColor = vec4(0.0);\n" +
            "        }\n" +
            "        else {\n" +
            "            gl_FragColor = vec4(resultColor.rgb, resultColor.a * opacity);\n" +
            "        }\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, resultColor.a * opacity);\n" +
            "    }\n" +
            "}";

    // Default Protected
    protected boolean mResizable;
    /**
     * Last source size seen, kept between calls; it is null until an update carries a size, and
     * updateData uploads it on every call, so the first update must include one.
     */
    protected SizeF mTextureSize;
    protected int mTextureSizeUniformId;
    protected int mResizableUniformId;

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    protected GLRenderBufferAdditionalBicubic() {
        super();
    }

    public GLRenderBufferAdditionalBicubic(GLContext context, boolean isExtended) {
        this();
        initContext(context, isExtended);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // These two uniforms exist only in this class's shaders; the parent's uniforms are looked
        // up by super.initProgramBack first.
        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    /**
     * The size comes from "buffer" first, then "texture", then "size", the last only when "id" is
     * also present; if none of these keys is present, mResizable and mTextureSize keep their
     * previous values. For example, a 1920x1080 source drawn into a 1280x720 target sets
     * mResizable, while equal sizes take the single-fetch path.
     */
    @Override
    public void updateData(OptionMap info, GLBuffer buffer) {
        super.updateData(info, buffer);

        if (info.containsKey("buffer") || info.containsKey("texture") || (info.containsKey("id") && info.containsKey("size"))) {
            Size textureSize;
            if (info.containsKey("buffer")) {
                textureSize = ((GLBuffer)info.get("buffer")).getSize();
            } else if (info.containsKey("texture")) {
                textureSize = ((GLTexture)info.get("texture")).size;
            } else {
                textureSize = (Size)info.get("size");
            }
            mResizable = !textureSize.equals(mTargetSize);
            mTextureSize = textureSize.toFloatSize();
        }

        // Bicubic sampling is enabled in the shader only when the sizes differ.
        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);

        // The shader inverts this size to get the texel scale, so a zero width or height would
        // give an infinite scale.
        GLES20.glUniform2f(mTextureSizeUniformId, mTextureSize.width, mTextureSize.height);
    }
}
