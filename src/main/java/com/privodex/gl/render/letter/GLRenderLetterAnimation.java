/*
 * Renders animated text from a LetterText's bitmap in three passes per frame, so every shadow lies
 * under every outline and every outline under every fill. Each pass first uploads the bitmap again
 * if its update index changed. It then sets the projection and model uniforms, the colours and the
 * textures, and walks lines, words and items, drawing each item as one textured quad.
 * refreshAnimation must run whenever the text or timing changes: it builds the per-line Values and
 * LineTimeRanges that subclass hooks change and that renderLetters reads on every pass.
 */
package com.privodex.gl.render.letter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterWord;
import com.privodex.geometry.RectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a LetterText letter by letter from its texture, whose red channel is the fill, green the
 * outline and blue the shadow: each letter is drawn as a shadow, an outline and a fill pass, in
 * the text's colours. Subclasses animate by moving and fading the text and its lines (the models
 * and opacities of mTextValue and mLineValues) from animateChangeReady, animateChangeTo and
 * animateChangeEnd, which processTo calls before, during and after the animation's time range.
 *
 * Letter positions are the items' frames at view scale 2 (getItemFrame(0, 2)), y downward; the
 * view projection turns them into clip space.
 */
public class GLRenderLetterAnimation extends GLRenderAnimation<LetterText> {

    /**
     * How the lines share the animation's time range.
     */
    public enum TimeRangeMode {

        /** Every line animates over the whole range at once. */
        NONE,

        /** The lines animate one after another, each over an equal part of the range. */
        SEQUENTIAL
    }

    /**
     * A model matrix and an opacity, for the whole text or one line.
     */
    public static class Value {

        /**
         * Column-major 4x4 matrix in android.opengl.Matrix layout, uploaded with transpose false.
         */
        public float[] model = new float[16];
        /**
         * Multiplied in the fragment shader with the other levels' opacities to give each letter's
         * alpha.
         */
        public float opacity = 1.0f;

        public Value() {
            reset();
        }

        /**
         * Back to the identity model and full opacity.
         */
        public void reset() {
            Matrix.setIdentityM(model, 0);
            opacity = 1.0f;
        }
    }

    /**
     * The part of the time range a line animates in.
     */
    public static class LineTimeRange extends TimeRange {

        public LineTimeRange(Time start, Time duration) {
            super(start, duration);
        }

        /**
         * Where time falls in the range, from 0 to 1.
         */
        public double getRatio(Time time) {
            return getRatioF(time);
        }
    }

    /**
     * Option key read by renderInputOptionMap. Any value that is not a Transform3D is ignored and
     * gives the identity.
     */
    public static final String TRANSFORM = "transform";

    /**
     * These must match the shader's status tests: 0 is shadow, 1 is outline, and any other value
     * is fill.
     */
    private static final int STATUS_SHADOW = 0;
    private static final int STATUS_OUTLINE = 1;
    private static final int STATUS_FILL = 2;

    /**
     * Read only by refreshAnimation, so a change shows after the next refresh.
     */
    protected TimeRangeMode mTimeRangeMode;
    protected Value mTextValue = new Value();
    /**
     * One Value per line, indexed like the text's lines. Rebuilt as a new list by
     * refreshAnimation, so subclasses must not keep old references.
     */
    protected List<Value> mLineValues = new ArrayList<>();
    /**
     * Parallel to mLineValues: entry i is the slice of time that line i animates in.
     */
    protected List<LineTimeRange> mTimeRanges = new ArrayList<>();
    protected int mTotalLineCount;

    protected GLBuffer mTextBuffer;
    /**
     * Bitmap update index of the last upload. It is compared with the text's index to skip uploads
     * when nothing changed.
     */
    protected int mTextBufferIndex;
    /**
     * Kept as it is when the text later has no pattern bitmap, so an older pattern may stay bound.
     */
    protected GLBuffer mPatternBuffer;

