/*
 * Shared setup for shader programs that paint a text's label into a target buffer. initValuesBack
 * looks up the uniform locations once the program exists. renderInputOptionMap takes the text and
 * transform from the option map and calls processOptionMap only when a text and a target are both
 * present. Subclasses override renderLabelBuffer to build the label bitmap in mLabelBuffer,
 * remembered by mLabelKey, and processOptionMap to draw with it. destroy frees that bitmap so the
 * next pass has to build it again.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.render.GLRender;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

/**
 * Base of the programs that draw a text's label (underline, box and the like) over the target.
 * A pass is started like any render, with processInputOptionMap: the map gives the text
 * ("letter_text") and its transform ("transform"), and processOptionMap then draws.
 */
public class GLRenderLetterAnimationLabelBasicProgram extends GLRender {

    public static final String LETTER_TEXT = "letter_text";
    public static final String TRANSFORM = "transform";

    protected LetterText mLetterText;
    /**
     * Starts as the identity so a pass whose map never names a transform still has one.
     */
    protected Transform3D mTransform3D = Transform3D.identity();
    protected float[] mAffineMatrix = identity();

    /** The label bitmap on the GPU, and the key of what it was made from. */
    protected GLBuffer mLabelBuffer;
    /**
     * Cleared together with mLabelBuffer in destroy, so a buffer and its key never outlive each
     * other there.
     */
    protected String mLabelKey;

    protected int mAffineMatrixUniformId;
    protected int mLabelTextureUniformId;
    protected int mNormalizingSizeUniformId;
    protected int mOpacityUniformId;
    protected int mStrengthUniformId;
    protected int mThicknessUniformId;
    protected int mTypeUniformId;

    private static float[] identity() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public GLRenderLetterAnimationLabelBasicProgram(GLContext glContext) {
        super(glContext, false);
    }

    @Override
    protected void initValuesBack() {
        // The superclass call comes first because the lookups below read mProgramId. A name the
        // linked shader lacks gives -1, which GL ignores when set.
        super.initValuesBack();

        mAffineMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "affineMatrix");
        mLabelTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "labelTexture");
        mNormalizingSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "normalizingSize");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
        mThicknessUniformId = GLES20.glGetUniformLocation(mProgramId, "thickness");
        mTypeUniformId = GLES20.glGetUniformLocation(mProgramId, "type");
    }

    /**
     * Labels are drawn over what the target holds.
     */
    @Override
    protected boolean defaultClearOptionEnabled() {
        return true;
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        // A key that is absent keeps the text from an earlier call, so options may be sent only
        // when they change.
        if (optionMap.containsKey(LETTER_TEXT)) {
            mLetterText = (LetterText) optionMap.get(LETTER_TEXT);
        }
        // The same holds for the transform: it stays as last given until a map names a new one.
        if (optionMap.containsKey(TRANSFORM)) {
            mTransform3D = (Transform3D) optionMap.get(TRANSFORM);
        }

        // Nothing is drawn until some call has supplied a text, and a null target skips the pass
        // entirely.
        if (mLetterText != null && targetBuffer != null) {
            processOptionMap(optionMap, targetBuffer);
        }
    }

    /**
     * Makes or drops the label buffer for the text's current label.
     */
    public void renderLabelBuffer() {}

    /**
     * Draws the label into the target; the base only prepares the label buffer.
     */
    public void processOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        // Subclasses that override this method call it first or build the label themselves; the
        // base does nothing else.
        renderLabelBuffer();
    }

    @Override
    public void destroy() {
        super.destroy();

        // The buffer is released and dropped so a second destroy or a later pass does not touch
        // the freed texture.
        if (mLabelBuffer != null) {
            mLabelBuffer.release();
            mLabelBuffer = null;
        }
        // With no key left, the next renderLabelBuffer cannot take the old label as current.
        mLabelKey = null;
    }
}
