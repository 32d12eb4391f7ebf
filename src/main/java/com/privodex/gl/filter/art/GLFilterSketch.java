/*
 * Turns an image into a sketch-like version of itself. Each input is blurred into grayscale by an
 * owned fast-resize blur filter, and that copy becomes the shader's input texture, while the
 * untouched input is bound as the primary texture. The shader inverts the blurred copy and blends
 * it with the original's luminance, stretches the brightest band of the result, and then either
 * thresholds it and tints it by the original colour (toon) or pushes bright channels to white. The
 * result is mixed with the original by opacity. processBufferOnContext sets the primary buffer
 * before rendering and clears it afterwards, and renderAdditional passes the toon flag to the
 * shader on every render.
 */
package com.privodex.gl.filter.art;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurFastResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterSketch extends GLFilter implements GLInterface.PrimaryBuffer {

    /**
     * The line (x - 0.85714) * 7.0 maps only the top band [0.857, 1] of the blend onto [0, 1], so
     * most tones go to black and only near-white remains; for example, 0.95 becomes about 0.65.
     * The colorChoice step picks blendColor2 per channel wherever alpha is at least the cross
     * term.
     */
    private static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform bool toon;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    const lowp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp float originalLuminance = dot(primaryColor.rgb, W);\n" +
            "\n" +
            "    // blend Variable 그대로 사용하기 위함\n" +
            "    lowp vec4 luminanceColor = vec4(originalLuminance, originalLuminance, originalLuminance, primaryColor.a);\n" +
            "    inputColor.rgb = 1.0 - inputColor.rgb;\n" +
            "\n" +
            "    highp vec4 outputColor;\n" +
            "\n" +
            "    highp vec3 alpha = vec3(luminanceColor.a * inputColor.a);\n" +
            "    highp vec3 color = inputColor.rgb * (1.0 - luminanceColor.a) + luminanceColor.rgb * (1.0 - inputColor.a);\n" +
            "\n" +
            "    highp vec3 blendColor = alpha + color;\n" +
            "    highp vec3 overlayColor = clamp((inputColor.rgb / clamp(inputColor.a, 0.01, 1.0)) * step(0.0, inputColor.a), 0.0, 0.99);\n" +
            "     \n" +
            "    highp vec3 blendColor2 = (luminanceColor.rgb * inputColor.a) / (1.0 - overlayColor) + color;\n" +
            "    highp vec3 colorChoice = step((inputColor.rgb * luminanceColor.a + luminanceColor.rgb * inputColor.a), alpha);\n" +
            "     \n" +
            "    outputColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
            "    outputColor.rgb = clamp((outputColor.rgb - 0.85714) * 7.0, 0.0, 1.0);\n" +
            "\n" +
            "    //\n" +
            "    if(toon) {\n" +
            "        if(outputColor.r < 0.5) outputColor.r = 0.0; else outputColor.r = 1.0;\n" +
            "        if(outputColor.g < 0.5) outputColor.g = 0.0; else outputColor.g = 1.0;\n" +
            "        if(outputColor.b < 0.5) outputColor.b = 0.0; else outputColor.b = 1.0;\n" +
            "         \n" +
            "        outputColor.rgb = primaryColor.rgb * outputColor.rgb;\n" +
            "    }\n" +
            "    else {\n" +
            "        if(outputColor.r > 0.5) outputColor.r = 1.0;\n" +
            "        if(outputColor.g > 0.5) outputColor.g = 1.0;\n" +
            "        if(outputColor.b > 0.5) outputColor.b = 1.0;\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = mix(primaryColor, outputColor, opacity);\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Created in initValuesDefault and destroyed in destroy, so its lifetime matches this filter.
     */
    protected GLFilterBlurFastResize mBlurFastResizeFilter;

    /**
     * Read on each render in renderAdditional, so a change takes effect on the next render without
     * rebuilding the program.
     */
    protected boolean mToon;

    public boolean isToon() {
        return mToon;
    }

    public void setToon(boolean toon) {
        mToon = toon;
    }

    protected GLFilterSketch() {}

    public GLFilterSketch(GLContext glContext) {
        this();

        initContext(glContext);
    }

    @Override
    protected void initValuesDefault() {
        super.initValuesDefault();

        mBlurFastResizeFilter = new GLFilterBlurFastResize(mGLContext);
        mBlurFastResizeFilter.setStandardLength(297);
        // Grayscale output gives the shader's inverted input equal values in all three channels.
        mBlurFastResizeFilter.setGrayscale(true);

        mToon = false;
    }

    @Override
    public void destroy() {
        // Releases the owned blur filter before the base class tears down its own resources.
        mBlurFastResizeFilter.destroy();
        super.destroy();
    }

    protected int mToonUniformId;
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Looked up after super builds the program, because mProgramId must already be valid here.
        mToonUniformId = GLES20.glGetUniformLocation(mProgramId, "toon");
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        // Blurred grayscale copy is the filter input; the original is kept as the primary buffer
        GLBuffer filteredInputBuffer = mBlurFastResizeFilter.processBuffer(inputBuffer, option);
        // Both buffers are held so their pools cannot hand them out again while super still
        // samples them as textures; they are unheld only after rendering.
        filteredInputBuffer.getUsingPool().holdObject(filteredInputBuffer);
        inputBuffer.getUsingPool().holdObject(inputBuffer);
        setPrimaryBuffer(inputBuffer);

        // The option has already been used for the blur pass, so the sketch pass itself is
        // rendered with none.
        GLBuffer outputBuffer = super.processBufferOnContext(filteredInputBuffer, null);
        // Cleared right after rendering so that a later call cannot pick up a stale primary
        // buffer.
        setPrimaryBuffer(null);

        filteredInputBuffer.getUsingPool().unholdObject(filteredInputBuffer);
        inputBuffer.getUsingPool().unholdObject(inputBuffer);

        return outputBuffer;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer primaryBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, primaryBuffer, option);

        // GLSL bool uniforms are set through glUniform1i, so 1 or 0 selects the toon branch.
        GLES20.glUniform1i(mToonUniformId, mToon ? 1 : 0);
    }

}