    /**
     * Rebuilt on every render from mPrimaryMatrix, so it follows the output's flip.
     */
    protected float[] mViewProjection = new float[16];
    /**
     * Stays the identity and is uploaded for both the word and item models, so this class moves
     * nothing per word or per letter.
     */
    protected float[] mItemModel = new float[16];
    /**
     * Eight floats hold one quad's four x,y vertices. The buffer is reused by every renderItem
     * call.
     */
    protected FloatBuffer mItemPositions = GLUtil.getNativeFloatBuffer(8);
    protected FloatBuffer mItemPrimaryCoordinates = GLUtil.getNativeFloatBuffer(8);
    protected FloatBuffer mItemSecondaryCoordinates = GLUtil.getNativeFloatBuffer(8);
    protected FloatBuffer mItemPatternCoordinates = GLUtil.getNativeFloatBuffer(8);

    /**
     * Attribute and uniform locations are read once in initValuesBack and used on every pass.
     */
    protected int mSecondaryCoordinateAttributeId;
    protected int mPatternCoordinateAttributeId;
    protected int mAffineMatrixUniformId;
    protected int mViewProjectionUniformId;
    protected int mTextModelUniformId;
    protected int mLineModelUniformId;
    protected int mWordModelUniformId;
    protected int mItemModelUniformId;
    protected int mStatusUniformId;
    protected int mStrengthUniformId;
    protected int mFillColorUniformId;
    protected int mOutlineColorUniformId;
    protected int mShadowColorUniformId;
    protected int mTextOpacityUniformId;
    protected int mLineOpacityUniformId;
    protected int mWordOpacityUniformId;
    protected int mItemOpacityUniformId;
    protected int mInputTextureUniformId;
    protected int mPatternTextureUniformId;
    protected int mPatternEnabledUniformId;
    protected int mSecondaryEnabledUniformId;

    public GLRenderLetterAnimation(GLContext glContext) {
        super(glContext);
        // Lines animate one after another unless setTimeRangeMode is called before
        // refreshAnimation.
        mTimeRangeMode = TimeRangeMode.SEQUENTIAL;
    }

    /**
     * A copy drawing the same text with the same timing, on its own program.
     */
    public GLRenderLetterAnimation(GLRenderLetterAnimation animation) {
        // Timing is copied field by field, and then the line lists are rebuilt so the copy owns
        // its own Values and ranges.
        super(animation);
        mTimeRangeMode = animation.mTimeRangeMode;
        mDuration = animation.mDuration;
        mOffset = animation.mOffset;
        mSpeed = animation.mSpeed;

        // Null when nothing is being animated, because refreshAnimation reads the object's line
        // count.
        if (mAnimateObject != null) {
            refreshAnimation();
        }
    }

    @Override
    public void setTimeRangeMode(TimeRangeMode timeRangeMode) {
        mTimeRangeMode = timeRangeMode;
    }

    /**
     * One value and one time range per line of the text, the lines sharing the animation's time
     * range as the time range mode says.
     */
    @Override
    public void refreshAnimation() {
        // Needs a non-null mAnimateObject, since it is dereferenced with no check.
        mTotalLineCount = mAnimateObject.getLineCount();

        // Subclass changes to the whole text are cleared, so the animation restarts from identity
        // and full opacity.
        mTextValue.reset();
        mLineValues = new ArrayList<>();
        mTimeRanges = new ArrayList<>();

        TimeRange timeRange = getTimeRange();
        // Zero lines leave both lists empty and nothing is drawn. The division below runs only
        // inside the loop, so it never divides by zero.
        for (int i = 0; i < mTotalLineCount; i++) {
            mLineValues.add(new Value());

            if (mTimeRangeMode == TimeRangeMode.SEQUENTIAL) {
                Time lineDuration = timeRange.getDuration().multiply(1.0 / mTotalLineCount);
                mTimeRanges.add(new LineTimeRange(timeRange.getStart().add(lineDuration.multiply(i)), lineDuration));
            } else {
                // NONE: every line shares the full range and animates together.
                mTimeRanges.add(new LineTimeRange(timeRange.getStart(), timeRange.getDuration()));
            }
        }
    }

