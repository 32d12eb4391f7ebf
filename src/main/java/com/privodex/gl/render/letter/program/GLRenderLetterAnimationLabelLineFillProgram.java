/*
 * Draws a label stroke as a textured quad. renderLabelBuffer keeps one texture built from the
 * label bitmap, keyed by the label colour's RGB string. It rebuilds the texture only when that key
 * changes and drops it when the label type is not a line drawing. render writes the frame into
 * vertex positions, binds the texture on unit 4, sets the uniforms and draws a four-vertex
 * triangle strip. The fragment shader takes RGB from the texture and replaces alpha with opacity *
 * strength.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilFrame;

public class GLRenderLetterAnimationLabelLineFillProgram extends GLRenderLetterAnimationLabelLineBasicProgram {

    /**
     * Passes the texture coordinate through unchanged and transforms the position, with w forced
     * to 1, by affineMatrix.
     */
    public static final String VERTEX =
                    "attribute vec4 positionVertex;\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "\n" +
                    "varying vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform mat4 affineMatrix;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
                    "\n" +
                    "    varTextureCoordinate = textureCoordinate.xy;\n" +
                    "    targetVertex = affineMatrix * targetVertex;\n" +
                    "\n" +
                    "    gl_Position = vec4(targetVertex.xyz, 1.0);\n" +
                    "}\n";

    /**
     * The output alpha is a single uniform value for the whole quad, and the texture's own alpha
     * is not used. Because render sets strength to 1, the alpha equals the label opacity.
     */
    public static final String FRAGMENT =
                    "varying highp vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform lowp int type;\n" +
                    "uniform highp vec2 normalizingSize;\n" +
                    "uniform sampler2D labelTexture;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float strength;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    mediump float inputOpacity = opacity * strength; \n" +
                    "    mediump vec4 labelColor = texture2D(labelTexture, varTextureCoordinate);\n" +
                    "\n" +
                    "    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
                    "}\n";

    public GLRenderLetterAnimationLabelLineFillProgram(GLContext glContext) {
        super(glContext);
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
    public void renderLabelBuffer() {
        if (mLetterText == null) {
            return;
        }

        LetterTextValueLabel labelValue = mLetterText.getValue().getLabel();
        GLColorComponents components = mLetterText.getValue().getLabel().getColor();

        // Stays null when the label has no colour components.
        String labelKey = null;
        if (components != null) {
            labelKey = components.getRgbString();
        }

        // Non-line types free the texture and clear the key, so switching back to a line type
        // forces a rebuild.
        if (!labelValue.getType().isLineDrawing()) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            mLabelKey = null;

            return;
        }

        // Only the colour string is compared, so an unchanged colour reuses the existing texture
        // without reallocating it.
        if (mLetterText != null && (mLabelKey == null || !mLabelKey.equals(labelKey))) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            // Without a bitmap the buffer stays null and render draws nothing, but the key is
            // still recorded.
            if (labelValue.has()) {
                mLabelBuffer = new GLBuffer(labelValue.getBitmap(), false);
            }

            mLabelKey = labelKey;
        }
    }

    @Override
    public void render(RectF labelFrame , LetterTextValueLabel labelValue, GLBuffer targetBuffer) {
        if (mLabelBuffer != null) {
            // Empty frames are skipped; for example, a line height of 0 from the option map gives
            // a zero-height stroke.
            if (labelFrame.width() > 0.0f && labelFrame.height() > 0.0f) {
                SizeF sizePx = mLetterText.getRenderingSizePx();

                // Fills the quad's corner positions from labelFrame.
                GLUtilFrame.renderVertices(mRefRenderingPositionVertices, labelFrame);

                // matrix
                GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

                // input texture
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLabelBuffer.getTextureId());
                // The value 4 must match the GL_TEXTURE4 unit activated above.
                GLES20.glUniform1i(mLabelTextureUniformId, 4);

                // type
                GLES20.glUniform1i(mTypeUniformId, labelValue.getType().asInt());

                // opacity
                GLES20.glUniform1f(mOpacityUniformId, labelValue.getOpacity());

                // strength
                GLES20.glUniform1f(mStrengthUniformId, 1.0f);

                // thickness
                GLES20.glUniform1f(mThicknessUniformId, labelValue.getThickness());

                // normalizing size
                GLES20.glUniform2f(mNormalizingSizeUniformId, sizePx.width / sizePx.height, 1.0f);

                // Each vertex takes two tightly packed floats (stride 0) for both position and
                // texture coordinate.
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

                GLES20.glEnable(GLES20.GL_BLEND);
                // Uses the same blend setup as processOptionMap, so disabling it below also
                // switches blending off before the caller's own disable.
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                // Four vertices in a strip make two triangles, which form one rectangle.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

}
