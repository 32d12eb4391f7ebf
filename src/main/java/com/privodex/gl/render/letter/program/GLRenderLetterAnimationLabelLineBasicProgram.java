/*
 * Computes a horizontal stroke rectangle for a letter label and draws it with alpha blending
 * through an overridable render hook. processOptionMap takes the label from mLetterText and the
 * target size, line and line height from the option map. It then refreshes the label texture via
 * renderLabelBuffer, builds mAffineMatrix and the stroke frame, and calls render. Both hooks are
 * empty here, so subclasses supply the texture and the drawing.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderLetterAnimationLabelLineBasicProgram extends GLRenderLetterAnimationLabelBasicProgram {

    /**
     * Stroke thickness is (label thickness * 0.19 + 0.03) * line height, so a thickness of 0 still
     * yields 3% of the line height.
     */
    public static final float LINE_RATIO_MIN_RATIO = 0.03f;
    public static final float LINE_RATIO_BASIC_RATIO = 0.19f;
    
    /**
     * Total horizontal inset taken from the line width, split evenly between the left and right
     * sides.
     */
    public static final float LINE_OFFSET_WIDTH = 0.02f;

    /**
     * Instantiates a new GL render letter animation label line basic program.
     *
     * @param glContext the gl context
     */
    public GLRenderLetterAnimationLabelLineBasicProgram(GLContext glContext) {
        super(glContext);
    }

    @Override
    public void renderLabelBuffer() {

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

        // These defaults stand when an option is absent; a missing line height leaves 0, which
        // makes the stroke zero-thick.
        LetterLine line = null;
        LetterTextValueLabel label = null;
        Size targetSize = null;
        float lineHeight = 0.0f;

        // get object
        if (mLetterText != null) {
            label = mLetterText.getValue().getLabel();
        }

        // get option
        Object targetSizeObject = optionMap.get("target_size");
        // instanceof is already false for null, so a missing or wrongly typed entry simply keeps
        // the default.
        if (targetSizeObject != null && targetSizeObject instanceof Size) {
            targetSize = (Size) targetSizeObject;
        }
        Object lineObject = optionMap.get("line");
        if (lineObject != null && lineObject instanceof LetterLine) {
            line = (LetterLine) lineObject;
        }
        Object lineHeightObject = optionMap.get("line_height");
        if (lineHeightObject != null && lineHeightObject instanceof Float) {
            lineHeight = (float) lineHeightObject;
        }

        // get buffer size
        SizeF targetBufferSize = targetBuffer.getSize().toFloatSize();

        // Runs before the guard so the cached texture is refreshed or released even when nothing
        // is drawn.
        renderLabelBuffer();

        // Drawing needs a label, a target size and a line, plus a type other than NONE; otherwise
        // the blend state is left untouched.
        if (label != null && targetSize != null && line != null && label.getType() != LetterTextValueLabel.Type.NONE) {
            // The aspect is passed as height over width; for example, a 1920x1080 buffer gives
            // SizeF(1.0, 0.5625).
            mAffineMatrix = mTransform3D.getMatrix4f(new SizeF(1.0f, targetBufferSize.height / targetBufferSize.width));

            // line frame
            // default line
            RectF lineFrame = line.getAbsoluteRatioFrameDefault();

            // Example: a thickness of 1.0 and a line height of 0.1 give (0.19 + 0.03) * 0.1 =
            // 0.022.
            float thicknessPx = (((label.getThickness() * LINE_RATIO_BASIC_RATIO) + LINE_RATIO_MIN_RATIO) * lineHeight);
            float width = lineFrame.size.width - LINE_OFFSET_WIDTH;
            // The stroke is centred at origin.y + (1 - position) * height, so position 1 centres
            // it on origin.y and position 0 centres it on origin.y + height. With origin.x 0.1 and
            // width 0.5 it spans x 0.11 to 0.59.
            lineFrame = new RectF(lineFrame.origin.x + LINE_OFFSET_WIDTH / 2.0f, lineFrame.origin.y + (1.0f - label.getPosition()) * lineFrame.size.height - thicknessPx / 2.0f, width, thicknessPx);

            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour is blended alpha-over, while destination alpha adds source alpha on top of
            // the existing alpha.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

            render(lineFrame, label, targetBuffer);

            // Blending is turned off again so it does not carry into later draws on the same
            // context.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

}
