/*
 * Blends two textures through a soft-edged circular mask in an OpenGL ES 2.0 fragment shader, so
 * one image shows inside a circle and the other outside it. The Java side keeps the radius,
 * gradient widths, center and swap flag as fields and looks up the matching uniform locations
 * after the program is built. On each renderAdditional pass it refreshes the aspect ratio from the
 * target primary buffer, then uploads every value. The shader makes the distance from the center
 * aspect-correct and runs it through smoothstep over the band from radius minus inner size to
 * radius plus outer size. It uses that to mix the input and primary colors, and opacity then
 * blends the result back over the input.
 */
package com.privodex.gl.filter.mask;

import android.opengl.GLES20;

import com.privodex.geometry.PointF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterTargetProcess;
import com.privodex.gl.process.GLProcess;

public class GLFilterCircleMask extends GLFilterTargetProcess {

	// MARK: -
	// MARK: Property

    public static final String FRAGMENT = ""
    + "varying highp vec2 varTextureCoordinate;" + "\n"
    + "\n"
    + "uniform sampler2D inputTexture;" + "\n"
    + "uniform sampler2D primaryTexture;" + "\n"
    + "uniform highp float opacity;" + "\n"
    + "\n"
    + "uniform highp float radius;" + "\n"
    + "uniform highp float innerGradientSize;" + "\n"
    + "uniform highp float outerGradientSize;" + "\n"
    + "uniform highp float textureRatio;" + "\n"
    + "uniform highp vec2 center;" + "\n"
    + "\n"
    + "uniform bool primaryBufferIsOriginal;" + "\n"
    + "\n"
    + "highp vec4 maskCircleColors(highp vec4 inputColor, highp vec4 primaryColor, " + "\n"
    + "                            highp float radius, highp float innerGradientSize, highp float outerGradientSize, highp float textureRatio, " + "\n"
    + "                            highp vec2 center, highp vec2 textureCoordinate)" + "\n"
    + "{" + "\n"
    + "    highp vec2 inputCircleCoordinate = textureCoordinate - center;" + "\n"
    + "    highp float distanceFromCenter;" + "\n"
    + "    " + "\n"
    + "    if(radius < 1.0)" + "\n"
    + "        inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;" + "\n"
    + "    else" + "\n"
    + "        inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;" + "\n"
    + "    " + "\n"
    + "    distanceFromCenter = sqrt(inputCircleCoordinate.x * inputCircleCoordinate.x +" + "\n"
    + "                              inputCircleCoordinate.y * inputCircleCoordinate.y);" + "\n"
    + "    " + "\n"
    + "    return mix(inputColor, primaryColor, smoothstep(radius - innerGradientSize," + "\n"
    + "                                                    radius + outerGradientSize, distanceFromCenter));" + "\n"
    + "}" + "\n"
    + "void main()" + "\n"
    + "{" + "\n"
    + "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);" + "\n"
    + "    highp vec4 primaryColor = texture2D(primaryTexture, varTextureCoordinate);" + "\n"
    + "    highp vec4 outputColor;" + "\n"
    + "    " + "\n"
    + "    if(!primaryBufferIsOriginal)" + "\n"
    + "        outputColor = maskCircleColors(inputColor, primaryColor, " + "\n"
    + "                                       radius, innerGradientSize, outerGradientSize, textureRatio, " + "\n"
    + "                                       center, varTextureCoordinate);" + "\n"
    + "    else" + "\n"
    + "        outputColor = maskCircleColors(primaryColor, inputColor, " + "\n"
    + "                                       radius, innerGradientSize, outerGradientSize, textureRatio, " + "\n"
    + "                                       center, varTextureCoordinate);" + "\n"
    + "\n"
    + "    gl_FragColor = mix(inputColor, outputColor, opacity);" + "\n"
    + "}";

	// MARK: -
	// MARK: Uniform Location

	protected int mRadiusUniformId;
	/**
	 * Each location is filled in initProgramBack and belongs to the program that existed then;
	 * renderAdditional uploads to these IDs on every pass.
	 */
	protected int mInnerGradientSizeUniformId;
	protected int mOuterGradientSizeUniformId;
	protected int mCenterUniformId;
	protected int mTextureRatioUniformId;
	protected int mPrimaryBufferIsOriginalUniformId;

	// MARK: -
	// MARK: Variable

