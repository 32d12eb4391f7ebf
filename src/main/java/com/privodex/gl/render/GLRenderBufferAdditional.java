/*
 * Draws a texture through a shader pair that runs vertex positions through the primary matrix and
 * texture coordinates through a secondary matrix supplied with each update. The fragment shader
 * can clip fragments whose transformed coordinate leaves the unit square, and it can undo
 * premultiplied alpha before applying opacity. An extra flip and rotation are folded into the base
 * transform mode to form the natural transform mode, which changeValues uses to build texture
 * coordinates. initContext sets the defaults and allocates the matrices before the base
 * initialisation, initProgramBack adds the two extra uniform locations, and updateData uploads the
 * secondary matrix and clip flag on every call.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.Flip;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

public class GLRenderBufferAdditional extends GLRenderBuffer {

    // Default Private
    private final static String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "\n" +
            "uniform bool clipEnabled;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "\n" +
            "    if(!clipEnabled ||\n" +
            "       (varTextureCoordinate.x <= 1.0 && varTextureCoordinate.x >= 0.0 &&\n" +
            "        varTextureCoordinate.y <= 1.0 && varTextureCoordinate.y >= 0.0)) \n" +
            "    {\n" +
            "        if(premultipliedAlphaEnabled){\n" +
            "            if(inputColor.a > 0.001)\n" +
            "                gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n" +
            "            else\n" +
            "                gl_FragColor = vec4(0.0);\n" +
            "        }\n" +
            "        else {\n" +
            "            gl_FragColor = vec4(inputColor.rgb, inputColor.a * opacity);\n" +
            "        }\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, inputColor.a * opacity);\n" +
            "    }\n" +
            "}";

    // Default Protected
    protected Flip mAdditionalFlip;
    /**
     * Extra rotation and flip, combined with the base transform mode in getNaturalTransformMode;
     * defaults are 0 and Flip.NONE.
     */
    protected int mAdditionalDegree;
    protected boolean mClipEnabled;

    /**
     * Secondary 4x4 matrix for texture coordinates, replaced on each updateData by the caller's
     * "matrix" array or by the identity matrix.
     */
    protected float[] mSecondaryMatrix;
    protected float[] mNaturalMatrix;

    protected int mClipEnabledUniformId;
    protected int mSecondaryMatrixUniformId;


    /**
     * Positions are moved from [-1,1] into [0,1] by p/2+0.5, transformed there, and moved back, so
     * primaryMatrix acts on unit-square space; for example x=-1 becomes 0, and an identity matrix
     * returns -1. The secondary matrix can push coordinates outside [0,1], which the fragment clip
     * test catches.
     */
    @Override
    protected String vertexText() {
        return "" +
                "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 primaryMatrix;\n" +
                "uniform mat4 secondaryMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
                "    affineVertex = primaryMatrix * affineVertex;\n" +
                "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
                "    varTextureCoordinate = (secondaryMatrix * textureCoordinate).xy;\n" +
                "}\n";
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Steps run in order: the additional flip, then the additional rotation, then the base
     * rotation and the base flip. Flip and rotation do not commute, so changing this order changes
     * the resulting orientation.
     */
    @Override
    public GLTransformMode getNaturalTransformMode() {
        return GLTransformMode.NONE.flip(mAdditionalFlip).rotate(mAdditionalDegree)
                .rotate(mTransformMode.getDegree()).flip(mTransformMode.getFlip());
    }

    public int getAdditionalDegree() {
        return mAdditionalDegree;
    }

    public void setAdditionalDegree(int additionalDegree) {
        mAdditionalDegree = additionalDegree;
    }

    public Flip getAdditionalFlip() {
        return mAdditionalFlip;
    }

    public void setAdditionalFlip(Flip additionalFlip) {
        mAdditionalFlip = additionalFlip;
    }

    public boolean isClipEnabled() {
        return mClipEnabled;
    }

    public void setClipEnabled(boolean clipEnabled) {
        mClipEnabled = clipEnabled;
    }

    protected GLRenderBufferAdditional() {
        super();
    }

    /**
     * Builds a ready instance by running the protected constructor, then initContext with the
     * given context.
     */
    public GLRenderBufferAdditional(GLContext context, boolean isExtended) {
        this();
        initContext(context, isExtended);
    }

    /**
     * Defaults are no extra rotation, no flip and clipping on; the 16-float arrays hold 4x4
     * matrices in the layout glUniformMatrix4fv expects.
     */
    @Override
    protected void initContext(GLContext context, boolean isExtended) {

        mAdditionalDegree = 0;
        mAdditionalFlip = Flip.NONE;
        mClipEnabled = true;

        mSecondaryMatrix = new float[16];
        mNaturalMatrix = new float[16];

        super.initContext(context, isExtended);
    }

    /**
     * A location is -1 when the program has no active uniform of that name, and GL ignores uploads
     * to location -1.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "clipEnabled");
        mSecondaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryMatrix");
    }

    /**
     * The reference buffers are first synced from the rendering arrays, then positions come from
     * rectF and texture coordinates from the rect size, fill mode and natural transform mode.
     */
    @Override
    public void changeValues(RectF rectF, SizeF dispatchSize, SizeF contentSize, SizeF canvasSize, SizeF blockSize) {

        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);

        changePositionVertices(mRefPositionVertices, rectF);
        SizeF rectSize = rectF.size;
        changeTextureCoordinates(mRefTextureCoordinates, rectSize, dispatchSize, canvasSize, blockSize, mFillMode, getNaturalTransformMode(), mPrimaryMatrix, mSecondaryMatrix);

    }

    /**
     * The "matrix" value must be a float array of at least 16 entries; it is uploaded
     * untransposed, that is, column-major. The clip flag is uploaded here too, so a setClipEnabled
     * call takes effect at the next updateData.
     */
    @Override
    public void updateData(OptionMap info, GLBuffer buffer) {
        super.updateData(info, buffer);

        if (info.containsKey("matrix")) {
            mSecondaryMatrix = (float[])info.get("matrix");
        } else {
            mSecondaryMatrix = mIdentityMatrix;
        }

        GLES20.glUniformMatrix4fv(mSecondaryMatrixUniformId, 1, false, mSecondaryMatrix, 0);

        GLES20.glUniform1i(mClipEnabledUniformId, mClipEnabled ? 1 : 0);
    }
}
