/*
 * Resizes an input texture into an output buffer of any size with a bicubic filter, and uses a
 * single direct lookup when both sizes match. vertexText and fragmentText supply the shaders, and
 * initProgramBack looks up the uniform locations. Each renderAdditional call reads both buffer
 * sizes, runs updateData and uploads the resulting flag and texture size, so mTextureSize and
 * mResizable carry state from updateData to the upload within that call.
 */
package com.privodex.gl.filter.transform;

import android.opengl.GLES20;

import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBicubicResize extends GLFilter {
	
	protected SizeF mTextureSize;
	protected boolean mResizable;
	
	protected int mTextureSizeUniformId;
	protected int mResizableUniformId;
	
	/**
	 * Multiplying by textureSize and subtracting 0.5 puts texel centers on whole numbers: with a
	 * width of 100, u = 0.005 maps to 0.0, the first texel's center, and varTextureScale of 0.01
	 * maps it back.
	 */
	public static final String VERTEX = 
			"attribute vec4 positionVertex;\n" +
			"attribute vec4 textureCoordinate;\n" +
			"\n" +
			"uniform highp vec2 textureSize;\n" + 
			"\n" +
			"varying vec2 varTextureCoordinate;\n" +
			"varying vec2 varTextureCoordinateBicubic;\n" +
			"varying vec2 varTextureScale;\n" +
			"\n" +
			"void main()\n" +
			"{   \n" +
			"    highp vec2 targetSize = textureSize;\n" +
			" \n" +
			"    gl_Position = positionVertex;\n" +
			"\n" +
			"    varTextureCoordinate = textureCoordinate.xy;\n" +
			"    varTextureScale = 1.0 / targetSize;\n" +
			"    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
			"}\n";

	/**
	 * cubicValue returns four cubic B-spline weights that always sum to 1, such as (1, 4, 1, 0) /
	 * 6 at x = 0. Each pair of neighbouring weights places one fetch between two texels per axis,
	 * so with linear texture filtering the four fetches cover a 4 by 4 texel block, and the mixes
	 * blend them by each pair's share of the weight.
	 */
	public static final String FRAGMENT = 
			"varying highp vec2 varTextureCoordinate;\n" +
			"varying highp vec2 varTextureCoordinateBicubic;\n" +
			"varying highp vec2 varTextureScale;\n" +
			"\n" +
			"uniform sampler2D inputTexture;\n" +
			"uniform highp float opacity;\n" +
			"uniform bool resizable;\n" +
			"\n" +
			"highp vec4 cubicValue(highp float x){\n" + 
		    "    highp float x2 = x * x;\n" + 
		    "    highp float x3 = x2 * x;\n" + 
		    "    highp vec4 w;\n" +
		    "\n" +
		    "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" + 
		    "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" + 
		    "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" + 
		    "    w.w =  x3;\n" + 
		    "    \n" +
		    "    return w / 6.0;\n" + 
			"}\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"    if(resizable){\n" +
		    "        highp float fx = fract(varTextureCoordinateBicubic.x);\n" + 
		    "        highp float fy = fract(varTextureCoordinateBicubic.y);\n" + 
		    "        highp vec2 textureCoordinate = vec2(varTextureCoordinateBicubic.x - fx,\n" + 
		    "                                            varTextureCoordinateBicubic.y - fy);\n" + 
		    "        highp vec4 xcubic = cubicValue(fx);\n" + 
		    "        highp vec4 ycubic = cubicValue(fy);\n" + 
		    "\n" +
		    "        highp vec4 c = vec4(textureCoordinate.x - 0.5,\n" + 
		    "                            textureCoordinate.x + 1.5, \n" + 
		    "                            textureCoordinate.y - 0.5,\n" + 
		    "                            textureCoordinate.y + 1.5);\n" + 
		    "\n" +
		    "        highp vec4 s = vec4(xcubic.x + xcubic.y,\n" + 
		    "                            xcubic.z + xcubic.w,\n" + 
		    "                            ycubic.x + ycubic.y,\n" + 
		    "                            ycubic.z + ycubic.w);\n" + 
		    "\n" +
		    "        highp vec4 offset = c + vec4(xcubic.y,\n" + 
		    "                                     xcubic.w,\n" + 
		    "                                     ycubic.y,\n" + 
		    "                                     ycubic.w) / s;\n" + 
		    "\n" +
		    "        lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTextureScale);\n" + 
		    "        lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTextureScale);\n" + 
		    "        lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTextureScale);\n" + 
		    "        lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTextureScale);\n" + 
		    "\n" +
		    "        highp float sx = s.x / (s.x + s.y);\n" + 
		    "        highp float sy = s.z / (s.z + s.w);\n" + 
		    "\n" +
		    "        gl_FragColor = mix(mix(sample3, sample2, sx),\n" + 
		    "                           mix(sample1, sample0, sx), sy);\n" +  
			"    }   \n" + 
			"    else {\n" + 
		    "        gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
		    "    } \n" + 
			"}";
	
	@Override
	protected String vertexText() {
		return VERTEX;
	}
	
	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}
	
	protected GLFilterBicubicResize() {
	}
	
	public GLFilterBicubicResize(GLContext glContext) {
		
		initContext(glContext);
		
	}

    @Override
    protected void initProgramBack() {
        // Runs after the base setup and reads locations from mProgramId; a name the linked program
        // lacks yields -1, which later glUniform calls ignore.
        super.initProgramBack();

		// get program location
        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }
	
	protected void updateData(SizeF inputSize, SizeF outputSize) {
		
	    // Sizes compare with SizeF.equals, so a 1920x1080 input drawn into a 1920x1080 output sets
	    // false and the shader takes its direct lookup, while any difference on either side turns
	    // on the bicubic path.
	    mResizable = !inputSize.equals(outputSize);
	    
		// The input size, not the output, sets the texel grid that the shader samples.
		mTextureSize = inputSize;
		
	}
	
	@Override 
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option configuration) {
		
		SizeF inputSize = inputBuffer.getSizeFloat();
		SizeF outputSize = outputBuffer.getSizeFloat();
		
		updateData(inputSize, outputSize);
		
		// update setting
		GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);
		GLES20.glUniform2f(mTextureSizeUniformId, mTextureSize.width, mTextureSize.height);

	}

}
