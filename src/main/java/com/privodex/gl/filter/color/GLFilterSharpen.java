/*
 * Sharpens an image on the GPU with a 3x3 convolution, then blends the result back into the source
 * by a strength and an opacity. Before each render pass the Java side rebuilds the kernel weights
 * and texel offsets from the input size. It uploads them as uniform arrays, using locations that
 * initProgramBack looked up once from mProgramId, so those locations only hold values after that
 * lookup has run.
 */
package com.privodex.gl.filter.color;

import static android.opengl.GLES20.*;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

import java.nio.FloatBuffer;

public class GLFilterSharpen extends GLFilter {
	
	/**
	 * Samples the nine neighbours at the texture coordinate plus each offset. A neighbour outside
	 * 0..1 reuses the centre colour times its weight, so pixels at the border still get a full
	 * kernel. The summed rgb replaces the input by the strength factor, and opacity then blends
	 * once more toward the input.
	 */
	public static final String FRAGMENT = "" 
		+ "varying highp vec2 varTextureCoordinate;\n"
	    + "\n"
	    + "uniform sampler2D inputTexture;\n"
	    + "\n"
	    + "uniform highp float opacity;\n"
	    + "\n"
	    + "uniform highp float strength;\n"
	    + "uniform highp float weight[9];\n"
	    + "uniform highp float offsetX[9];\n"
	    + "uniform highp float offsetY[9];\n"
	    + "\n"
	    + "uniform highp int size;\n"
	    + "\n"
	    + "void main()\n"
	    + "{\n"
	    + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
	    + "   lowp vec4 kernelColor  = vec4(0.0, 0.0, 0.0, 1.0);\n"
	    + "   lowp vec4 outputColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
	    + "   highp vec2 outputCoordinate = vec2(0.0, 0.0);\n"
	    + "   \n"
	    + "   for(int i = 0; i < size; i++)\n"
	    + "   {\n"
	    + "       outputCoordinate = vec2(varTextureCoordinate.x + offsetX[i], varTextureCoordinate.y + offsetY[i]);\n"
	    + "       \n"
	    + "       if(outputCoordinate[0] < 0.0 || outputCoordinate[0] > 1.0 ||\n"
	    + "           outputCoordinate[1] < 0.0 || outputCoordinate[1] > 1.0)\n"
	    + "       {\n"
	    + "           kernelColor = inputColor * weight[i];\n"
	    + "       }\n"
	    + "       else {\n"
	    + "           kernelColor = texture2D(inputTexture, outputCoordinate) * weight[i];\n"
	    + "       }\n"
	    + "       \n"
	    + "       outputColor += kernelColor;\n"
	    + "   }\n"
	    + "   \n"
	    + "   outputColor = mix(inputColor, vec4(outputColor.rgb, inputColor.a), strength);\n"
	    + "   \n"
	    + "   gl_FragColor = mix(inputColor, outputColor, opacity);}\n";
	
	/**
	 * Scratch values rebuilt from mStrength and the input size before each upload.
	 */
	protected GLSharpenData mSharpenData;
	protected int mStrengthUniformId;
	/**
	 * Strength as set by callers; the shader receives it divided by 1.5.
	 */
	protected float mStrength;

	protected int mWeightUniformId;
	protected int mOffsetXUniformId;
	protected int mOffsetYUniformId;
	protected int mKernelSizeUniformId;
	
	/**
	 * Must match the length of the weight and offset arrays in the shader, and is also sent as the
	 * shader's loop bound.
	 */
	protected final static int KERNEL_SIZE = 9;
	
	protected class GLSharpenData
	{
		float strength = 0.0f;
		
		float[] weight = new float[ KERNEL_SIZE ];
		float[] offsetX = new float[ KERNEL_SIZE ];
		float[] offsetY = new float[ KERNEL_SIZE ];

		public GLSharpenData()
		{
			
		}
	}
	
	public GLFilterSharpen()
	{
		
	}
	
