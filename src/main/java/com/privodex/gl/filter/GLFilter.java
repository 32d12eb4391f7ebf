/*
 * Builds one shader program per filter on the context's GL thread and draws one quad over the
 * whole output per pass. Subclasses change its behaviour through the setup hooks, by replacing the
 * shader texts, and through renderAdditional. The ids found at setup are reused on every pass, and
 * destroy releases the process's resources before the program.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;

import java.nio.FloatBuffer;

/**
 * A process drawn by one shader program: the input texture (inputTexture, unit 0) and, when
 * there is one, the primary buffer (primaryTexture, unit 1) are drawn over the whole output
 * buffer as one quad, with the opacity uniform. The base program copies the input, which also
 * resizes it to a forced output size.
 *
 * Setup runs on the GL thread in a fixed order: initValuesDefault, initValuesFront, the program
 * build, the standard attribute and uniform lookups, initProgramBack, initValuesBack.
 */
public class GLFilter extends GLProcess {

    /**
     * All -1 until setup finishes; -1 is also what the lookups return for names a shader lacks.
     */
    protected int mProgramId;
    protected int mInputVertexAttributeId;
    protected int mInputCoordinateAttributeId;
    protected int mInputTextureUniformId;
    protected int mPrimaryTextureUniformId;
    protected int mOpacityUniformId;

    /**
     * Per-instance quad geometry for the two vertex attributes, started from the shared defaults
     * in initValuesDefault.
     */
    protected FloatBuffer mRenderingPositionVertices;
    protected FloatBuffer mRenderingTextureCoordinates;

    /**
     * Only stored; nothing here reads it.
     */
    protected SizeF mSpacing;

    /**
     * Leaves setup to the subclass, which must call initContext itself before drawing.
     */
    protected GLFilter() {}

    public GLFilter(GLContext context) {
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        // Runs synchronously on the context's thread, so the program and ids exist when the
        // constructor returns.
        context.bindingSync(() -> {
            initValuesDefault();
            initValuesFront();
            // The shader texts come from overridable methods, so a subclass's shaders are the ones
            // built here.
            mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentText());
            // Must follow loadProgram, since it uses and queries the new program id.
            initProgram();
            initProgramBack();
            initValuesBack();
        });
    }

    protected void initValuesDefault() {
        mProgramId = -1;
        mInputVertexAttributeId = -1;
        mInputCoordinateAttributeId = -1;
        mInputTextureUniformId = -1;
        mPrimaryTextureUniformId = -1;
        mOpacityUniformId = -1;

        mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
        mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
    }

    protected void initValuesFront() {}

    /**
     * Looks up the names every filter shader shares; a name a shader lacks gives -1, which GL
     * ignores.
     */
    protected void initProgram() {
        // Leaves the program in use, so initProgramBack can set uniforms without calling
        // glUseProgram again.
        GLES20.glUseProgram(mProgramId);

        mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
        mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");

        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mPrimaryTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

        GLES20.glEnableVertexAttribArray(mInputVertexAttributeId);
        GLES20.glEnableVertexAttribArray(mInputCoordinateAttributeId);
    }

    protected void initProgramBack() {}

    protected void initValuesBack() {}

    protected String vertexText() {
        return "attribute vec4 positionVertex;\n"
                + "attribute vec4 textureCoordinate;\n"
                + "\n"
                + "varying vec2 varTextureCoordinate;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = positionVertex;\n"
                + "    varTextureCoordinate = textureCoordinate.xy;\n"
                + "}\n";
    }

    protected String fragmentText() {
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n"
                + "}\n";
    }

    public SizeF getSpacing() {
        return mSpacing;
    }

    public void setSpacing(SizeF spacing) {
        mSpacing = spacing;
    }

    /**
     * Draws the pass into a buffer from prepareBuffer and returns it. renderAdditional runs just
     * before the draw, with the program in use, for the subclass's own uniforms and attributes.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        // prepareBuffer chooses the output target, and activating it before the draw sends the
        // quad into it.
        GLBuffer outputBuffer = prepareBuffer(inputBuffer, option);
        outputBuffer.active();

        GLES20.glUseProgram(mProgramId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0 always holds the input; the uniform tells the sampler which unit to read.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureUniformId, 0);

        GLBuffer primaryBuffer = getTargetPrimaryBuffer(option);
        // Without a primary buffer, unit 1 is left as it was and primaryTexture is not set.
        if (primaryBuffer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, primaryBuffer.getTextureId());
            GLES20.glUniform1i(mPrimaryTextureUniformId, 1);
        }

        GLES20.glUniform1f(mOpacityUniformId, mOpacity);

        // Two floats per vertex with stride 0, which means tightly packed.
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

        renderAdditional(inputBuffer, outputBuffer, option);

        // Four vertices drawn as a triangle strip make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Leaves unit 0 active with nothing bound; a primary texture stays bound on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return outputBuffer;
    }

    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {}

    /**
     * Also deletes the program.
     */
    @Override
    public void destroy() {
        super.destroy();

        // The field is cleared before the GL delete, so a second destroy finds -1 and skips the
        // delete.
        final int programId = mProgramId;
        mProgramId = -1;
        // Skips both -1 and 0, since 0 is never a program name.
        if (programId > 0) {
            mGLContext.bindingSync(() -> GLES20.glDeleteProgram(programId));
        }
    }
}
