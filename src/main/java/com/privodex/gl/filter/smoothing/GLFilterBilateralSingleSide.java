/*
 * Runs a nine-tap, edge-preserving blur along one direction on the GPU. On each render, the
 * spacing (given in pixels) is turned into a texture-coordinate step for the current input size.
 * That step is uploaded as a shader uniform together with the distance factor. The vertex shader
 * places nine samples at −4 to +4 steps around each pixel. The fragment shader gives each
 * neighbour a fixed Gaussian-like weight, reduced by its colour distance from the centre, so
 * strong edges contribute little; setting one spacing component to zero confines the blur to the
 * other axis.
 */
package com.privodex.gl.filter.smoothing;

import android.opengl.GLES20;

import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBilateralSingleSide extends GLFilter {

    /**
     * Sample step in pixels per axis; the shaders offset samples by up to four of these steps each
     * way, so the blur reaches four times this length.
     */
    protected SizeF mSpacing;
    /**
     * Step in texture coordinates, derived from mSpacing by updateData and sent as the texel
     * uniform.
     */
    protected SizeF mTexel;

    /**
     * Multiplier on the RGBA distance between a neighbour and the centre pixel; once the product
     * reaches 1 that neighbour gets zero weight, so with a factor of 7 any neighbour at distance
     * 1/7 ≈ 0.143 or more is ignored, and larger factors keep edges sharper.
     */
    protected float mDistanceFactor;

    /**
     * Uniform locations read once the program exists; glGetUniformLocation gives -1 for a name the
     * program lacks, and GL ignores uploads to location -1.
     */
    protected int mTexelUniformId;
    protected int mDistanceFactorUniformId;

    @Override
    public SizeF getSpacing() {
        return mSpacing;
    }

    @Override
    public void setSpacing(SizeF spacing) {
        this.mSpacing = spacing;
    }

    public float getDistanceFactor() {
        return mDistanceFactor;
    }

    public void setDistanceFactor(float mDistanceFactor) {
        this.mDistanceFactor = mDistanceFactor;
    }

    private GLFilterBilateralSingleSide() {}

    public GLFilterBilateralSingleSide(float distanceFactor) {
        this(distanceFactor, GLContext.defaultContext());
    }

    /**
     * The context is set up before initDetails, so mSpacing, mTexel and mDistanceFactor are
     * assigned only after initContext returns.
     */
    public GLFilterBilateralSingleSide(float distanceFactor, GLContext context) {
        this();
        initContext(context);
        initDetails(distanceFactor);
    }

    protected void initDetails(float distanceFactor) {
        this.mDistanceFactor = distanceFactor;
        mSpacing = new SizeF();
        mTexel = new SizeF();
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Runs after the superclass has built the program, since the lookup needs a valid
        // mProgramId.
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mDistanceFactorUniformId = GLES20.glGetUniformLocation(mProgramId, "distanceFactor");
    }

    protected void updateData(SizeF sizeFloat) {
        // Divides the pixel spacing by size minus one per axis; for spacing (0, 4) and a
        // 700-pixel-high input, texel becomes (0, 4/699 ≈ 0.00572), so the outermost taps sit
        // about 16 pixels away vertically.
        mTexel = new SizeF(mSpacing.width / (sizeFloat.width - 1), mSpacing.height / (sizeFloat.height - 1));
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, outputBuffer, option);
        // Recomputed on every render from the current input size, so one filter can process
        // buffers of different sizes; it must come before the texel upload below.
        updateData(inputBuffer.getSizeFloat());

        // Texel
        GLES20.glUniform2f(mTexelUniformId, mTexel.width, mTexel.height);

        // Distance Factor
        GLES20.glUniform1f(mDistanceFactorUniformId, mDistanceFactor);
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * The centre weight 0.18 plus the neighbour weights 0.15, 0.12, 0.09 and 0.05 on each side sum
     * to 1.0, and each neighbour weight is scaled by 1 − min(distance × distanceFactor, 1), so
     * distance 0.05 with factor 7 leaves 0.15 × 0.65 = 0.0975. The sum is normalised by the total
     * weight. Below a total of 0.4 the input colour is kept, as when every neighbour is far and
     * the total stays 0.18. Between 0.4 and 0.5 the two are blended, so 0.45 mixes halfway.
     * opacity then mixes the result back toward the input.
     */
    public static final String FRAGMENT =
        "varying highp vec2 varTextureCoordinate;\n" +
        "\n" +
        "varying mediump vec2 varOffsetCoordinate0;\n" +
        "varying mediump vec2 varOffsetCoordinate1;\n" +
        "varying mediump vec2 varOffsetCoordinate2;\n" +
        "varying mediump vec2 varOffsetCoordinate3;\n" +
        "varying mediump vec2 varOffsetCoordinate4;\n" +
        "varying mediump vec2 varOffsetCoordinate5;\n" +
        "varying mediump vec2 varOffsetCoordinate6;\n" +
        "varying mediump vec2 varOffsetCoordinate7;\n" +
        "varying mediump vec2 varOffsetCoordinate8;\n" +
        "\n" +
        "uniform sampler2D inputTexture;\n" +
        "uniform highp float opacity;\n" +
        "uniform highp float distanceFactor;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    lowp vec4 inputColor = texture2D(inputTexture, varOffsetCoordinate4);\n" +
        "    mediump vec4 outputColor = vec4(0.0);\n" +
        "    mediump vec4 offsetColor;\n" +
        "    highp float gaussianTotalWeight;\n" +
        "    highp float gaussianWeight;\n" +
        "    highp float distanceFromInputColor;\n" +
        "    \n" +
        "    gaussianTotalWeight = 0.18;\n" +
        "    outputColor = inputColor * 0.18;\n" +
        "    \n" +
        "    // FRONT\n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate0);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.05 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate1);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.09 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate2);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.12 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate3);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.15 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    // BACK\n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate5);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.15 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate6);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.12 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate7);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.09 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "    \n" +
        "    offsetColor = texture2D(inputTexture, varOffsetCoordinate8);\n" +
        "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
        "    gaussianWeight = 0.05 * (1.0 - distanceFromInputColor);\n" +
        "    gaussianTotalWeight += gaussianWeight;\n" +
        "    outputColor += offsetColor * gaussianWeight;\n" +
        "\n" +
        "    if(gaussianTotalWeight < 0.5) {\n" +
        "        if(gaussianTotalWeight < 0.4)\n" +
        "            outputColor = inputColor;\n" +
        "        else\n" +
        "            outputColor = mix(inputColor, outputColor / gaussianTotalWeight, (gaussianTotalWeight - 0.4) / 0.1);\n" +
        "    }\n" +
        "    else {\n" +
        "        outputColor = outputColor / gaussianTotalWeight;\n" +
        "    }\n" +
        "\n" +
        "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
        "}";

    /**
     * Computes the nine sample coordinates per vertex so the fragment shader does no offset
     * arithmetic; coordinate 4 is the centre and the others step along texel from −4 to +4.
     */
    public static final String VERTEX =
        "attribute vec4 positionVertex;\n" +
        "attribute vec4 textureCoordinate;\n" +
        "\n" +
        "varying vec2 varTextureCoordinate;\n" +
        "\n" +
        "varying vec2 varOffsetCoordinate0;\n" +
        "varying vec2 varOffsetCoordinate1;\n" +
        "varying vec2 varOffsetCoordinate2;\n" +
        "varying vec2 varOffsetCoordinate3;\n" +
        "varying vec2 varOffsetCoordinate4;\n" +
        "varying vec2 varOffsetCoordinate5;\n" +
        "varying vec2 varOffsetCoordinate6;\n" +
        "varying vec2 varOffsetCoordinate7;\n" +
        "varying vec2 varOffsetCoordinate8;\n" +
        "\n" +
        "uniform highp vec2 texel;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = positionVertex;\n" +
        "\n" +
        "    varTextureCoordinate = textureCoordinate.xy;\n" +
        "\n" +
        "    varOffsetCoordinate0 =  varTextureCoordinate + texel * -4.0;\n" +
        "    varOffsetCoordinate1 =  varTextureCoordinate + texel * -3.0;\n" +
        "    varOffsetCoordinate2 =  varTextureCoordinate + texel * -2.0;\n" +
        "    varOffsetCoordinate3 =  varTextureCoordinate + texel * -1.0;\n" +
        "    varOffsetCoordinate4 =  varTextureCoordinate;\n" +
        "    varOffsetCoordinate5 =  varTextureCoordinate + texel *  1.0;\n" +
        "    varOffsetCoordinate6 =  varTextureCoordinate + texel *  2.0;\n" +
        "    varOffsetCoordinate7 =  varTextureCoordinate + texel *  3.0;\n" +
        "    varOffsetCoordinate8 =  varTextureCoordinate + texel *  4.0;\n" +
        "}\n";

}