	public GLFilterSharpen(GLContext context) 
	{
		mSharpenData = new GLSharpenData();
		
		initContext( context );
	}
	
	@Override
	protected String fragmentText() 
	{
		return FRAGMENT;
	}
	
	@Override
	protected void initProgramBack() 
	{
		mStrengthUniformId = glGetUniformLocation(mProgramId, "strength");
		
		mWeightUniformId = glGetUniformLocation(mProgramId, "weight");
		mOffsetXUniformId = glGetUniformLocation(mProgramId, "offsetX");
		mOffsetYUniformId = glGetUniformLocation(mProgramId, "offsetY");
		mKernelSizeUniformId = glGetUniformLocation(mProgramId, "size");
	}
	
	protected void updateDataWithInputSize(Size inputSize)
	{
		// The kernel is eight -1 neighbours around a centre of 9, so the weights sum to 1. A flat
		// area of value 0.5 therefore stays 0.5 (9*0.5 - 8*0.5), while differences across edges
		// are amplified.
		float stepX;
		float stepY;
		
		// Maps strength to the shader's mix factor: 1.5 gives full replacement by the sharpened
		// colour, and 0.75 gives half.
		mSharpenData.strength = mStrength / 1.5f;
		
		// WEIGHT
		mSharpenData.weight[0] = -1.0f;
		mSharpenData.weight[1] = -1.0f;
		mSharpenData.weight[2] = -1.0f;
		mSharpenData.weight[3] = -1.0f;
		mSharpenData.weight[4] = 9.0f;
		mSharpenData.weight[5] = -1.0f;
		mSharpenData.weight[6] = -1.0f;
		mSharpenData.weight[7] = -1.0f;
		mSharpenData.weight[8] = -1.0f;

		// One texel in normalized coordinates, e.g. width 1000 gives 0.001. The offsets list the
		// 3x3 grid row by row: x cycles -step, 0, +step, and y steps from -step to +step every
		// three entries, so index 4 is the centre that carries weight 9.
		stepX = 1.0f / inputSize.width;
		stepY = 1.0f / inputSize.height;
		
		// OFFSET X
		mSharpenData.offsetX[0] = -stepX;
		mSharpenData.offsetX[1] = 0.0f;
		mSharpenData.offsetX[2] = stepX;
		mSharpenData.offsetX[3] = -stepX;
		mSharpenData.offsetX[4] = 0.0f;
		mSharpenData.offsetX[5] = stepX;
		mSharpenData.offsetX[6] = -stepX;
		mSharpenData.offsetX[7] = 0.0f;
		mSharpenData.offsetX[8] = stepX;
		
		// OFFSET Y
		mSharpenData.offsetY[0] = -stepY;
		mSharpenData.offsetY[1] = -stepY;
		mSharpenData.offsetY[2] = -stepY;
		mSharpenData.offsetY[3] = 0.0f;
		mSharpenData.offsetY[4] = 0.0f;
		mSharpenData.offsetY[5] = 0.0f;
		mSharpenData.offsetY[6] = stepY;
		mSharpenData.offsetY[7] = stepY;
		mSharpenData.offsetY[8] = stepY;
	}
	
	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) 
	{
		// Uses the current input buffer's size so the offsets always span exactly one texel of the
		// texture being sampled.
		updateDataWithInputSize( inputBuffer.getSize() );
		
		glUniform1f(mStrengthUniformId, mSharpenData.strength);
		
		// FloatBuffer.wrap exposes the arrays directly, and a count of KERNEL_SIZE uploads all
		// nine elements of each array uniform.
		glUniform1fv(mWeightUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.weight));
		glUniform1fv(mOffsetXUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.offsetX));
		glUniform1fv(mOffsetYUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.offsetY));
		glUniform1i(mKernelSizeUniformId, KERNEL_SIZE);
	}
	
	@Override
	public float getStrength()
	{
		return mStrength;
	}

	@Override
	public void setStrength( float strength )
	{
		mStrength = strength;
	}
}
