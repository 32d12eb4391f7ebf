/*
 * Blends the input image into a full-size original only where the original's colour is bright
 * enough and its hue lies near the red end of the wheel (at most 0.17 or at least 0.88). When the
 * input is smaller than the original, the input is scaled up with bicubic filtering. The caller
 * sets the original frame buffer first. Its size becomes the output size, and its texture is bound
 * to unit 3 for the fragment shader. Uniform locations are looked up on the GL thread after the
 * program is built. The per-draw hook then uploads the input size, the resize flag and the
 * original sampler.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOManager;
import com.privodex.zlegacy.glio.process.GLIOFilter;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLIOFilterSmoothingResizeSkinMask extends GLIOFilter {

    private static final String TAG = "ResizeSkinMask";

    /**
     * These are filled by the asynchronous task queued in initProgram, and until it runs they hold
     * Java's default 0.
     */
    protected int inputTextureSizeUniform;
    protected int originalTextureUniform;
    protected int resizableUniform;

    /**
     * Full-size source image; it must be non-null before outputBufferSizeWithInputBufferSize or
     * processAdditionalRenderOptionsBuffer runs, because both read its size.
     */
    private GLIOImageFrameBuffer originalBuffer;

    /**
     * Last computed resize flag: 1 when input and output sizes differ, otherwise 0. It is copied
     * into the shader's resizable uniform.
     */
    private int resizable = 0;

    /**
     * textureScale turns texel units back into normalized coordinates. The bicubic coordinate is
     * the position in texels minus 0.5, so integer values fall on texel centres; for example, u =
     * 0.5 on a 100-texel-wide input gives 49.5, halfway between the centres of texels 49 and 50.
     */
    public static final String SMOOTHING_SKIN_MASK_VERTEX_SHADER = " attribute vec4 position;\n" +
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
     * rgb2hv returns HSV hue in [0,1] and value as the largest channel. A pixel keeps its original
     * colour if its value is at most 0.2, its hue is strictly between 0.17 and 0.88, or opacity is
     * zero. Otherwise the blend weight is opacity times hv2opacity, which ramps value from 0 at
     * 0.2 to full at 0.3 and ramps hue from 0 at 0.88 to full at 0.91. For example, value 0.25 and
     * hue 0.95 with opacity 1 give weight 0.5.
     */
    public static final String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 inputTextureCoordinateBicubic;\n" +
            " varying highp vec2 textureScale;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D originalTexture;\n" +
            " uniform highp float opacity;\n" +
            " uniform lowp int resizable;\n" +
            " \n" +
            " lowp vec2 rgb2hv(lowp vec3 c)\n" +
            " {\n" +
            "     lowp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "     highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
            "     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
            "     \n" +
            "     highp float d = q.x - min(q.w, q.y);\n" +
            "     highp float e = 1.0e-10;\n" +
            "     lowp vec2 hv = vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
            "     \n" +
            "     return hv;\n" +
            " }\n" +
            " \n" +
            " lowp float hv2opacity(lowp vec2 hv){\n" +
            "     if(hv.y < 0.2)\n" +
            "         return 0.0;\n" +
            "     else{\n" +
            "         lowp float op = 1.0;\n" +
            "         if(hv.y < 0.3)\n" +
            "             op = (hv.y - 0.2) / 0.1;\n" +
            "         \n" +
            "         if(hv.x >= 0.91 || hv.x <= 0.17)\n" +
            "             return op;\n" +
            "         else if(hv.x >= 0.88)\n" +
            "             return op * (hv.x - 0.88) / 0.03;\n" +
            "         else if(hv.x <= 0.2)\n" +
            "             return op * (0.2 - hv.x) / 0.03;\n" +
            "         else\n" +
            "             return 0.0;\n" +
            "     }\n" +
            " }\n" +
            " \n" +
            " lowp float rgb2opacity(lowp vec3 c){\n" +
            "     lowp float length = length(c);\n" +
            "     if(length < 0.2 || c.x < c.y || c.x < c.z)\n" +
            "         return 0.0;\n" +
            "     else {\n" +
            "         if(length < 0.3)\n" +
            "             return (0.3 - length) / 0.1;\n" +
            "         else\n" +
            "             return 1.0;\n" +
            "     }\n" +
            " }\n" +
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
            "     lowp vec4 inputColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
            "     lowp vec2 hv = rgb2hv(inputColor.rgb);\n" +
            "     \n" +
            "     if(hv.y <= 0.2 || (hv.x < 0.88 && hv.x > 0.17) || opacity == 0.0) {\n" +
            "         gl_FragColor = inputColor;\n" +
            "     }\n" +
            "     else {\n" +
            "         lowp float op = opacity * hv2opacity(hv);\n" +
            "         if(resizable != 0) {\n" +
            "             highp float fx = fract(inputTextureCoordinateBicubic.x);\n" +
            "             highp float fy = fract(inputTextureCoordinateBicubic.y);\n" +
            "             highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n" +
            "                                                 inputTextureCoordinateBicubic.y - fy);\n" +
            "             \n" +
            "             highp vec4 xcubic = cubic(fx);\n" +
            "             highp vec4 ycubic = cubic(fy);\n" +
            "             \n" +
            "             highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
            "                                 inputTextureCoord.x + 1.5,\n" +
            "                                 inputTextureCoord.y - 0.5,\n" +
            "                                 inputTextureCoord.y + 1.5);\n" +
            "             \n" +
            "             highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
            "                                 xcubic.z + xcubic.w,\n" +
            "                                 ycubic.x + ycubic.y,\n" +
            "                                 ycubic.z + ycubic.w);\n" +
            "             \n" +
            "             highp vec4 offset = c + vec4(xcubic.y,\n" +
            "                                          xcubic.w,\n" +
            "                                          ycubic.y,\n" +
            "                                          ycubic.w) / s;\n" +
            "             \n" +
            "             highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
            "             highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
            "             highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
            "             highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
            "             \n" +
            "             highp float sx = s.x / (s.x + s.y);\n" +
            "             highp float sy = s.z / (s.z + s.w);\n" +
            "             \n" +
            "             lowp vec4 targetColor = mix(mix(sample3, sample2, sx),\n" +
            "                                         mix(sample1, sample0, sx), sy);\n" +
            "             gl_FragColor = mix(inputColor, targetColor, op);\n" +
            "         }\n" +
            "         else {\n" +
            "             lowp vec4 targetColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "             gl_FragColor = mix(inputColor, targetColor, op);\n" +
            "         }\n" +
            "     }\n" +
            " }\n";


    @Override
    protected String vertexShaderString() {
        return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
    }

    /**
     * The lookups read programId, so they are queued only after super.initProgram() has run. They
     * run asynchronously between bindContext and unbindContext because GL calls need a current
     * context on the GL thread.
     */
    @Override
    protected void initProgram() {
        super.initProgram();
        GLIOManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                GLIOManager.getManager().bindContext();
                inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
                originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
                resizableUniform = GLES20.glGetUniformLocation(programId, "resizable");
                GLIOManager.getManager().unbindContext();
            }
        });
    }

    public GLIOImageFrameBuffer getOriginalBuffer() {
        return originalBuffer;
    }

    public void setOriginalBuffer(GLIOImageFrameBuffer _originalBuffer) {
        originalBuffer = _originalBuffer;
    }

    /**
     * Uses the original's size unless it is empty, in which case it falls back to the input size.
     * For example, an input of 540x960 with an original of 1080x1920 returns 1080x1920, so the
     * base process allocates a larger output buffer.
     */
    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputSize) {
        Size outputSize = inputSize;
        if(!originalBuffer.size.isEmpty()) {
            outputSize = originalBuffer.size;
        }

        return outputSize;
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer additionalRenderOptionsBuffer) {
        // The input size feeds textureScale and the texel-space bicubic coordinate in the vertex
        // shader.
        GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);

        // A size mismatch switches the shader to bicubic sampling. There, cubic() gives cubic
        // B-spline weights for four neighbouring texels, and each pair of weights is folded into
        // one bilinear fetch placed between texel centres. At fraction 0 the weights are 1/6, 4/6,
        // 1/6 and 0, so the left fetch sits 0.8 texel past c.x and carries 5/6 of the horizontal
        // weight.
        resizable = !inputBuffer.size.equals(outputBuffer.size) ? 1 : 0;
        GLES20.glUniform1i(resizableUniform, resizable);

        // the original texture is bound to texture unit 3
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // This reads what is currently bound on unit 3. glGetIntegerv writes at index 0 and the
        // relative get() reads it back, so rebinding is skipped when the original texture is
        // already bound.
        IntBuffer textureIdBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureIdBuffer);

        if(textureIdBuffer.get() != originalBuffer.getTextureId())
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());

        // The sampler uniform takes the unit index 3, not the texture id. Unit 3 stays the active
        // texture unit after this method returns.
        GLES20.glUniform1i(originalTextureUniform, 3);
    }
}
