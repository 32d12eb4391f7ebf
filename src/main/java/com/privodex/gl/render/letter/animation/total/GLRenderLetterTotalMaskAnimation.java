/*
 * Reveals or hides a block of letters by clipping them to a rectangle that grows from, or shrinks
 * toward, the center of the text's bounding box. change() measures the bounds of every item and
 * derives a center and signed half-extents. animateChangeReady, animateChangeTo and
 * animateChangeEnd then set mMaskFrame for the start, each time step and the end, easing time
 * through a Bezier curve chosen by direction and type. renderText uploads the mask corners as
 * uniforms, and the fragment shader draws only fragments whose model-space letter position falls
 * inside them. The working order is initValuesBack, then change, then an animateChange call, then
 * rendering.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.GLES20;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalMaskAnimation extends GLRenderLetterAnimation {

    //--------------------------------------------------------------------------------
    // Declaration
    //--------------------------------------------------------------------------------

    public enum Type {
        /**
         * IN grows the mask from nothing to the full text box. OUT starts from the full box and
         * shrinks it toward the center.
         */
        IN(0),
        OUT(1);

        private final int value;
        private Type(int value) {
            this.value = value;
        }
    }

    public enum Direction {
        /**
         * UP_DOWN keeps the mask at full width and moves its top and bottom edges about the
         * horizontal center line. LEFT_RIGHT keeps full height and moves its left and right edges
         * about the vertical center line.
         */
        UP_DOWN(0),
        LEFT_RIGHT(1);

        private final int value;
        private Direction(int value) {
            this.value = value;
        }
    }

    //--------------------------------------------------------------------------------
    // Property
    //--------------------------------------------------------------------------------

    public static final String VERTEX = "attribute vec4 positionVertex;\n" +
            "attribute vec4 primaryCoordinate;\n" +
            "attribute vec4 secondaryCoordinate;\n" +
            "attribute vec4 patternTextureCoordinate;\n" +

            "\n" +
            "varying vec2 varPrimaryCoordinate;\n" +
            "varying vec2 varSecondaryCoordinate;\n" +
            "varying vec2 varPatternTextureCoordinate;\n" +
            "varying vec4 letterPosition;\n" +

            "\n" +
            "uniform mat4 affineMatrix;\n" +
            "uniform mat4 viewProjection;\n" +

            "\n" +
            "uniform mat4 textModel;\n" +
            "uniform mat4 lineModel;\n" +
            "uniform mat4 wordModel;\n" +
            "uniform mat4 itemModel;\n" +

            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +

            "\n" +
            "    letterPosition = itemModel * wordModel * lineModel * textModel * targetVertex;\n" +
            "    targetVertex = affineMatrix * viewProjection * vec4(letterPosition.xyz, 1.0);\n" +

            "\n" +
            "    gl_Position = targetVertex;\n" +

            "\n" +
            "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
            "    varSecondaryCoordinate = secondaryCoordinate.xy;\n" +
            "    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n" +
            "}\n";

    /**
     * letterPosition is the vertex after the item, word, line and text models but before the view
     * and affine matrices, so the mask is tested in that model space. The test is inclusive and
     * needs maskLeftTop to be no greater than maskRightBottom on both axes; otherwise the fragment
     * is transparent white. Inside the mask, status 0 draws shadow coverage from the largest of
     * three input channels, status 1 draws outline coverage from green, and anything else draws
     * fill coverage from red. The fill colour comes from the secondary coordinate, then the
     * pattern, then fillColor. Shadow alpha uses the combined opacity squared.
     */
    public static final String FRAGMENT = "varying highp vec2 varPrimaryCoordinate;\n" +
            "varying highp vec2 varSecondaryCoordinate;\n" +
            "varying highp vec2 varPatternTextureCoordinate;\n" +
            "varying highp vec4 letterPosition;\n" +

            "\n" +
            "uniform lowp int status;\n" +
            "uniform highp float opacity;\n" +
            "uniform highp float strength;\n" +
            "uniform lowp vec3 fillColor;\n" +

            "\n" +
            "uniform highp float outlineStrength;\n" +
            "uniform lowp vec3 outlineColor;\n" +

            "\n" +
            "uniform highp float shadowStrength;\n" +
            "uniform lowp vec3 shadowColor;\n" +

            "\n" +
            "uniform highp vec2 maskLeftTop;\n" +
            "uniform highp vec2 maskRightBottom;\n" +

            "\n" +
            "uniform highp float textOpacity;\n" +
            "uniform highp float lineOpacity;\n" +
            "uniform highp float wordOpacity;\n" +
            "uniform highp float itemOpacity;\n" +

            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D patternTexture;\n" +

            "\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "uniform bool patternEnabled;\n" +
            "uniform bool secondaryEnabled;\n" +

            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n" +

            "\n" +
            "    lowp vec4 normalInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
            "    lowp vec4 shadowInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
            "    lowp vec4 textInputColor;\n" +

            "\n" +
            "    mediump vec3 primaryTextColor;\n" +
            "    mediump vec3 secondaryTextColor;\n" +
            "    mediump vec3 resultTextColor;\n" +

            "\n" +
            "    mediump float primaryTextAlpha;\n" +
            "    mediump float secondaryTextAlpha;\n" +
            "    mediump float resultTextAlpha;\n" +

            "\n" +
            "    lowp float opacity;\n" +

            "\n" +
            "    if(letterPosition.x >= maskLeftTop.x && letterPosition.x <= maskRightBottom.x &&\n" +
            "       letterPosition.y >= maskLeftTop.y && letterPosition.y <= maskRightBottom.y)\n" +
            "    {\n" +
            "       // SHADOW\n" +
            "       if(status == 0){\n" +
            "           opacity = max(max(shadowInputColor.b, normalInputColor.r), normalInputColor.g);\n" +
            "           opacity *= strength;\n" +

            "\n" +
            "           gl_FragColor = vec4(shadowColor, opacity * inputOpacity * inputOpacity);\n" +
            "       }\n" +

            "\n" +
            "       // OUTLINE\n" +
            "       else if(status == 1){\n" +
            "           opacity = normalInputColor.g;\n" +
            "           opacity *= strength;\n" +

            "\n" +
            "           gl_FragColor = vec4(outlineColor, opacity * inputOpacity);\n" +
            "       }\n" +

            "\n" +
            "       // FILL\n" +
            "       else {\n" +
            "           opacity = normalInputColor.r;\n" +
            "           if(secondaryEnabled) \n" +
            "               textInputColor = texture2D(inputTexture, varSecondaryCoordinate);\n" +
            "           else if(patternEnabled) \n" +
            "               textInputColor = texture2D(patternTexture, varPatternTextureCoordinate);\n" +
            "           else \n" +
            "               textInputColor = vec4(fillColor, 1.0);\n" +

            "\n" +
            "           opacity *= strength;\n" +

            "\n" +
            "           gl_FragColor = vec4(textInputColor.rgb, opacity * inputOpacity);\n" +
            "       }\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.0);\n" +
            "    }\n" +
            "}\n";

    /**
     * Selects which axis animateChangeTo scales with the eased weight, and with mType picks the
     * curve in initCurve.
     */
    protected Direction mDirection;
    protected SizeF mDefaultMultiplier;
    /**
     * Signed half-extents of the mask. They are negative for IN and positive for OUT, so each
     * frame formula pairs a sign with a matching factor to keep the size positive.
     */
    protected SizeF mMultiplier;
    /**
     * Center of the letters' bounding box in the same space as letterPosition.
     */
    protected PointF mMiddlePoint;
    protected Type mType;

    /**
     * Mask as origin plus size. It is left unset until one of the animateChange methods runs, and
     * renderText reads it, so one of them must run before rendering.
     */
    protected RectF mMaskFrame;
    /**
     * Uniform locations filled by initValuesBack and written every frame by renderText.
     */
    protected int mMaskLeftTopUniformId;
    protected int mMaskRightBottomUniformId;

    //--------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------

    public GLRenderLetterTotalMaskAnimation(GLContext context, Direction direction, Type type, SizeF multiplier) {
        super(context);
        this.mDirection = direction;
        this.mDefaultMultiplier = multiplier;
        this.mType = type;

        init();
    }

    /**
     * Copies direction, default multiplier and type only when the source is the same class. It
     * does not call init(), so no curve is built here, and isAlreadyReady keeps its default of
     * false. mMultiplier and mMiddlePoint stay unset until the next change().
     */
    public GLRenderLetterTotalMaskAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if (animation instanceof GLRenderLetterTotalMaskAnimation) {
            GLRenderLetterTotalMaskAnimation maskTotalAnimation = (GLRenderLetterTotalMaskAnimation) animation;
            mDirection = maskTotalAnimation.mDirection;
            mDefaultMultiplier = maskTotalAnimation.mDefaultMultiplier;

            mType = maskTotalAnimation.mType;
        }
    }

    //--------------------------------------------------------------------------------
    // Init & Initializer
    //--------------------------------------------------------------------------------

    private void init() {
        initCurve();
        // Starting as not ready makes the first early animateChangeTo call run animateChangeReady
        // instead of computing a frame.
        isAlreadyReady = false;
    }

    private void initCurve() {
        BezierRatio curve = new BezierRatio();

        // Each direction and type pair gets its own easing. The final else is reached only when
        // mDirection is null, and then falls back to control points on the diagonal.
        if (mDirection == Direction.UP_DOWN) {
            if (mType == Type.IN) {
                curve.setStartForce(new PointD(0.75, 0.01));
                curve.setEndForce(new PointD(0.7, 1.0));
            }
            else {
                curve.setStartForce(new PointD(0.56, 0.1));
                curve.setEndForce(new PointD(0.49, 0.85));
            }
        }
        else if (mDirection == Direction.LEFT_RIGHT) {
            if (mType == Type.IN) {
                curve.setStartForce(new PointD(0.27, 0.0));
                curve.setEndForce(new PointD(0.0, 1.0));
            }
            else {
                curve.setStartForce(new PointD(0.47, 0.0));
                curve.setEndForce(new PointD(0.36, 1.0));
            }
        }
        else {
            curve.setStartForce(new PointD(0.0, 0.0));
            curve.setEndForce(new PointD(1.0, 1.0));
        }

        curve.calculate();
        mCurve = curve;
    }

    //--------------------------------------------------------------------------------
    // Refresh
    //--------------------------------------------------------------------------------

    // The last two values are the sums of the opposite edges, halved to get the center
    private void refreshDirectionMultiplier(float width, float height, float screenWidthWeight, float screenHeightWeight) {
        // Factors slightly above one half make the full mask overshoot the bounds. For example,
        // width 1.0 gives a half-extent of 0.51, so the mask is 1.02 wide, 1% past each side;
        // height uses 0.54, 4% past each side. The negative sign suits IN, whose formulas multiply
        // by -2.
        mMultiplier = new SizeF(width * -0.51F, height * -0.54F);

        mMiddlePoint = new PointF(screenWidthWeight / 2.0F, screenHeightWeight / 2.0F);

        if (mType == Type.OUT) {
            // OUT formulas add 2 times the multiplier, so its signs are flipped to keep the
            // half-extents positive.
            mMultiplier = new SizeF(mMultiplier.width * -1.0F, mMultiplier.height * -1.0F);
        }
    }

    //--------------------------------------------------------------------------------
    // initValuesBack
    //--------------------------------------------------------------------------------

    @Override
    public void initValuesBack() {
        super.initValuesBack();

        // The shader declares both names, and renderText writes the mask corners to these ids on
        // every draw.
        this.mMaskLeftTopUniformId = GLES20.glGetUniformLocation(mProgramId, "maskLeftTop");
        this.mMaskRightBottomUniformId = GLES20.glGetUniformLocation(mProgramId, "maskRightBottom");
    }

    //--------------------------------------------------------------------------------
    // Change
    //--------------------------------------------------------------------------------

    protected boolean isAlreadyReady;

    /**
     * Takes the smallest top and left and the largest bottom and right over every item frame. The
     * seeds are the opposite ends of the -1 to 1 range, so any frame inside that range replaces
     * them. Example: items spanning left -0.4, right 0.6 give width 1.0 and sum 0.2, so the center
     * x is 0.1. Text with no items keeps the seeds, giving width and height of -2 and center (0,
     * 0). A null text leaves the previous center and multiplier in place.
     */
    @Override
    public void change(LetterText text, Time position, Time duration, double scale) {
        super.change(text, position, duration, scale);

        if (text != null) {
            float pointTop = 1.0F;
            float pointBottom = -1.0F;
            float pointLeft = 1.0F;
            float pointRight = -1.0F;

            for (int i = 0 ; i < text.getLineCount() ; i++) {
                LetterLine line = text.getLine(i);

                for (int j = 0 ; j < line.size() ; j++) {
                    LetterWord word = line.getWord(j);

                    for (int k = 0 ; k < word.size() ; k++) {
                        RectF frame = word.getItem(k).getItemFrame(0.0F, 2.0F);

                        if (pointTop > frame.top())
                            pointTop = frame.top();

                        if (pointBottom < frame.bottom())
                            pointBottom = frame.bottom();

                        if (pointLeft > frame.left())
                            pointLeft = frame.left();

                        if (pointRight < frame.right())
                            pointRight = frame.right();
                    }
                }
            }

            refreshDirectionMultiplier(pointRight - pointLeft, pointBottom - pointTop, pointRight + pointLeft, pointTop + pointBottom);
        }
    }

    /**
     * Sets the state before the first step. IN begins with a default RectF. OUT begins with the
     * full box, center minus half-extent as origin and twice the half-extent as size; with center
     * 0.1 and half-extent 0.51 that spans -0.41 to 0.61.
     */
    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        mTextValue.reset();

        if (mType == Type.IN) {
            this.mMaskFrame = new RectF();
        }
        else {
            this.mMaskFrame = new RectF(mMiddlePoint.x - mMultiplier.width, mMiddlePoint.y - mMultiplier.height, mMultiplier.width * 2.0F, mMultiplier.height * 2.0F);
        }
    }

    @Override
    public void animateChangeTo(Time position) {
        // Until animateChangeReady has run, an early position only prepares the start frame and
        // returns, so the first step never reads a mask that has not been set.
        if (!isAlreadyReady && position.value < 33333L) {
            animateChangeReady();
            return;
        }

        mTextValue.reset();

        // Normalized time is eased through the curve, then mapped into 0.001 to 1.0. A ratio of 0
        // gives 0.001 and a ratio of 1 gives 1.0, so the moving edges never meet exactly.
        // lastWeight is the mirror of this, going from 1.0 down to 0.001, which OUT uses to
        // shrink.
        float weight = getTimeRange().getRatioF(position);
        float ratio = (float) mCurve.getRatioValue(weight);

        weight = ratio * 0.999F + 0.001F;
        float lastWeight = (1 - ratio) * 0.999F + 0.001F;

        // IN multiplies the negative half-extent by -2, so the size stays positive. For UP_DOWN
        // with center y 0, height 1 (half-extent -0.54) and weight 0.5, the origin y is -0.27 and
        // the height 0.54, so the mask spans -0.27 to 0.27. The other axis is always the full
        // overshooting extent.
        if (mType == Type.IN) {
            if (mDirection == Direction.UP_DOWN)
                mMaskFrame = new RectF(mMiddlePoint.x + mMultiplier.width, mMiddlePoint.y + mMultiplier.height * weight, mMultiplier.width * -2.0F, weight * -2.0F * mMultiplier.height);
            else
                mMaskFrame = new RectF(mMiddlePoint.x + mMultiplier.width * weight, mMiddlePoint.y + mMultiplier.height, weight * -2.0F * mMultiplier.width, mMultiplier.height * -2.0F);
        }

        else {
            // OUT uses positive half-extents scaled by lastWeight, so the moving axis narrows
            // toward the center as time advances.
            if (mDirection == Direction.UP_DOWN)
                mMaskFrame = new RectF(mMiddlePoint.x - mMultiplier.width, mMiddlePoint.y - mMultiplier.height * lastWeight, mMultiplier.width * 2.0F, lastWeight * 2.0F * mMultiplier.height);
            else
                mMaskFrame = new RectF(mMiddlePoint.x - mMultiplier.width * lastWeight, mMiddlePoint.y - mMultiplier.height, lastWeight * 2.0F * mMultiplier.width, mMultiplier.height * 2.0F);
        }
    }

    @Override
    public void animateChangeEnd() {
        // Clearing the flag makes the next run begin with animateChangeReady again.
        isAlreadyReady = false;

        mTextValue.reset();

        // Final state mirrors the start: IN ends on the full box with the same overshoot, and OUT
        // ends on a default RectF.
        if (mType == Type.IN)
            this.mMaskFrame = new RectF(mMiddlePoint.x + mMultiplier.width, mMiddlePoint.y + mMultiplier.height, mMultiplier.width * -2.0F, mMultiplier.height * -2.0F);
        else
            this.mMaskFrame = new RectF();
    }

    //--------------------------------------------------------------------------------
    // Render
    //--------------------------------------------------------------------------------

    @Override
    protected void renderText(Time position, OptionMap option) {
        // Render Mask
        GLES20.glUniform2f(mMaskLeftTopUniformId, mMaskFrame.origin.x, mMaskFrame.origin.y);
        // Converts origin plus size into the two corners the shader compares against. A positive
        // size is needed for any fragment to pass the inclusive test.
        GLES20.glUniform2f(mMaskRightBottomUniformId, mMaskFrame.origin.x + mMaskFrame.size.width, mMaskFrame.origin.y + mMaskFrame.size.height);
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
