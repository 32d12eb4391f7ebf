/*
 * Blends a processed image into an original image only where the original's pixels look like skin,
 * judged by hue and brightness. When the two images differ in size, it also rescales the processed
 * image to the original's size. The caller passes in the original through setOriginalBuffer before
 * rendering. outputBufferSizeWithInputBufferSize then sizes the output from that original. For
 * each draw, processAdditionalRenderOptionsBuffer uploads the input size and the resize flag and
 * binds the original to texture unit 3. The two shader-string overrides hand the GLSL programs to
 * the GLIOFilter base, and initProgram looks up this filter's extra uniform locations.
 */
package com.privodex.zlegacy.glio.process;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOManager;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLIOFilterSmoothingResizeSkinMask extends GLIOFilter {

    private static final String TAG = "ResizeSkinMask";

    /**
     * Passes the position through and derives two more varyings from inputTextureSize, alongside
     * the plain texture coordinate. textureScale is the size of one texel in normalized units.
     * inputTextureCoordinateBicubic is the coordinate in texel units, shifted by half a texel so
     * that texel centres fall on whole numbers. For example, with a 100-pixel-wide input, x = 0.5
     * maps to 0.5 * 100 - 0.5 = 49.5, halfway between the centres of texels 49 and 50.
     */
    public static final String SMOOTHING_SKIN_MASK_VERTEX_SHADER = "" +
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
     * For each pixel, reads the original colour and converts it to hue and value (the largest
     * channel) with rgb2hv. The original is output unchanged when value is at most 0.2, hue lies
     * strictly between 0.17 and 0.88, or opacity is 0. Otherwise the blend weight is opacity times
     * hv2opacity, which ramps value from 0 at 0.2 to 1 at 0.3 and hue from 0 at 0.88 to 1 at 0.91.
     * For example, value 0.25 and hue 0.895 give 0.5 * 0.5 = 0.25. The original colour is then
     * mixed toward the inputTexture colour by that weight.
     */
    public static final String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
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

    /**
     * Last value sent to the shader's resizable uniform: 1 when the input and output sizes differ,
     * 0 otherwise. The constructor starts it at 0.
     */
    private int resizable;
    /**
     * Image that decides the skin mask, supplies the base colour and sets the output size. It must
     * be set before outputBufferSizeWithInputBufferSize or processAdditionalRenderOptionsBuffer
     * runs, because both dereference it without a null check.
     */
    private GLIOImageFrameBuffer originalBuffer;

    /**
     * These uniform locations are filled in by initProgram's GL-thread task and keep the int
     * default of 0 until that task has run.
     */
    protected int inputTextureSizeUniform;
    protected int originalTextureUniform;
    protected int resizableUniform;


    @Override
    protected String vertexShaderString() {
        return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
    }

    @Override
    protected void initProgram() {
        super.initProgram();

        // The lookups are queued on the manager's GL thread with the context bound around them,
        // and they read programId at the time the task runs.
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

    public GLIOFilterSmoothingResizeSkinMask() {
        super();
        resizable = 0;
    }

    public GLIOImageFrameBuffer getOriginalBuffer() {
        return originalBuffer;
    }

    public void setOriginalBuffer(GLIOImageFrameBuffer originalBuffer) {
        this.originalBuffer = originalBuffer;
    }

    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputBufferSize) {
        // An empty original size falls back to the input size. Otherwise the output takes the
        // original's size, so a 320x240 input with a 1280x960 original renders at 1280x960 through
        // the resize path.
        return originalBuffer.size.isEmpty() ? inputBufferSize : originalBuffer.size;
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputFrameBuffer, GLIOImageFrameBuffer outputFrameBuffer, FloatBuffer textureCoordinate) {

        // The vertex shader divides by this value, so it must be the input's pixel size, not the
        // output's.
        GLES20.glUniform2f(inputTextureSizeUniform, inputFrameBuffer.size.width, inputFrameBuffer.size.height);

        // Differing sizes switch the shader to its resize path, which rebuilds each pixel from
        // inputTexture with cubic B-spline weights using four samples. Each axis's four weights
        // are paired, and each sample is placed between two texels at the ratio of its pair. For
        // fx = 0 the weights are (1, 4, 1, 0)/6, so the first x offset is base - 0.5 + 0.8 = base
        // + 0.3, and that column pair gets 5/6 of the blend. Equal sizes sample inputTexture
        // directly at the pixel's own coordinate.
        resizable = inputFrameBuffer.size.equals(outputFrameBuffer.size) ? 0 : 1;
        GLES20.glUniform1i(resizableUniform, resizable);

        // bind the original texture to unit 3 unless it is already bound there
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3);
        // The query reports the 2D texture bound to the active unit, which is unit 3 after the
        // previous call.
        IntBuffer textureId = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureId);
        if(textureId.get() != originalBuffer.getTextureId())
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());
        // Points the sampler at unit 3. The active texture unit is still 3 when this method
        // returns.
        GLES20.glUniform1i(originalTextureUniform, 3);
    }
}
