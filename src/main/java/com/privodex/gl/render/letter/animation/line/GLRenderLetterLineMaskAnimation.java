/*
 * Animates each text line sliding into or out of a fixed per-line clipping rectangle. change
 * measures every line's bounding box from its item frames and derives the full slide offset from
 * the direction, the type and the tallest line's height. The animate methods then translate each
 * line's model matrix by a fraction of that offset, taken from a Bezier easing of the line's time
 * ratio. renderLine uploads the current line's box as mask uniforms, and the fragment shader
 * writes fully transparent color outside it. change must run before rendering or animating, since
 * mMaskFrames and mMultiplier are set only there; isAlreadyReady is shared by the three animate
 * methods so the starting pose is prepared once per run.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineMaskAnimation extends GLRenderLetterLineAnimation {

    /**
     * Selects which way lines travel; initCurve turns it into an easing curve and
     * refreshDirectionMultiplier into a signed offset.
     */
    public enum GLMaskAnimationDirection {
        GL_MASK_ANIMATION_DIRECTION_UP(0),
        GL_MASK_ANIMATION_DIRECTION_DOWN(1),
        GL_MASK_ANIMATION_DIRECTION_LEFT(2),
        GL_MASK_ANIMATION_DIRECTION_RIGHT(3);

        private final int value;

        GLMaskAnimationDirection(int value) {
            this.value = value;
        }

    }

    /**
     * IN moves lines from the full offset to their rest position, OUT moves them from rest to the
     * full offset.
     */
    public enum GLMaskAnimationType {
        GL_MASK_ANIMATION_TYPE_IN(0),
        GL_MASK_ANIMATION_TYPE_OUT(1);

        private final int value;

        GLMaskAnimationType(int value) {
            this.value = value;
        }

    }

    /**
     * letterPosition carries the vertex through the item, word, line and text models but not the
     * view projection, so the fragment shader compares it against mask bounds in that model space,
     * including the line translation set by the animate methods.
     */
    public static final String VERTEX = "attribute vec4 positionVertex;\nattribute vec4 primaryCoordinate;\nattribute vec4 secondaryCoordinate;\nattribute vec4 patternTextureCoordinate;\n\nvarying vec2 varPrimaryCoordinate;\nvarying vec2 varSecondaryCoordinate;\nvarying vec2 varPatternTextureCoordinate;\nvarying vec4 letterPosition;\n\nuniform mat4 affineMatrix;\nuniform mat4 viewProjection;\n\nuniform mat4 textModel;\nuniform mat4 lineModel;\nuniform mat4 wordModel;\nuniform mat4 itemModel;\n\nvoid main()\n{\n    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n\n    letterPosition = itemModel * wordModel * lineModel * textModel * targetVertex;\n    targetVertex = affineMatrix * viewProjection * vec4(letterPosition.xyz, 1.0);\n\n    gl_Position = targetVertex;\n\n    varPrimaryCoordinate = primaryCoordinate.xy;\n    varSecondaryCoordinate = secondaryCoordinate.xy;\n    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n}\n";
    /**
     * Fragments inside the maskLeftTop to maskRightBottom box are drawn as shadow (status 0),
     * outline (status 1) or fill (any other status), and everything outside gets alpha 0, so a
     * line translated past its box edge vanishes. Shadow alpha multiplies inputOpacity twice,
     * while outline and fill multiply it once; fill takes its color from the secondary coordinate,
     * then the pattern texture, then fillColor, in that priority.
     */
    public static final String FRAGMENT = "varying highp vec2 varPrimaryCoordinate;\nvarying highp vec2 varSecondaryCoordinate;\nvarying highp vec2 varPatternTextureCoordinate;\nvarying highp vec4 letterPosition;\n\nuniform lowp int status;\nuniform highp float opacity;\nuniform highp float strength;\nuniform lowp vec3 fillColor;\n\nuniform highp float outlineStrength;\nuniform lowp vec3 outlineColor;\n\nuniform highp float shadowStrength;\nuniform lowp vec3 shadowColor;\n\nuniform highp vec2 maskLeftTop;\nuniform highp vec2 maskRightBottom;\n\nuniform highp float textOpacity;\nuniform highp float lineOpacity;\nuniform highp float wordOpacity;\nuniform highp float itemOpacity;\n\nuniform sampler2D inputTexture;\nuniform sampler2D patternTexture;\n\nuniform bool premultipliedAlphaEnabled;\nuniform bool patternEnabled;\nuniform bool secondaryEnabled;\n\nvoid main()\n{\n    mediump float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n\n    lowp vec4 normalInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n    lowp vec4 shadowInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n    lowp vec4 textInputColor;\n\n    mediump vec3 primaryTextColor;\n    mediump vec3 secondaryTextColor;\n    mediump vec3 resultTextColor;\n\n    mediump float primaryTextAlpha;\n    mediump float secondaryTextAlpha;\n    mediump float resultTextAlpha;\n\n    lowp float opacity;\n\n    if(letterPosition.x >= maskLeftTop.x && letterPosition.x <= maskRightBottom.x &&\n       letterPosition.y >= maskLeftTop.y && letterPosition.y <= maskRightBottom.y)\n    {\n       // SHADOW\n       if(status == 0){\n           opacity = max(max(shadowInputColor.b, normalInputColor.r), normalInputColor.g);\n           opacity *= strength;\n\n           gl_FragColor = vec4(shadowColor, opacity * inputOpacity * inputOpacity);\n       }\n\n       // OUTLINE\n       else if(status == 1){\n           opacity = normalInputColor.g;\n           opacity *= strength;\n\n           gl_FragColor = vec4(outlineColor, opacity * inputOpacity);\n       }\n\n       // FILL\n       else {\n           opacity = normalInputColor.r;\n           if(secondaryEnabled) \n               textInputColor = texture2D(inputTexture, varSecondaryCoordinate);\n           else if(patternEnabled) \n               textInputColor = texture2D(patternTexture, varPatternTextureCoordinate);\n           else \n               textInputColor = vec4(fillColor, 1.0);\n\n           opacity *= strength;\n\n           gl_FragColor = vec4(textInputColor.rgb, opacity * inputOpacity);\n       }\n    }\n    else\n    {\n        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.0);\n    }\n}\n";

    /**
     * Easing curve that maps a line's linear time ratio to the fraction of the offset applied.
     */
    protected BezierRatio mTransformCurve;

    protected GLMaskAnimationDirection mDirection;
    protected GLMaskAnimationType mType;

    protected int mMaskLeftTopUniformId;
    protected int mMaskRightBottomUniformId;

    /**
     * Base offset as given to the constructor; refreshDirectionMultiplier reads only its width for
     * horizontal directions and only its height for vertical ones.
     */
    protected SizeF mDefaultMultiplier;
    /**
     * Full signed offset derived by refreshDirectionMultiplier; the width part is later multiplied
     * by each line's width, while the height part is used as is.
     */
    protected SizeF mMultiplier;
    protected SizeF mMaskMultiplier;

    /**
     * One bounding rectangle per line, indexed like the lines of the measured text and read by
     * renderLine.
     */
    protected RectF[] mMaskFrames;

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so animateChangeTo prepares the
     * starting pose only when no ready call has happened in the current run.
     */
    protected boolean isAlreadyReady = false;

    public GLRenderLetterLineMaskAnimation(GLContext glContext, GLMaskAnimationDirection direction, GLMaskAnimationType type, double duration, SizeF multiplier) {
        super(glContext, duration);

        mDirection = direction;
        mType = type;

        mDefaultMultiplier = multiplier;
        // Time range mode and duration go to the base class; init then builds the easing curve
        // from direction and type.
        mTimeRangeMode = GLRenderLetterAnimation.TimeRangeMode.NONE;

        init();
    }

    /**
     * Copies the configuration from another animation, which must be of this class or the cast
     * fails with ClassCastException. The default multiplier reference is shared, not copied, and
     * mMultiplier and mMaskFrames are left for change to rebuild.
     */
    public GLRenderLetterLineMaskAnimation(GLRenderLetterAnimation sourceAnimation) {
        super(sourceAnimation);

        GLRenderLetterLineMaskAnimation animation = ((GLRenderLetterLineMaskAnimation) sourceAnimation);

        mDirection = animation.mDirection;
        mType = animation.mType;
        mDefaultMultiplier = animation.mDefaultMultiplier;

        init();
    }

    private void init() {
        initCurve();
    }

    protected void initCurve() {
        BezierRatio ratio = new BezierRatio();

        // Each direction and type pair gets its own start and end control points; UP and DOWN
        // share identical values.
        if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN)
        {
            if(mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN)
            {
                ratio.setStartForce(new PointD(0.41, 0.0));
                ratio.setEndForce(new PointD(0.0, 1.0));
            }
            else
            {
                ratio.setStartForce(new PointD(0.87, 0.0));
                ratio.setEndForce(new PointD(0.64, 1.0));
            }
        }
        else if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP)
        {
            if(mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN)
            {
                ratio.setStartForce(new PointD(0.41, 0));
                ratio.setEndForce(new PointD(0.0, 1.0));
            }
            else
            {
                ratio.setStartForce(new PointD(0.87, 0));
                ratio.setEndForce(new PointD(0.64, 1.0));
            }
        }
        else if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT)
        {
            if(mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN)
            {
                ratio.setStartForce( new PointD( 0.0, 0.0 ) );
                ratio.setEndForce( new PointD( 0.07, 1.0 ) );
            }
            else
            {
                ratio.setStartForce( new PointD( 1.0, 0.0 ) );
                ratio.setEndForce( new PointD( 0.85, 1.0 ) );
            }
        }
        else if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT)
        {
            if(mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN)
            {
                ratio.setStartForce(new PointD(0.0, 0.16));
                ratio.setEndForce(new PointD(0.17, 1.0));
            }
            else
            {
                ratio.setStartForce(new PointD(0.65, 0.0));
                ratio.setEndForce(new PointD(0.88, 0.38));
            }
        }
        else
        {
            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {
                ratio.setStartForce(new PointD(0.0, 0.0));
                ratio.setEndForce(new PointD(1.0, 1.0));
            } else {
                ratio.setStartForce(new PointD(0.0, 0.0));
                ratio.setEndForce(new PointD(1.0, 1.0));
            }
        }

        // calculate is called after both control points are set, so the curve is ready before any
        // getRatioValue call.
        ratio.calculate();
        mTransformCurve = ratio;
    }

    /**
     * scale is the tallest line height from change. For example, UP with a default height of 1 and
     * scale 40 gives (0, 40.4), DOWN gives (0, -40.4), and OUT flips either sign. The 1.01 factor
     * makes the vertical offset slightly larger than the tallest line.
     */
    protected void refreshDirectionMultiplier(float scale)
    {
        if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT)
            mMultiplier = new SizeF(mDefaultMultiplier.width, 0.0f);
        else if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT)
            mMultiplier = new SizeF(-mDefaultMultiplier.width, 0.0f);
        else if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP)
            mMultiplier = new SizeF(0.0f, mDefaultMultiplier.height * scale * 1.01f);
        else if(mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN)
            mMultiplier = new SizeF(0.0f, -mDefaultMultiplier.height * scale * 1.01f);

        if( mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT ) {
            mMultiplier = new SizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

    @Override
    public void initValuesBack() {
        super.initValuesBack();

        // Queried from mProgramId after the base setup; renderLine uploads the mask corners to
        // these ids.
        mMaskLeftTopUniformId = GLES20.glGetUniformLocation(mProgramId, "maskLeftTop");
        mMaskRightBottomUniformId = GLES20.glGetUniformLocation(mProgramId, "maskRightBottom");
    }

    @Override
    public void change(LetterText letterText, Time time, Time itemTime, double itemRatio) {
        super.change(letterText, time, itemTime, itemRatio);

        if (letterText != null) {
            // Nothing is measured for a null text, so the previous mask frames and multiplier stay
            // in place.
            mMaskFrames = new RectF[letterText.getLineCount()];

            float maxHeight = 0;

            for (int i = 0; i < letterText.getLineCount(); i++)
            {
                LetterLine line = letterText.getLine(i);

                // Sentinels for a running min and max; a line with no items keeps them and yields
                // a rectangle of width and height -2000, which the shader bounds test never
                // passes.
                float x = 1000, y = 1000, maxX = -1000, maxY = -1000;

                for (int j = 0; j < line.size(); j++)
                {
                    LetterWord word = line.getWord(j);

                    for (int k = 0; k < word.size(); k++)
                    {
                        RectF frame = word.getItem(k).getItemFrame(0, 2.0f);

                        if (y > frame.top())
                            y = frame.top();
                        if (maxY < frame.bottom())
                            maxY = frame.bottom();
                        if (x > frame.left())
                            x = frame.left();
                        if (maxX < frame.right())
                            maxX = frame.right();
                    }
                }

                // Width and height come from the max minus the min, so the rectangle spans from
                // the smallest left and top to the largest right and bottom over all items in the
                // line.
                RectF frameRect = new RectF(x, y, maxX - x,  maxY - y);
                mMaskFrames[i] = frameRect;

                if(frameRect.height() > maxHeight)
                    maxHeight = frameRect.height();
            }

            // The tallest line scales the vertical offset, so every line moves the same distance
            // even when heights differ.
            refreshDirectionMultiplier(maxHeight);
        }
    }

    @Override
    public void animateChangeReady() {

        // Starting pose: IN lines are placed at the full offset, hidden outside their mask, while
        // OUT lines stay at rest.
        isAlreadyReady = true;

        for (int i=0; i< mTotalLineCount; i++) {
            mLineValues.get(i).reset();

            if(mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN)
                Matrix.translateM(mLineValues.get(i).model, 0, mAnimateObject.getLine(i).getAbsoluteLineFrame(0, 2.0f).width() * mMultiplier.width, mMultiplier.height, 0.0f);
        }

        mTextValue.opacity = 1.0f;
    }

    @Override
    public void animateChangeTo(Time time) {

        // When no ready call came first and the time is below this threshold, the starting pose is
        // set instead of interpolating.
        if( !isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        for (int i=0; i< mTotalLineCount; i++) {
            // Each line has its own time range, so lines can start and finish at different
            // moments.
            double ratio = mTimeRanges.get(i).getRatio(time);

            float scale = (float)mTransformCurve.getRatioValue(ratio);
            float negativeScale = 1.0f - scale;

            mLineValues.get(i).reset();

            if(mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN)
                Matrix.translateM(mLineValues.get(i).model, 0, mAnimateObject.getLine(i).getAbsoluteLineFrame(0, 2.0f).width() * negativeScale * mMultiplier.width, negativeScale * mMultiplier.height, 0.0f);
            else
                Matrix.translateM(mLineValues.get(i).model, 0, mAnimateObject.getLine(i).getAbsoluteLineFrame(0, 2.0f).width() * scale * mMultiplier.width, scale * mMultiplier.height, 0.0f);
        }

        mTextValue.opacity = 1.0f;
    }

    @Override
    public void animateChangeEnd() {

        // Clearing the flag lets the next run prepare its starting pose again. The final pose
        // leaves OUT lines at the full offset and IN lines at rest.
        isAlreadyReady = false;

        for (int i=0; i< mTotalLineCount; i++) {
            mLineValues.get(i).reset();

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT)
                Matrix.translateM(mLineValues.get(i).model, 0, mAnimateObject.getLine(i).getAbsoluteLineFrame(0, 2.0f).width() * mMultiplier.width, mMultiplier.height, 0.0f);
        }

        mTextValue.opacity = 1.0f;
    }

    @Override
    protected void renderLine(Time itemTime, LetterLine line, OptionMap optionMap) {

        // Linear search by equals for the line's index among the animated lines; mMaskFrames is
        // indexed the same way, so the line must be one of them.
        int lineIdx = 0;

        for (int i=0; i< mTotalLineCount; i++) {

            if(line.equals(mAnimateObject.getLine(i)))
                break;

            lineIdx++;
        }

        // The shader wants two corners, so the right-bottom corner is built as origin plus size.
        GLES20.glUniform2f(mMaskLeftTopUniformId, mMaskFrames[lineIdx].origin.x, mMaskFrames[lineIdx].origin.y);
        GLES20.glUniform2f(mMaskRightBottomUniformId, mMaskFrames[lineIdx].origin.x + mMaskFrames[lineIdx].size.width, mMaskFrames[lineIdx].origin.y + mMaskFrames[lineIdx].size.height);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }
}
