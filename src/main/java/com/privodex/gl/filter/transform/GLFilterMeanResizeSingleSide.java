/*
 * Shrinks a texture along one axis by averaging evenly weighted taps spread over the input pixels
 * that fall into each output pixel. updateData derives the tap count, offsets, weights and texel
 * step from the input and output sizes and the chosen Direction. It keeps these values until any
 * of the three changes, and renderAdditional uploads them on every call. The vertex shader
 * computes up to 15 tap coordinates, and the fragment shader computes any further taps, up to 30,
 * in a loop. The averaged color is then blended with the unfiltered input by opacity.
 */
package com.privodex.gl.filter.transform;

import android.opengl.GLES20;

import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterMeanResizeSingleSide extends GLFilter {

	public enum Direction {
		
		Horizontal,
		Vertical;
		
		/**
		 * Maps Horizontal to 1 and Vertical to 2.
		 */
		public int asInt() {
			switch (this) {
				case Horizontal:
					return 1;
				case Vertical:
					return 2;
				default:
					return 0;
			}
		}
		
	}
	
	/**
	 * Read by updateData on every call; any value other than Horizontal, null included, takes the
	 * vertical branch.
	 */
	protected Direction mDirection;
	/**
	 * Direction and sizes of the last computed update; updateData returns early while all three
	 * still match, which is also how a setDirection change gets noticed.
	 */
	private Direction mChangedDirection;
	private SizeF mChangedInputSize;
	private SizeF mChangedOutputSize;
	
	/**
	 * Taps held in mOffsets and mWeights (0 to 15) and in the extra arrays (0 to 30); together
	 * they give the divider, at most 45.
	 */
	protected int mDataLength;
	protected int mExtraLength;
	
	protected int mDataLengthUniformId;
	protected int mExtraLengthUniformId;
	
	/**
	 * Step in texture coordinates along the resized axis; the other component is 0, so every tap
	 * stays on the same row or column.
	 */
	protected SizeF mTexelSize;
	/**
	 * Offsets count in steps of mTexelSize and match the shader's 15-entry arrays; entries past
	 * mDataLength keep values from earlier calls, and the shader reads none of them.
	 */
	protected float[] mOffsets;
	protected float[] mWeights;
	
	protected int mOffsetsUniformId;
	protected int mWeightsUniformId;
	
	protected SizeF mExtraTexelSize;
	/**
	 * Same layout as mOffsets and mWeights, with 30 entries bounded by mExtraLength.
	 */
	protected float[] mExtraOffsets;
	protected float[] mExtraWeights;
	
	protected int mTexelUniformId;
	protected int mExtraTexelUniformId;
	protected int mExtraOffsetsUniformId;
	protected int mExtraWeightsUniformId;
	
	public Direction getDirection() {
		return mDirection;
	}
	
	/**
	 * Takes effect at the next updateData, whose cache check compares it with the last direction
	 * used.
	 */
	public void setDirection(Direction direction) {
		mDirection = direction;
	}
	
	/**
	 * Each varying is the center coordinate plus offsets[i] steps, so offsets -1.5 to 1.5 with a
	 * step of 1.2 / 999 put four coordinates at about ±0.0018 and ±0.0006 around the center.
	 */
	private static final String VERTEX = 
			"attribute vec4 positionVertex;\n" +
			"attribute vec4 textureCoordinate;\n" +
			"\n" +
			"varying vec2 varTextureCoordinate;\n" +
			"\n" +
			"varying vec2 varOffsetCoordinate0;\n" +
			"varying vec2 varOffsetCoordinate1;\n" +
			"varying vec2 varOffsetCoordinate2;\n" +
			"varying vec2 varOffsetCoordinate3;\n" +
			"varying vec2 varOffsetCoordinate4;\n" + 
			"varying vec2 varOffsetCoordinate5;\n" +
			"varying vec2 varOffsetCoordinate6;\n" +
			"varying vec2 varOffsetCoordinate7;\n" +
			"varying vec2 varOffsetCoordinate8;\n" +
			"varying vec2 varOffsetCoordinate9;\n" + 
			"varying vec2 varOffsetCoordinate10;\n" +
			"varying vec2 varOffsetCoordinate11;\n" +
			"varying vec2 varOffsetCoordinate12;\n" +
			"varying vec2 varOffsetCoordinate13;\n" +
			"varying vec2 varOffsetCoordinate14;\n" +
			"\n" +
			"uniform highp float offsets[15];\n" +
			"uniform highp vec2 texel;\n" + 
			"\n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = positionVertex;\n" +
			"\n" +
			"    varTextureCoordinate = textureCoordinate.xy;\n" +
			"\n" +
			"    varOffsetCoordinate0 =  varTextureCoordinate + texel * offsets[0];\n" +
			"    varOffsetCoordinate1 =  varTextureCoordinate + texel * offsets[1];\n" +
			"    varOffsetCoordinate2 =  varTextureCoordinate + texel * offsets[2];\n" +
			"    varOffsetCoordinate3 =  varTextureCoordinate + texel * offsets[3];\n" +
			"    varOffsetCoordinate4 =  varTextureCoordinate + texel * offsets[4];\n" +
			"    varOffsetCoordinate5 =  varTextureCoordinate + texel * offsets[5];\n" +
			"    varOffsetCoordinate6 =  varTextureCoordinate + texel * offsets[6];\n" +
			"    varOffsetCoordinate7 =  varTextureCoordinate + texel * offsets[7];\n" +
			"    varOffsetCoordinate8 =  varTextureCoordinate + texel * offsets[8];\n" +
			"    varOffsetCoordinate9 =  varTextureCoordinate + texel * offsets[9];\n" +
			"    varOffsetCoordinate10 = varTextureCoordinate + texel * offsets[10];\n" +
			"    varOffsetCoordinate11 = varTextureCoordinate + texel * offsets[11];\n" +
			"    varOffsetCoordinate12 = varTextureCoordinate + texel * offsets[12];\n" +
			"    varOffsetCoordinate13 = varTextureCoordinate + texel * offsets[13];\n" +
			"    varOffsetCoordinate14 = varTextureCoordinate + texel * offsets[14];\n" +
			"}\n";
	
	/**
	 * Only the first dataLength taps and then extraLength loop taps are added, so leftover array
	 * entries never count, and with equal weights the sum is their mean; opacity 0 returns the
	 * input color and 1 returns the average.
	 */
	private static final String FRAGMENT = 
			"varying highp vec2 varTextureCoordinate;\n" +
			"\n" +
			"varying mediump vec2 varOffsetCoordinate0;\n" +
			"varying mediump vec2 varOffsetCoordinate1;\n" +
			"varying mediump vec2 varOffsetCoordinate2;\n" +
			"varying mediump vec2 varOffsetCoordinate3;\n" +
			"varying mediump vec2 varOffsetCoordinate4;\n" + 
			"varying mediump vec2 varOffsetCoordinate5;\n" +
			"varying mediump vec2 varOffsetCoordinate6;\n" +
			"varying mediump vec2 varOffsetCoordinate7;\n" +
			"varying mediump vec2 varOffsetCoordinate8;\n" +
			"varying mediump vec2 varOffsetCoordinate9;\n" + 
			"varying mediump vec2 varOffsetCoordinate10;\n" +
			"varying mediump vec2 varOffsetCoordinate11;\n" +
			"varying mediump vec2 varOffsetCoordinate12;\n" +
			"varying mediump vec2 varOffsetCoordinate13;\n" +
			"varying mediump vec2 varOffsetCoordinate14;\n" +
			"\n" +
			"uniform sampler2D inputTexture;\n" +
			"uniform highp float opacity;\n" +
			"\n" +
			"uniform int dataLength;\n" +
			"uniform highp float weights[15];\n" +
			"\n" +
			"uniform highp int extraLength;\n" +
			"uniform highp vec2 extraTexel;\n" + 
			"uniform highp float extraOffsets[30];\n" +
			"uniform highp float extraWeights[30];\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" + 
			"    lowp vec4 outputColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
			"\n" +
			"    if(dataLength > 0)\n" +
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate0)  * weights[0];\n" +
		    "\n" +
		    "    if(dataLength > 1)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate1)  * weights[1];\n" + 
		    "\n" + 
		    "    if(dataLength > 2)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate2)  * weights[2];\n" + 
		    "\n" + 
		    "    if(dataLength > 3)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate3)  * weights[3];\n" + 
		    "\n" + 
		    "    if(dataLength > 4)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate4)  * weights[4];\n" + 
		    "\n" + 
		    "    if(dataLength > 5)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate5)  * weights[5];\n" + 
		    "\n" + 
		    "    if(dataLength > 6)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate6)  * weights[6];\n" + 
		    "\n" + 
		    "    if(dataLength > 7)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate7)  * weights[7];\n" + 
		    "\n" + 
		    "    if(dataLength > 8)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate8)  * weights[8];\n" + 
		    "\n" + 
		    "    if(dataLength > 9)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate9)  * weights[9];\n" + 
		    "\n" + 
		    "    if(dataLength > 10)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate10) * weights[10];\n" + 
		    "\n" + 
		    "    if(dataLength > 11)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate11) * weights[11];\n" + 
		    "\n" + 
		    "    if(dataLength > 12)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate12) * weights[12];\n" +
			"        \n" +
		    "    if(dataLength > 13)\n" +
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate13) * weights[13];\n" + 
		    "\n" + 
		    "    if(dataLength > 14)\n" + 
		    "        outputColor += texture2D(inputTexture, varOffsetCoordinate14) * weights[14];\n" + 
			"\n" +
			"    if(extraLength > 0){\n" +
			"        for(int i = 0; i < extraLength; i++){\n" +
			"            outputColor += texture2D(inputTexture, varTextureCoordinate + extraTexel * extraOffsets[i]) * extraWeights[i];\n" +
			"        }\n" +
			"    }\n" +
			"\n" +
			"    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
			"}\n";
	
	@Override
	protected String vertexText() {
		return VERTEX;
	}
	
	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}
	
	private GLFilterMeanResizeSingleSide() {
	}
	
	/**
	 * Array lengths must stay 15 and 30 to match the shader declarations and the counts
	 * renderAdditional uploads.
	 */
	public GLFilterMeanResizeSingleSide(GLContext glContext) {
		this();
		
		mTexelSize = new SizeF();
		mOffsets = new float[15];
		mWeights = new float[15];
		
		mExtraTexelSize = new SizeF();
		mExtraOffsets = new float[30];
		mExtraWeights = new float[30];
		
		mChangedOutputSize = new SizeF();
		mChangedInputSize = new SizeF();
		
		initContext(glContext);
		
	}

    @Override
    protected void initProgramBack() {
        // Locations are read from mProgramId after the base setup; a uniform that the linked
        // program does not use comes back as -1, and glUniform calls ignore it.
        super.initProgramBack();

		// get program location
        mDataLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "dataLength");
        
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "offsets");
        mWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "weights");
        
        mExtraLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "extraLength");
        mExtraTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "extraTexel");
        mExtraOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraOffsets");
        mExtraWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraWeights");
    }
	
	/**
	 * Fills the first divider entries of mOffsets and mWeights, then of the extra arrays, and sets
	 * the texel step. A ratio above 45, the 15 + 30 taps there are, is sampled with 45 taps.
	 */
	public void updateData(SizeF inputSize, SizeF outputSize) {
		
		// 입력 사이즈, 출력 사이즈, 방향이 동일하면 업데이트 불필요
		if (mChangedInputSize.equals(inputSize) &&
				mChangedOutputSize.equals(outputSize) &&
				mChangedDirection == mDirection) {
			return;
		}
		
		// 1. 픽셀 단위 텍셀 간격 구하기
		SizeF pixelSize = new SizeF();
		float pixelLength;
		int divider;
		
		if (mDirection == Direction.Horizontal) {
			// Example: an input width of 1000 and an output width of 300 give pixelLength 3.333,
			// divider 4 and a step of 4 / 3.333 = 1.2. Upscaling, such as a ratio of 0.5, gives
			// divider 1 and a single tap. A zero output width gives an infinite ratio, which the
			// cap turns into 45 taps.
			pixelLength = inputSize.width / outputSize.width;
			divider = Math.min((int) Math.ceil(pixelLength), 45);
			pixelSize.set(divider / pixelLength, 0.0f);
			
		} else {
			pixelLength = inputSize.height / outputSize.height;
			divider = Math.min((int) Math.ceil(pixelLength), 45);
			pixelSize.set(0.0f, divider / pixelLength);
			
		}
		
		// 2. 픽셀간 간격에 따라 중앙 오프셋, 단위 가중치 설정
		float offsetCenter = -0.5f * (1.0f * divider - 1.0f);
		// Equal weights summing to 1, such as 0.25 each for four taps, make the result a plain
		// average.
		float defaultWeight = 1.0f / (1.0f * divider);
		
		// 3. 소스를 나눠야 하는 배수만큼 데이터 채움
		// Taps past the first 15 go to the extra arrays, which the shader's extra loop reads with
		// the same texel step.
		mDataLength = Math.min(divider, 15);
		// With divider at most 45, this is at most 30 and fits the extra arrays.
		mExtraLength = divider - mDataLength;
		
		int i = 0;
		float offset = offsetCenter;
		float weight = defaultWeight;
		
		// Offsets rise by one step per tap while the weight stays fixed; tap 15 and later go to
		// index i - 15 of the extra arrays.
		while (i < divider) {
			if (i < 15) {
				mOffsets[i] = offset;
				mWeights[i] = weight;
			} else {
				mExtraOffsets[i - 15] = offset;
				mExtraWeights[i - 15] = weight;
			}

			offset += 1.0f;
			i = i + 1;
		}
		
		// Dividing by size - 1 turns the pixel step into a texture-coordinate step: with width
		// 1000 and step 1.2, the horizontal texel is 1.2 / 999, about 0.0012, and the vertical one
		// is 0.
		mTexelSize.set(pixelSize.width / (inputSize.width - 1.0f), pixelSize.height / (inputSize.height - 1.0f));
		
		// Extra taps use the same step, so tap 15 continues the even spacing of the first 15.
		mExtraTexelSize.set(mTexelSize);
		
		// Recorded only after every array is filled, so the early return reuses a complete set.
		mChangedInputSize.set(inputSize);
		mChangedOutputSize.set(outputSize);
		mChangedDirection = mDirection;

		
	}
	
	@Override 
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option configuration) {
		// glUniform calls below apply to the program in use, so this must run while this filter's
		// program is bound.
		super.renderAdditional(inputBuffer, outputBuffer, configuration);

		SizeF inputSize = inputBuffer.getSizeFloat();
		SizeF outputSize = outputBuffer.getSizeFloat();

		updateData(inputSize, outputSize);

		// update setting
		GLES20.glUniform1i(mDataLengthUniformId, mDataLength);
		GLES20.glUniform2f(mTexelUniformId, mTexelSize.width, mTexelSize.height);
		// Whole arrays go up on every call, 15 and 30 entries to match the shader, even when fewer
		// taps are used.
		GLES20.glUniform1fv(mOffsetsUniformId, 15, mOffsets, 0);
		GLES20.glUniform1fv(mWeightsUniformId, 15, mWeights, 0);

		GLES20.glUniform1i(mExtraLengthUniformId, mExtraLength);
		GLES20.glUniform2f(mExtraTexelUniformId, mExtraTexelSize.width, mExtraTexelSize.height);
		GLES20.glUniform1fv(mExtraOffsetsUniformId, 30, mExtraOffsets, 0);
		GLES20.glUniform1fv(mExtraWeightsUniformId, 30, mExtraWeights, 0);

	}

}
