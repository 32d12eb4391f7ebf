/*
 * Debug renderer that draws an input texture while altering either the vertex positions or the
 * texture coordinates, as chosen by mMode. POSITION and TEXTURE load preset coordinates for the
 * current transform mode. The NORMALIZE variants reset the working buffer to the default
 * coordinates and normalize it through GLUtilNormalize. initValuesFront sets defaults and working
 * buffers, initValuesBack reads uniform locations from mProgramId, and renderInputOptionMap binds
 * the input to unit 2 and draws. The fragment shader scales alpha by opacity and can undo
 * premultiplied alpha.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Coordinate change renderer.
 *
 * Input  : sampler2D : texture()
 * Output : fragment color to display.
 */

public class GLRenderDebugFixed extends GLRender {

    /**
     * Only one coordinate stream is altered per draw; the other always comes from the default
     * rendering buffer.
     */
    public enum Mode {
        POSITION_NORMALIZE,
        TEXTURE_NORMALIZE,
        POSITION,
        TEXTURE,
    }

    protected Mode mMode;
    /**
     * Reset to NONE in initValuesBack and used in every mode to pick preset or normalized
     * coordinates.
     */
    protected GLTransformMode mTransformMode;

    protected boolean mPremultipliedAlphaEnabled;
    protected float mOpacity;

    /**
     * Locations stay -1 until initValuesBack; GL ignores glUniform calls on location -1.
     */
    protected int mPremultipliedAlphaEnabledUniformId;
    protected int mInputTextureUniformId, mOpacityUniformId;

    protected FloatBuffer mPositionVertices;
    protected FloatBuffer mTextureCoordinates;

    /**
     * Draw calls read through get() because the GLUtil setters and normalizers write through these
     * references.
     */
    protected AtomicReference<FloatBuffer> mRefPositionVertices;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    @Override
    public GLTransformMode getTransformMode() { return mTransformMode; }
    @Override
    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    protected GLRenderDebugFixed() { }

    public GLRenderDebugFixed(GLContext context, boolean externalTextureEnabled) {
        this();

        initContext(context, externalTextureEnabled);
    }

    @Override
    public void initValuesFront() {
        super.initValuesFront();

        // Defaults to TEXTURE, so without changes only texture coordinates follow the transform
        // mode.
        mMode = Mode.TEXTURE;

        // Opacity 1 with premultiplication off makes the shader output the sampled colour
        // unchanged.
        mOpacity = 1.0f;
        mPremultipliedAlphaEnabled = false;

        mPremultipliedAlphaEnabledUniformId = -1;
        mInputTextureUniformId = -1;
        mOpacityUniformId = -1;

        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);
    }

    @Override
    public void initValuesBack() {
        super.initValuesBack();

        mTransformMode = GLTransformMode.NONE;

        // These names must match the uniform declarations in fragmentText.
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer prevOutputBuffer) {
        // Nothing is drawn unless "buffer" or "id" is present, and "buffer" wins when both are
        // given.
        if (optionMap.containsKey("buffer") || optionMap.containsKey("id")) {
            // Active Texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

            if (optionMap.containsKey("buffer")) {
                GLBuffer buffer = (GLBuffer) optionMap.get("buffer");
                GLES20.glBindTexture(getBindingInputTarget(), buffer.getTextureId());
            }
            else {
                int textureId = (int) optionMap.get("id");
                GLES20.glBindTexture(getBindingInputTarget(), textureId);
            }

            GLES20.glUniform1i(mInputTextureUniformId, 2);
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            if (mMode == Mode.POSITION || mMode == Mode.POSITION_NORMALIZE) {
                if (mMode == Mode.POSITION) {
                    // Replaces the vertices with preset ones for mTransformMode, while texture
                    // coordinates stay default.
                    GLUtil.setFloatBuffer(mRefPositionVertices, GLUtil.getPositionVerticesForTransformMode(mTransformMode));
                }
                // Normalize
                else {
                    // Resetting to the defaults before normalizing keeps each draw starting from
                    // the same vertices instead of compounding earlier results.
                    GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
                    GLUtilNormalize.normalizeVertices(mTransformMode, mRefPositionVertices);
                }

                // Set coordinates.
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefPositionVertices.get());

                // Set texture coordinates.
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);
            }
            else {
                // Texture Coordinates
                if (mMode == Mode.TEXTURE) {
                    // Replaces the texture coordinates with preset ones for mTransformMode, while
                    // positions stay default.
                    GLUtil.setFloatBuffer(mRefTextureCoordinates, GLUtil.getTextureCoordinatesForTransformMode(mTransformMode));
                }
                // Normalize
                else {
                    GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
                    // Normalizes against a 1x1 size, the range of texture coordinate space.
                    GLUtilNormalize.normalizeCoordinates(mTransformMode, mRefTextureCoordinates, new SizeF(1.0f, 1.0f));
                }

                // Set coordinates.
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);

                // Set texture coordinates.
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefTextureCoordinates.get());
            }

            // Draw.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Restore state.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public boolean defaultClearOptionEnabled() { return true; }

    @Override
    protected String fragmentText() {
        // In premultiplied mode rgb is divided by alpha, so (0.4, 0.2, 0.0, 0.5) at opacity 1
        // becomes (0.8, 0.4, 0.0, 0.5). Alpha at or below 0.001 gives transparent black instead of
        // dividing by almost zero. Otherwise only alpha is scaled, so alpha 1 at opacity 0.5
        // becomes 0.5.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "uniform bool premultipliedAlphaEnabled;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "\n" +
                "    if(premultipliedAlphaEnabled){\n" +
                "        if(inputColor.a > 0.001)\n" +
                "            gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n" +
                "        else\n" +
                "            gl_FragColor = vec4(0.0);\n" +
                "    }\n" +
                "    else {\n" +
                "          gl_FragColor = vec4(inputColor.r, inputColor.g, inputColor.b, inputColor.a * opacity);\n" +
                "    }\n" +
                "}";
    }
}