	protected float mRadius;
	/**
	 * Mixing begins at radius minus the inner size and is complete at radius plus the outer size,
	 * so the two widen the fade inward and outward independently.
	 */
	protected float mInnerGradientSize;
	protected float mOuterGradientSize;
	/**
	 * Read as x and y in renderAdditional, so setting it to null makes the next render throw.
	 */
	protected PointF mCenter;
	/**
	 * When false the input image shows inside the circle and the primary outside; when true the
	 * shader passes the two colors to maskCircleColors in reverse order, swapping them.
	 */
	protected boolean mPrimaryBufferIsOriginal;
	/**
	 * Height over width of the target primary buffer, written only by updateData. For radii below
	 * 1.0 the shader multiplies the vertical offset by it, otherwise it divides the horizontal
	 * offset by it, keeping the circle round. With 1920x1080, a point 0.4 below the center counts
	 * as 0.4 × 0.5625 = 0.225 away, inside the default band start of 0.45, so it takes the inside
	 * color fully.
	 */
	protected float mTextureRatio;

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public float getInnerGradientSize() {
        return mInnerGradientSize;
    }

    public void setInnerGradientSize(float mInnerGradientSize) {
        this.mInnerGradientSize = mInnerGradientSize;
    }

    public float getOuterGradientSize() {
        return mOuterGradientSize;
    }

    public void setOuterGradientSize(float mOuterGradientSize) {
        this.mOuterGradientSize = mOuterGradientSize;
    }

    public PointF getCenter() {
        return mCenter;
    }

    public void setCenter(PointF mCenter) {
        this.mCenter = mCenter;
    }

    public boolean isPrimaryBufferIsOriginal() {
        return mPrimaryBufferIsOriginal;
    }

    public void setPrimaryBufferIsOriginal(boolean mPrimaryBufferIsOriginal) {
        this.mPrimaryBufferIsOriginal = mPrimaryBufferIsOriginal;
    }

    // MARK: -
	// MARK: Constructor and Initializer

    protected GLFilterCircleMask() {
	}

    public GLFilterCircleMask(GLContext context) {
        this();
		initContext(context);
	}

	public GLFilterCircleMask(GLProcess targetProcess, GLContext context) {
		this();
		initContext(context);
		setTargetProcess(targetProcess);
	}

	// MARK: -
	// MARK: Initializer for Constructor

	@Override
	protected void initValuesDefault() {
		super.initValuesDefault();

		// Gives mCenter a non-null value from the start.
		mCenter = new PointF();
	}

	@Override
	protected void initValuesFront() {
		super.initValuesFront();

		// Values are in normalized texture coordinates, so these defaults center a circle of
		// radius 0.5 whose edge fades between distances 0.45 and 0.55.
		setRadius(0.5f);
		setInnerGradientSize(0.05f);
		setOuterGradientSize(0.05f);
		setCenter(new PointF(0.5f, 0.5f));
	}

	@Override
	protected void initProgramBack() {
		super.initProgramBack();

		// Names must match the uniform declarations in FRAGMENT exactly; a misspelled or unused
		// uniform gives location -1, and GL ignores uploads to it.
		mRadiusUniformId = GLES20.glGetUniformLocation(mProgramId, "radius");
		mInnerGradientSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "innerGradientSize");
		mOuterGradientSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "outerGradientSize");
		mCenterUniformId = GLES20.glGetUniformLocation(mProgramId, "center");
		mTextureRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "textureRatio");
		mPrimaryBufferIsOriginalUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryBufferIsOriginal");
	}

	// MARK: -
	// MARK: Renderer
	protected void updateData(GLProcess.Option option) {

		GLBuffer targetPrimaryBuffer = getTargetPrimaryBuffer(option);
		if (targetPrimaryBuffer != null) {
			// The float cast avoids integer division, so 1920x1080 gives 0.5625 instead of 0. With
			// no target buffer the previous ratio stays, and before the first one it is 0. A zero
			// width gives an infinite or NaN ratio.
			mTextureRatio = (float) targetPrimaryBuffer.getHeight() / targetPrimaryBuffer.getWidth();
		}
	}

	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
		super.renderAdditional(inputBuffer, outputBuffer, option);

		// Runs before the uploads so the textureRatio sent below reflects the current target
		// buffer rather than an earlier one.
		updateData(option);

		GLES20.glUniform1f(mRadiusUniformId, mRadius);
		GLES20.glUniform1f(mInnerGradientSizeUniformId, mInnerGradientSize);
		GLES20.glUniform1f(mOuterGradientSizeUniformId, mOuterGradientSize);
		GLES20.glUniform2f(mCenterUniformId, mCenter.x, mCenter.y);
		GLES20.glUniform1f(mTextureRatioUniformId, mTextureRatio);
		// GLSL bool uniforms are set with glUniform1i, so the flag goes over as 1 or 0.
		GLES20.glUniform1i(mPrimaryBufferIsOriginalUniformId, mPrimaryBufferIsOriginal ? 1 : 0);
	}

	// MARK: -
	// MARK: Shader Text

	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}

}
