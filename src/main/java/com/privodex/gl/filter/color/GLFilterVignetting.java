/*
 * Darkens or lightens an image toward its edges with a radial falloff computed per fragment. A
 * second vertex attribute carries a copy of the default texture coordinates as a 0..1 position
 * across the quad, which the fragment shader centres and corrects for aspect ratio. Before each
 * render pass the Java side derives inner and outer radii from the absolute strength and a fixed
 * default radius. It then uploads them together with the input size and the signed strength, whose
 * sign picks the target colour: positive pulls toward black, and zero or negative toward white.
 */
package com.privodex.gl.filter.color;

import static android.opengl.GLES20.*;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterVignetting extends GLFilter {
	
	public static final String VERTEX = ""
		+ "attribute vec4 positionVertex;\n"
	    + "\n"
	    + "attribute vec4 textureCoordinate;\n"
	    + "attribute vec4 relativePositionVertex;\n"
	    + "\n"
	    + "varying vec2 varTextureCoordinate;\n"
	    + "varying vec2 varRelativeCoordinate;\n"
	    + "\n"
	    + "void main()\n"
	    + "{\n"
	    + "    gl_Position = positionVertex;\n"
	    + "   \n"
	    + "    varTextureCoordinate = textureCoordinate.xy;\n"
	    + "    varRelativeCoordinate = vec2(relativePositionVertex.x, relativePositionVertex.y);\n"
	    + "}\n";
	
	/**
	 * The falloff is (d - inLength)^2 / inoutLength^2 clamped to 0..1, where d is the
	 * aspect-corrected distance from the centre; inside inLength a pixel is left unchanged. For
	 * landscape input the y offset is scaled by height/width, e.g. multiplied by 0.5625 on
	 * 1920x1080, so the falloff stays circular in pixels.
	 */
	public static final String FRAGMENT = ""
			+ "varying highp vec2 varTextureCoordinate;\n"
		    + "varying highp vec2 varRelativeCoordinate;\n"
		    + "\n"
		    + "uniform sampler2D inputTexture;\n"
		    + "\n"
		    + "uniform highp float opacity;\n"
		    + "uniform highp float strength;\n"
		    + "uniform highp float inputWidth;\n"
		    + "uniform highp float inputHeight;\n"
		    + "uniform highp float inLength;\n"
		    + "uniform highp float outLength;\n"
		    + "uniform highp float inoutLength;\n"
		    + "\n"
		    + "void main()\n"
		    + "{\n"
		    + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
		    + "   lowp vec3 vignettingColor;\n"
		    + "   \n"
		    + "   if(strength > 0.0)\n"
		    + "       vignettingColor = vec3(0.0);\n"
		    + "   else\n"
		    + "       vignettingColor = vec3(1.0);\n"
		    + "   \n"
		    + "   // DETERMINE CENTER\n"
		    + "   lowp vec2 position = varRelativeCoordinate - vec2(0.5);\n"
		    + "   \n"
		    + "   // ASPECT RATIO\n"
		    + "   if(inputHeight > inputWidth)\n"
		    + "       position.x *= inputWidth / inputHeight;\n"
		    + "   else\n"
		    + "       position.y *= inputHeight / inputWidth;\n"
		    + "   \n"
		    + "   // DETERMINE THE VECTOR LENGTH FROM CENTER\n"
		    + "   lowp float posLength = length(position);\n"
		    + "   lowp float posStrength;\n"
		    + "   \n"
		    + "   // DISTANCE\n"
		    + "   lowp float powDistance = (inoutLength * inoutLength);\n"
		    + "   lowp float posDistance = (posLength - inLength);\n"
		    + "   \n"
		    + "   if(posDistance > 0.0) {\n"
		    + "       posDistance = posDistance * posDistance;\n"
		    + "       posDistance = posDistance / powDistance;\n"
		    + "   }\n"
		    + "   else\n"
		    + "       posDistance = 0.0;\n"
		    + "   \n"
		    + "   if(posDistance >= 1.0)\n"
		    + "       posStrength = 1.0;\n"
		    + "   else if(posDistance <= 0.0)\n"
		    + "       posStrength = 0.0;\n"
		    + "   else\n"
		    + "       posStrength = posDistance;\n"
		    + "   \n"
		    + "   // INPUT\n"
		    + "   // TARGET\n"
		    + "   // STRENGTH\n"
		    + "   // POSITION\n"
		    + "   \n"
		    + "   // RESULT\n"
		    + "   // MIX(MIX(INPUT, TARGET, STRENGTH), (INPUT - STRENGTH), POSITION)\n"
		    + "   \n"
		    + "   lowp float finalStrength = posStrength * strength * opacity;\n"
		    + "   lowp float sinFinalStrength = sin(finalStrength);\n"
		    + "   lowp float absFinalStrength = abs(finalStrength);\n"
		    + "   \n"
		    + "   inputColor.rgb = mix(mix(inputColor.rgb, vignettingColor, absFinalStrength),\n"
		    + "                       clamp(inputColor.rgb - vec3(sinFinalStrength), 0.0, 1.0),\n"
		    + "                       posStrength);\n"
		    + "   \n"
		    + "   gl_FragColor = inputColor;\n"
		    + "}\n";
	
	protected GLVignettingData mVignettingData;
	
	protected int mRelativePositionVertexAttributeId;
	/**
	 * Two floats per vertex, taken from GLUtil.DEFAULT_TEXTURE_COORDINATES in initContext and
	 * bound on each pass as relativePositionVertex.
	 */
	protected FloatBuffer mRelativePositionVertices;
	
	protected int mStrengthUniformId;
	protected int mInputWidthUniformId;
	protected int mInputHeightUniformId;
	protected int mInLengthUniformId;
	protected int mOutLengthUniformId;
	protected int mInoutLengthUniformId;
	
	protected class GLVignettingData
	{
		float strength = 0.0f;
		float inputWidth = 0.0f;
		float inputHeight = 0.0f;
		
		float inLength = 0.0f;
		float outLength = 0.0f;
		float inoutLength = 0.0f;

		public GLVignettingData()
		{
			
		}
	}
	
	/**
	 * Signed user strength: its magnitude sets the radii, and its sign picks dark or light
	 * vignetting in the shader.
	 */
	protected float mStrength;
	
	public GLFilterVignetting()
	{
		mVignettingData = new GLVignettingData();
	}
	
	public GLFilterVignetting(GLContext context) 
	{
		mVignettingData = new GLVignettingData();
		
		initContext( context );
	}
	
	@Override
	protected String vertexText() 
	{
		return VERTEX;
	}
	
	@Override
	protected String fragmentText() 
	{
		return FRAGMENT;
	}
	
	@Override
	protected void initContext( GLContext context )
	{
		mRelativePositionVertices = GLUtil.duplicateFloatBuffer( GLUtil.DEFAULT_TEXTURE_COORDINATES );
		
		super.initContext( context );
	}
	
	@Override
	protected void initProgramBack() 
	{
		mRelativePositionVertexAttributeId = glGetAttribLocation(mProgramId, "relativePositionVertex");
		
		mStrengthUniformId = glGetUniformLocation(mProgramId, "strength");
		mInputWidthUniformId = glGetUniformLocation(mProgramId, "inputWidth");
		mInputHeightUniformId = glGetUniformLocation(mProgramId, "inputHeight");
		mInLengthUniformId = glGetUniformLocation(mProgramId, "inLength");
		mOutLengthUniformId = glGetUniformLocation(mProgramId, "outLength");
		mInoutLengthUniformId = glGetUniformLocation(mProgramId, "inoutLength");
		
		// A location of -1 means the linked program has no active attribute of that name, so the
		// array is only enabled when the shader actually uses it.
		if (mRelativePositionVertexAttributeId != -1) {
			glEnableVertexAttribArray(mRelativePositionVertexAttributeId);
		}
	}
	
	protected void updateDataWithInputSize(Size inputSize)
	{
		// Only the magnitude feeds the radii, so -0.5 and 0.5 produce the same ring and differ
		// only in its colour.
		float strength = Math.abs(mStrength);
		float radius = defaultRadius();
		
		// With radius 0.25, inLength is 0.25 - 0.1667 = 0.0833. outLength runs from 1.25 at
		// strength 0 to 0.625 at strength 1, so a stronger setting narrows the falloff band from
		// an inoutLength of 1.1667 down to 0.5417.
		mVignettingData.inLength = radius - radius / 1.5f;
		mVignettingData.outLength = radius + radius * (2.5f * (1.0f - strength) + 1.5f);
		mVignettingData.inoutLength = mVignettingData.outLength - mVignettingData.inLength;
		
		mVignettingData.inputWidth = inputSize.width;
		mVignettingData.inputHeight = inputSize.height;
		
		// Kept signed for the shader, which tests strength > 0 to choose black over white as the
		// target.
		mVignettingData.strength = mStrength;
	}
	
	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) 
	{
		updateDataWithInputSize( inputBuffer.getSize() );
		
		// The same -1 check as at setup guards the pointer call. Stride 0 means the two floats per
		// vertex are tightly packed in the buffer.
		if (mRelativePositionVertexAttributeId != -1) {
			glVertexAttribPointer(mRelativePositionVertexAttributeId, 2, GL_FLOAT, false, 0, mRelativePositionVertices);
		}
		
		glUniform1f(mInLengthUniformId, mVignettingData.inLength);
		glUniform1f(mOutLengthUniformId, mVignettingData.outLength);
		glUniform1f(mInoutLengthUniformId, mVignettingData.inoutLength);
		
		glUniform1f(mInputWidthUniformId, mVignettingData.inputWidth);
		glUniform1f(mInputHeightUniformId, mVignettingData.inputHeight);
		glUniform1f(mStrengthUniformId, mVignettingData.strength);
	}
	
	@Override
	public void setStrength( float strength )
	{
		mStrength = strength;
	}
	
	@Override
	public float getStrength()
	{
		return mStrength;
	}
	
	// STATIC
	public static float defaultRadius()
	{
		// Fixed for every instance; updateDataWithInputSize scales both radii from this value.
		return 0.25f;
	}
}