    /**
     * Before the time range the animation is made ready, after it ended, and inside it moved to
     * the time.
     */
    @Override
    public void processTo(Time time) {
        if (mAnimateObject == null) {
            return;
        }

        TimeRange timeRange = getTimeRange();
        // The comparisons are strict, so a time exactly at the start or the end still goes to
        // animateChangeTo.
        if (time.getValue() < timeRange.getStartValue()) {
            animateChangeReady();
        } else if (time.getValue() > timeRange.getEndValue()) {
            animateChangeEnd();
        } else {
            animateChangeTo(time);
        }
    }

    /**
     * Letters are drawn over what the target holds.
     */
    @Override
    protected boolean defaultClearOptionEnabled() {
        return true;
    }

    @Override
    protected void initValuesBack() {
        // Super first, because it sets mProgramId and the base locations, one of which is replaced
        // just below.
        super.initValuesBack();

        // The letters' texture coordinate is "primaryCoordinate" in these shaders.
        mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "primaryCoordinate");
        mSecondaryCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "secondaryCoordinate");
        mPatternCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "patternTextureCoordinate");
        // The arrays are enabled once here, and renderItem only points them at new data for each
        // letter.
        GLES20.glEnableVertexAttribArray(mInputCoordinateAttributeId);
        GLES20.glEnableVertexAttribArray(mSecondaryCoordinateAttributeId);
        GLES20.glEnableVertexAttribArray(mPatternCoordinateAttributeId);

        mAffineMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "affineMatrix");
        mViewProjectionUniformId = GLES20.glGetUniformLocation(mProgramId, "viewProjection");
        mTextModelUniformId = GLES20.glGetUniformLocation(mProgramId, "textModel");
        mLineModelUniformId = GLES20.glGetUniformLocation(mProgramId, "lineModel");
        mWordModelUniformId = GLES20.glGetUniformLocation(mProgramId, "wordModel");
        mItemModelUniformId = GLES20.glGetUniformLocation(mProgramId, "itemModel");
        mStatusUniformId = GLES20.glGetUniformLocation(mProgramId, "status");
        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
        mFillColorUniformId = GLES20.glGetUniformLocation(mProgramId, "fillColor");
        mOutlineColorUniformId = GLES20.glGetUniformLocation(mProgramId, "outlineColor");
        mShadowColorUniformId = GLES20.glGetUniformLocation(mProgramId, "shadowColor");
        mTextOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "textOpacity");
        mLineOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "lineOpacity");
        mWordOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "wordOpacity");
        mItemOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "itemOpacity");
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mPatternTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "patternTexture");
        mPatternEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "patternEnabled");
        mSecondaryEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryEnabled");
    }

    /**
     * Hook run once per pass, with the program in use, before any letter is drawn.
     */
    protected void renderText(Time position, OptionMap option) {}

    /**
     * Hook run before the letters of each line are drawn.
     */
    protected void renderLine(Time itemTime, LetterLine line, OptionMap optionMap) {}

    /**
     * Uploads the text's texture again whenever the text has redrawn it.
     */
    private boolean refreshTextBuffer(LetterText text) {
        // An upload is needed when there is no texture yet or when the text has redrawn its bitmap
        // since the last upload.
        if (mTextBuffer == null || mTextBufferIndex != text.getBitmapUpdateIndex()) {
            Bitmap bitmap = text.getBitmap();
            if (bitmap == null) {
                // With no bitmap, the pass is skipped only if nothing was ever uploaded; otherwise
                // the old texture is drawn. The index stays unchanged, so the next pass tries
                // again.
                return mTextBuffer != null;
            }

            if (mTextBuffer == null) {
                mTextBuffer = new GLBuffer(bitmap, false, false);
            } else {
                // Reuses the existing GL buffer instead of making a new one each time the text
                // changes.
                mTextBuffer.changeBitmap(bitmap);
            }
            mTextBufferIndex = text.getBitmapUpdateIndex();

            // The pattern is refreshed only along with a text upload, so a pattern changed on its
            // own waits for the next text redraw.
            Bitmap patternBitmap = text.getPatternBitmap();
            if (patternBitmap != null) {
                if (mPatternBuffer == null) {
                    mPatternBuffer = new GLBuffer(patternBitmap, false, false);
                } else {
                    mPatternBuffer.changeBitmap(patternBitmap);
                }
            }
        }
        return true;
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        LetterText text = mAnimateObject;
        // Returning here draws nothing and leaves the target as it was.
        if (text == null || !refreshTextBuffer(text)) {
            return;
        }

        Time time = getTime(optionMap);
        LetterTextValue value = text.getValue();

        // The text's transform, for the target's aspect ratio.
        float[] affineMatrix = new float[16];
        Object transform = optionMap.get(TRANSFORM);
        // The width check avoids a division by zero. A 1080 by 1920 target gives SizeF(1.0, about
        // 1.78).
        if (transform instanceof Transform3D && mTargetSize.width > 0) {
            affineMatrix = ((Transform3D) transform).getMatrix4f(new com.privodex.geometry.SizeF(1.0f, (float) mTargetSize.height / mTargetSize.width));
        } else {
            Matrix.setIdentityM(affineMatrix, 0);
        }

        // View space (0..2, y down) to clip space: the top goes to -1 in buffers, as
        // GLUtilFrame.renderVertices places ratio frames, and to +1 on screen output.
        Matrix.setIdentityM(mViewProjection, 0);
        // In column-major order, 5 is y scale, 12 x offset and 13 y offset, so y' = s*y - s and x'
        // = x - 1. With s = 1, view y 0 maps to -1 and 2 maps to +1; with s = -1 the top goes to
        // +1.
        mViewProjection[5] = mPrimaryMatrix[5];
        mViewProjection[12] = -1.0f;
        mViewProjection[13] = -mPrimaryMatrix[5];
        // Identity, so the word and item levels add no movement or fade.
        Matrix.setIdentityM(mItemModel, 0);

        GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, affineMatrix, 0);
        GLES20.glUniformMatrix4fv(mViewProjectionUniformId, 1, false, mViewProjection, 0);
        GLES20.glUniformMatrix4fv(mTextModelUniformId, 1, false, mTextValue.model, 0);
        GLES20.glUniformMatrix4fv(mWordModelUniformId, 1, false, mItemModel, 0);
        GLES20.glUniformMatrix4fv(mItemModelUniformId, 1, false, mItemModel, 0);
        GLES20.glUniform1f(mTextOpacityUniformId, mTextValue.opacity);
        GLES20.glUniform1f(mWordOpacityUniformId, 1.0f);
        GLES20.glUniform1f(mItemOpacityUniformId, 1.0f);

        // A null colour leaves the uniform at whatever an earlier pass set.
        setColor(mFillColorUniformId, value.getFillColor());
        setColor(mOutlineColorUniformId, value.getOutline().getColor());
        setColor(mShadowColorUniformId, value.getShadow().getColor());

        // A pattern fill needs both the pattern mode and an uploaded pattern. Without a pattern
        // buffer the flat fill colour is used.
        boolean patternEnabled = value.getFill() == LetterTextValue.Fill.PATTERN && mPatternBuffer != null;
        GLES20.glUniform1i(mPatternEnabledUniformId, patternEnabled ? 1 : 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextBuffer.getTextureId());
        // The sampler uniform takes the texture unit number, which must match the glActiveTexture
        // call above.
        GLES20.glUniform1i(mInputTextureUniformId, 2);
        if (patternEnabled) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPatternBuffer.getTextureId());
            GLES20.glUniform1i(mPatternTextureUniformId, 3);
        }

        // Called after every shared uniform and texture is set, so a subclass can override any of
        // them for this pass.
        renderText(time, optionMap);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Same blending as GLRenderTransformBuffer: colour is mixed by source alpha, and target
        // alpha only grows.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        // Shadows under every outline, outlines under every fill.
        if (value.getShadow().isDrawing()) {
            renderLetters(text, STATUS_SHADOW, time, optionMap);
        }
        if (value.getOutline().getLength() > 0) {
            renderLetters(text, STATUS_OUTLINE, time, optionMap);
        }
        renderLetters(text, STATUS_FILL, time, optionMap);

        // Blending is turned off so later renders on the same context draw unblended.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * A null colour is skipped here rather than uploaded.
     */
    private static void setColor(int uniformId, GLColorComponents color) {
        if (color != null) {
            GLES20.glUniform3f(uniformId, color.getRed(), color.getGreen(), color.getBlue());
        }
    }

    private void renderLetters(LetterText text, int status, Time time, OptionMap optionMap) {
        // The status picks which channel and colour the fragment shader uses for every letter of
        // this pass. Strength stays 1, so only the opacities scale alpha.
        GLES20.glUniform1i(mStatusUniformId, status);
        GLES20.glUniform1f(mStrengthUniformId, 1.0f);

        // Bounded by both counts, so lines added after the last refreshAnimation are not drawn
        // until it runs again.
        for (int i = 0; i < text.getLineCount() && i < mLineValues.size(); i++) {
            LetterLine line = text.getLine(i);

            // Each line's model and opacity are set before its letters, so every letter in a line
            // moves and fades together.
            GLES20.glUniformMatrix4fv(mLineModelUniformId, 1, false, mLineValues.get(i).model, 0);
            GLES20.glUniform1f(mLineOpacityUniformId, mLineValues.get(i).opacity);
            // Called after the line uniforms are set, so a subclass may override them per line.
            renderLine(time, line, optionMap);

            for (int j = 0; j < line.size(); j++) {
                LetterWord word = line.getWord(j);
                for (int k = 0; k < word.size(); k++) {
                    renderItem(word.getItem(k));
                }
            }
        }
    }

    private void renderItem(LetterItem item) {
        // Frames at scale 2 fall in the 0 to 2 view space that mViewProjection maps to clip space.
        RectF frame = item.getItemFrame(0.0f, 2.0f);

        // Left top, right top, left bottom, right bottom, as the item's coordinates are.
        mItemPositions.put(0, frame.left()).put(1, frame.top())
                .put(2, frame.right()).put(3, frame.top())
                .put(4, frame.left()).put(5, frame.bottom())
                .put(6, frame.right()).put(7, frame.bottom());
        // put(float[]) moves the position forward, so it is reset to 0 for GL to read from the
        // start. Each array must hold eight floats, or put throws on overflow.
        mItemPrimaryCoordinates.put(item.getPrimaryCoordinates()).position(0);
        mItemSecondaryCoordinates.put(item.getSecondaryCoordinates()).position(0);
        mItemPatternCoordinates.put(item.getPatternCoordinates()).position(0);

        // Chosen per item: a secondary coordinate makes the fill read the text texture a second
        // time, and it takes precedence over the pattern.
        GLES20.glUniform1i(mSecondaryEnabledUniformId, item.hasSecondaryCoordinates() ? 1 : 0);

        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mItemPositions);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mItemPrimaryCoordinates);
        GLES20.glVertexAttribPointer(mSecondaryCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mItemSecondaryCoordinates);
        GLES20.glVertexAttribPointer(mPatternCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mItemPatternCoordinates);

        // With the vertex order left top, right top, left bottom, right bottom, the four-vertex
        // strip forms the two triangles of the letter's quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    protected String vertexText() {
        // Models apply from text up to item, then the view projection. The option's affine
        // transform comes last, in clip space, so it moves the whole text about the target's
        // centre. Positions are passed with two components, so z is 0.
        return "attribute vec4 positionVertex;\n"
                + "attribute vec4 primaryCoordinate;\n"
                + "attribute vec4 secondaryCoordinate;\n"
                + "attribute vec4 patternTextureCoordinate;\n"
                + "\n"
                + "varying vec2 varPrimaryCoordinate;\n"
                + "varying vec2 varSecondaryCoordinate;\n"
                + "varying vec2 varPatternTextureCoordinate;\n"
                + "\n"
                + "uniform mat4 affineMatrix;\n"
                + "uniform mat4 viewProjection;\n"
                + "uniform mat4 textModel;\n"
                + "uniform mat4 lineModel;\n"
                + "uniform mat4 wordModel;\n"
                + "uniform mat4 itemModel;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 letterPosition = itemModel * wordModel * lineModel * textModel * vec4(positionVertex.xyz, 1.0);\n"
                + "    gl_Position = affineMatrix * viewProjection * vec4(letterPosition.xyz, 1.0);\n"
                + "    varPrimaryCoordinate = primaryCoordinate.xy;\n"
                + "    varSecondaryCoordinate = secondaryCoordinate.xy;\n"
                + "    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n"
                + "}\n";
    }

    /**
     * Shadow (status 0) takes the strongest of the three channels, outline (1) the green and fill
     * (2) the red, in their colours; the fill may read a pattern or the previous text instead.
     */
    @Override
    protected String fragmentText() {
        return "varying highp vec2 varPrimaryCoordinate;\n"
                + "varying highp vec2 varSecondaryCoordinate;\n"
                + "varying highp vec2 varPatternTextureCoordinate;\n"
                + "\n"
                + "uniform lowp int status;\n"
                + "uniform highp float strength;\n"
                + "uniform lowp vec3 fillColor;\n"
                + "uniform lowp vec3 outlineColor;\n"
                + "uniform lowp vec3 shadowColor;\n"
                + "uniform highp float textOpacity;\n"
                + "uniform highp float lineOpacity;\n"
                + "uniform highp float wordOpacity;\n"
                + "uniform highp float itemOpacity;\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform sampler2D patternTexture;\n"
                + "uniform bool patternEnabled;\n"
                + "uniform bool secondaryEnabled;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n"
                + "    lowp vec4 color = texture2D(inputTexture, varPrimaryCoordinate);\n"
                + "    if (status == 0) {\n"
                + "        gl_FragColor = vec4(shadowColor, max(max(color.b, color.r), color.g) * strength * inputOpacity);\n"
                + "    } else if (status == 1) {\n"
                + "        gl_FragColor = vec4(outlineColor, color.g * strength * inputOpacity);\n"
                + "    } else {\n"
                + "        lowp vec3 fill = fillColor;\n"
                + "        if (secondaryEnabled) fill = texture2D(inputTexture, varSecondaryCoordinate).rgb;\n"
                + "        else if (patternEnabled) fill = texture2D(patternTexture, varPatternTextureCoordinate).rgb;\n"
                + "        gl_FragColor = vec4(fill, color.r * strength * inputOpacity);\n"
                + "    }\n"
                + "}\n";
    }

    @Override
    public void destroy() {
        // Super first, then the textures this class owns. Setting them to null makes
        // refreshTextBuffer create fresh buffers if the object renders again.
        super.destroy();

        if (mTextBuffer != null) {
            mTextBuffer.destroy();
            mTextBuffer = null;
        }
        if (mPatternBuffer != null) {
            mPatternBuffer.destroy();
            mPatternBuffer = null;
        }
    }
}
