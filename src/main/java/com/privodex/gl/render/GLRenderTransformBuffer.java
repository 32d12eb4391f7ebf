/*
 * Draws a buffer through GLRenderBuffer's pipeline but moves its quad in clip space by a
 * Transform3D matrix. The matrix is rebuilt for the target's aspect ratio on every front pass and
 * uploaded as a uniform. The vertex shader takes only the vertical flip from primaryMatrix, and an
 * optional alpha blend state wraps each render.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

/**
 * Draws a buffer like GLRenderBuffer, moved by a 3D transform about the centre of the target.
 */
public class GLRenderTransformBuffer extends GLRenderBuffer {

    /**
     * Null means no movement, and renderInputOptionMapFront then uploads the identity.
     */
    protected Transform3D mTransform3D;
    /**
     * Fixed at construction, and read by every renderInputOptionMap call.
     */
    protected boolean mBlendEnabled;

    /**
     * Reassigned to the transform's own returned array, or reset to identity in place, on each
     * front pass.
     */
    protected float[] mTransformMatrix = new float[16];
    protected int mTransformMatrixUniformId;

    /**
     * Without blending, the drawn quad replaces the target's pixels.
     */
    public GLRenderTransformBuffer(GLContext glContext, boolean oesEnabled) {
        this(glContext, oesEnabled, false);
    }

    /**
     * @param blendEnabled draw over the target's content by the buffer's alpha on every pass, as
     *                     the "blend" option does for one pass
     */
    public GLRenderTransformBuffer(GLContext glContext, boolean oesEnabled, boolean blendEnabled) {
        super();
        // Stored before initContext so the flag is set before any setup the context runs.
        mBlendEnabled = blendEnabled;
        initContext(glContext, oesEnabled);
    }

    public void setTransform3D(Transform3D transform3D) {
        mTransform3D = transform3D;
    }

    public boolean isPremultipliedAlphaEnable() {
        return mPremultipliedAlphaEnabled;
    }

    public void setPremultipliedAlphaEnable(boolean enabled) {
        mPremultipliedAlphaEnabled = enabled;
    }

    @Override
    public void initValuesBack() {
        super.initValuesBack();
        // Looked up after the parent's setup so that mProgramId names the program built from
        // vertexText.
        mTransformMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "transformMatrix");
    }

    /**
     * The transform's matrix, for the target's aspect ratio; identity without a transform.
     */
    @Override
    public void renderInputOptionMapFront(OptionMap optionMap, GLBuffer inputBuffer) {
        super.renderInputOptionMapFront(optionMap, inputBuffer);

        // The width check avoids a division by zero before the target size is known. A 1920 by
        // 1080 target gives SizeF(1.0, 0.5625), so the transform moves by the same proportions on
        // both axes.
        if (mTransform3D != null && mTargetSize.width > 0) {
            mTransformMatrix = mTransform3D.getMatrix4f(new SizeF(1.0f, (float) mTargetSize.height / mTargetSize.width));
        } else {
            Matrix.setIdentityM(mTransformMatrix, 0);
        }
        GLES20.glUniformMatrix4fv(mTransformMatrixUniformId, 1, false, mTransformMatrix, 0);
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {
        if (mBlendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour becomes src times srcAlpha plus dst times one minus srcAlpha. Alpha becomes
            // srcAlpha times srcAlpha plus dstAlpha, so the target never loses coverage.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        }

        super.renderInputOptionMap(optionMap, inputBuffer);

        if (mBlendEnabled) {
            // Turned off again so that later renders sharing the context do not blend.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * The transform acts in clip space, about the target's centre; primaryMatrix only contributes
     * its vertical flip for screen output.
     */
    @Override
    protected String vertexText() {
        // Only primaryMatrix[1][1] is read, so the x axis is never flipped. Setting z to 0 drops
        // any depth the transform adds, while w keeps its perspective divide.
        return "attribute vec4 positionVertex;\n"
                + "attribute vec4 textureCoordinate;\n"
                + "\n"
                + "varying vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform mat4 primaryMatrix;\n"
                + "uniform mat4 transformMatrix;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 position = transformMatrix * vec4(positionVertex.xy, 0.0, 1.0);\n"
                + "    gl_Position = vec4(position.x, position.y * primaryMatrix[1][1], 0.0, position.w);\n"
                + "    varTextureCoordinate = textureCoordinate.xy;\n"
                + "}\n";
    }
}
