/*
 * Resizes an input frame with bicubic filtering, drawing four bilinear texture fetches per output
 * pixel instead of sixteen nearest ones. The output buffer size is taken from outputSize, or from
 * the input when outputSize is unset. Each pass, processAdditionalRenderOptionsBuffer uploads the
 * input's pixel size. The vertex shader turns that size into texel-space coordinates and a scale
 * factor back to 0..1, and the fragment shader turns those into the four weighted fetches.
 */
package com.privodex.zlegacy.glio.process;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;

import java.nio.FloatBuffer;

public class GLIOFilterBicubicResize extends GLIOFilter {

    /**
     * Holds -1 until initAttributes looks the location up, so the lookup happens once and later
     * calls reuse it.
     */
    protected int inputTextureSizeUniform = -1;
    /**
     * A zero width or height here means "keep the input size"; only a fully non-zero size forces a
     * resize.
     */
    public Size outputSize = new Size();

    @Override
    protected void initAttributes() {

        // The location is queried only while it still holds the -1 sentinel.
        if (this.inputTextureSizeUniform == -1){
            this.inputTextureSizeUniform = GLES20.glGetUniformLocation(this.programId, "inputTextureSize");
        }
    }

    @Override
    protected String vertexShaderString() {
        return BICUBIC_RESIZE_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return BICUBIC_RESIZE_FRAGMENT_SHADER;
    }

    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputSize) {
        // For example, outputSize 320x240 yields 320x240 whatever the input is, while 0x240 or
        // 320x0 falls back to inputSize.
        return this.outputSize.width != 0 && this.outputSize.height != 0
                ? this.outputSize
                : inputSize;
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {

        // A negative location is skipped, so opacity is forced to 1 only when the linked program
        // exposes that uniform.
        if (this.opacityUniform >= 0) {
            GLES20.glUniform1f(this.opacityUniform, 1.0f);
        }

        // Without this size the vertex shader cannot move to texel units, and textureScale
        // (1/size) would not map the fetch positions back to 0..1.
        GLES20.glUniform2f(this.inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
    }

    /**
     * inputTextureCoordinateBicubic is in texel units measured from texel centres, e.g. u=0.25 on a
     * 640-wide input gives 159.5.
     * textureScale converts back to 0..1.
     */
    public static final String BICUBIC_RESIZE_VERTEX_SHADER = "" +
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " uniform vec2 inputTextureSize;\n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " varying vec2 inputTextureCoordinateBicubic;\n" +
            " varying vec2 textureScale;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     \n" +
            "     textureScale = 1.0 / inputTextureSize;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            "     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize - 0.5;\n" +
            " }\n";

    /**
     * cubic(x) gives cubic B-spline weights for the texels at offsets -1, 0, +1 and +2 around the
     * floor texel; at x=0 they are (1,4,1,0)/6, which sum to 1. Each pair of weights is summed
     * into s. c holds the centres of texels -1 and +1, and the offset nudges each centre toward
     * its neighbour by the pair's weight ratio. One fetch between two centres then blends that
     * pair when the texture samples linearly. The last two mixes weight the four fetches by sx and
     * sy, the left and top share of each axis.
     */
    public static final String BICUBIC_RESIZE_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 inputTextureCoordinateBicubic;\n" +
            " varying highp vec2 textureScale;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " highp vec4 cubic(highp float x)\n" +
            " {\n" +
            "     highp float x2 = x * x;\n" +
            "     highp float x3 = x2 * x;\n" +
            "     highp vec4 w;\n" +
            "     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "     w.w =  x3;\n" +
            "     \n" +
            "     return w / 6.0;\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp float fx = fract(inputTextureCoordinateBicubic.x);\n" +
            "     highp float fy = fract(inputTextureCoordinateBicubic.y);\n" +
            "     highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n" +
            "                                         inputTextureCoordinateBicubic.y - fy);\n" +
            "     \n" +
            "     highp vec4 xcubic = cubic(fx);\n" +
            "     highp vec4 ycubic = cubic(fy);\n" +
            "     \n" +
            "     highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
            "                         inputTextureCoord.x + 1.5,\n" +
            "                         inputTextureCoord.y - 0.5,\n" +
            "                         inputTextureCoord.y + 1.5);\n" +
            "     \n" +
            "     highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
            "                         xcubic.z + xcubic.w,\n" +
            "                         ycubic.x + ycubic.y,\n" +
            "                         ycubic.z + ycubic.w);\n" +
            "     \n" +
            "     highp vec4 offset = c + vec4(xcubic.y,\n" +
            "                                  xcubic.w,\n" +
            "                                  ycubic.y,\n" +
            "                                  ycubic.w) / s;\n" +
            "     \n" +
            "     highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
            "     highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
            "     highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
            "     highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
            "     \n" +
            "     highp float sx = s.x / (s.x + s.y);\n" +
            "     highp float sy = s.z / (s.z + s.w);\n" +
            "     \n" +
            "     gl_FragColor = mix(mix(sample3, sample2, sx),\n" +
            "                        mix(sample1, sample0, sx), sy);\n" +
            " }\n";

}
