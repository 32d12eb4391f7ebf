/*
 * Lays out label frames around a letter text block: either one frame over the whole text or, for
 * DOUBLELINE, two thin strokes placed near its top and bottom. renderLabelBuffer keeps a texture
 * built from the label bitmap, keyed by the label's own key, and releases it for types that are
 * not text drawings. processOptionMap reads the target size and line height, refreshes that
 * texture, and sets mAffineMatrix and mRatioThickness before calling render. render is empty here
 * and is left for subclasses.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderLetterAnimationLabelTextBasicProgram extends GLRenderLetterAnimationLabelBasicProgram {

    public static final float TEXT_OUTLINE_RATIO_MIN_RATIO = 0.05f;
    /**
     * The double-line stroke is (thickness * 0.19 + 0.03) * line height, the same formula the line
     * program uses.
     */
    public static final float TEXT_DOUBLELINE_RATIO_MIN_RATIO = 0.03f;

    public static final float TEXT_OUTLINE_RATIO_BASIC_RATIO = 0.45f;
    public static final float TEXT_DOUBLELINE_RATIO_BASIC_RATIO = 0.19f;

    public static final float LINE_OFFSET_WIDTH = 0.02f;

    /**
     * Stroke thickness as a fraction of half the frame height; for example, 0.022 over a height of
     * 0.5 gives 0.088. It is set in processOptionMap just before render runs.
     */
    protected float mRatioThickness;

    /**
     * Instantiates a new GL render letter animation label text basic program.
     *
     * @param glContext the gl context
     */
    public GLRenderLetterAnimationLabelTextBasicProgram(GLContext glContext) {
        super(glContext);
    }


    @Override
    public void renderLabelBuffer() {
        if (mLetterText == null) {
            return;
        }

        LetterTextValueLabel labelValue = mLetterText.getValue().getLabel();

        // Non-text types free the texture and clear the key, so a later text type rebuilds it.
        if (!labelValue.getType().isTextDrawing()) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            mLabelKey = null;

            return;
        }

        // Rebuilds only when there is no cached key or the label's key differs, so an unchanged
        // key reuses the texture.
        if (mLetterText != null && (mLabelKey == null || !mLabelKey.equals(labelValue.getKey()))) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            // Without a bitmap the buffer stays null, but the key is still stored, so no retry
            // happens until the key changes.
            if (labelValue.has()) {
                mLabelBuffer = new GLBuffer(labelValue.getBitmap(), false, false);
            }

            mLabelKey = labelValue.getKey();
        }
    }

    /**
     * Render.
     *
     * @param labelFrame the label frame
     * @param labelValue the label value
     * @param targetBuffer the target buffer
     */
    public void render(RectF labelFrame , LetterTextValueLabel labelValue, GLBuffer targetBuffer) {

    }

    @Override
    public void processOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {

        LetterTextValueLabel label = null;
        Size targetSize = null;
        float lineHeight = 0.0f;

        // get object
        if (mLetterText != null) {
            label = mLetterText.getValue().getLabel();
        }

        // get option
        Object targetSizeObject = optionMap.get("target_size");
        if (targetSizeObject != null && targetSizeObject instanceof Size) {
            targetSize = (Size) targetSizeObject;
        }
        Object lineHeightObject = optionMap.get("line_height");
        if (lineHeightObject != null && lineHeightObject instanceof Float) {
            lineHeight = (float) lineHeightObject;
        }

        // get buffer size
        SizeF targetBufferSize = targetBuffer.getSize().toFloatSize();

        renderLabelBuffer();

        // Unlike the line program, no LetterLine is needed; a label, a target size and a type
        // other than NONE are enough.
        if (label != null && targetSize != null && label.getType() != LetterTextValueLabel.Type.NONE) {
            mAffineMatrix = mTransform3D.getMatrix4f(new SizeF(1.0f, targetBufferSize.height / targetBufferSize.width));

            // text frame
            // text default line
            RectF textFrameDefault = mLetterText.getRatioFrameDefault();

            RectF frame = new RectF(textFrameDefault, 1.0f, 0.95f);

            // Example: a thickness of 1.0 and a line height of 0.2 give (0.19 + 0.03) * 0.2 =
            // 0.044.
            float thicknessPx = (((label.getThickness() * TEXT_DOUBLELINE_RATIO_BASIC_RATIO) + TEXT_DOUBLELINE_RATIO_MIN_RATIO) * lineHeight);
            mRatioThickness = (thicknessPx / frame.size.height) * 2.0f;

            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

            if (label.getType() == LetterTextValueLabel.Type.DOUBLELINE) {
                // calculate default position
                float lineWidth = frame.size.width - LINE_OFFSET_WIDTH;

                // Half of one line's share of the frame height, minus half the minimum stroke and
                // half of 0.22 line heights. Example: height 0.4, 2 lines and line height 0.2 give
                // 0.1 - 0.003 - 0.022 = 0.075.
                float offset = (frame.size.height / mLetterText.getLineCount()) / 2.0f - ((lineHeight * TEXT_DOUBLELINE_RATIO_MIN_RATIO) / 2.0f) - ((0.22f * lineHeight) / 2.0f);
                // Scaling by position makes position 0 centre both strokes on the frame edges, and
                // larger values move them by the full offset.
                offset *= label.getPosition();

                // The two strokes share x and width and are shifted by the same offset in opposite
                // directions from top() and bottom().
                RectF upperFrame = new RectF(frame.origin.x + LINE_OFFSET_WIDTH / 2.0f, frame.top() + offset - (thicknessPx / 2.0f), lineWidth, thicknessPx);
                RectF bottomFrame = new RectF(frame.origin.x + LINE_OFFSET_WIDTH / 2.0f, frame.bottom() - offset - (thicknessPx / 2.0f), lineWidth, thicknessPx);

                render(upperFrame, label, targetBuffer);
                render(bottomFrame, label, targetBuffer);
            } else {
                // Every type other than DOUBLELINE draws once over the whole text frame.
                render(frame, label, targetBuffer);
            }

            // Blending is switched off after both strokes or the single frame have been drawn.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

}
