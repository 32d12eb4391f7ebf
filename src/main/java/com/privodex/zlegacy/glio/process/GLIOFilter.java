package com.privodex.zlegacy.glio.process;

import android.opengl.GLES20;

import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;
import com.privodex.zlegacy.glio.GLIOManager;
import com.privodex.zlegacy.glio.util.GLIOAssist;

import java.nio.FloatBuffer;

/**
 * A process that draws its input texture through a shader program into the output buffer. The
 * program is built from vertexShaderString and fragmentShaderString when the filter is made;
 * the shaders take the attributes position and inputTextureCoordinateIn and the uniforms
 * inputTexture (texture unit 2) and opacity. Subclasses look up further uniforms in
 * initAttributes, which runs before every draw, and set them in
 * processAdditionalRenderOptionsBuffer.
 */
public class GLIOFilter extends GLIOProcess {

    public static final String DEFAULT_VERTEX_SHADER = "" +
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            " }\n";

    public static final String DEFAULT_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            " }\n";

    /** The full-screen triangle strip: bottom-left, bottom-right, top-left, top-right. */
    public static final FloatBuffer defaultPositionVerticesBuffer = GLIOAssist.getNativeByteBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    public static final FloatBuffer defaultTextureCoordinatesBuffer = GLIOAssist.getNativeByteBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    protected int programId;
    protected int filterPositionAttribute;
    protected int filterTextureCoordinateAttribute;
    protected int filterTextureUniform;
    protected int opacityUniform;

    /** Builds the program; a new filter draws at full opacity. */
    public GLIOFilter() {
        setOpacity(1.0f);
        initProgram();
    }

    protected String vertexShaderString() {
        return DEFAULT_VERTEX_SHADER;
    }

    protected String fragmentShaderString() {
        return DEFAULT_FRAGMENT_SHADER;
    }

    /** Compiles and links the program on the GL thread and looks up the common locations. */
    protected void initProgram() {
        GLIOManager.getManager().runSyncOnGLThread(() -> {
            GLIOManager.getManager().bindContext();

            programId = GLES20.glCreateProgram();
            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderString());
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderString());
            GLES20.glAttachShader(programId, vertexShader);
            GLES20.glAttachShader(programId, fragmentShader);
            GLES20.glLinkProgram(programId);
            // Linked programs keep working after their shaders are flagged for deletion.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);

            filterPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
            filterTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
            filterTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");
            opacityUniform = GLES20.glGetUniformLocation(programId, "opacity");

            GLIOManager.getManager().unbindContext();
        });
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Looks up subclass locations; runs with the program in use, before every draw. */
    protected void initAttributes() {
    }

    /** Targets the output buffer and feeds the input texture and the vertices. */
    public void processBasicRenderOptionsWithBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        outputBuffer.activateFrameBuffer();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());
        GLES20.glUniform1i(filterTextureUniform, 2);

        GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(filterPositionAttribute);
        GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinatesBuffer());
        GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
    }

    /** The texture coordinates of the draw; subclasses that turn the image give others. */
    protected FloatBuffer textureCoordinatesBuffer() {
        return defaultTextureCoordinatesBuffer;
    }

    /** Sets the opacity uniform; subclasses set their own uniforms here. */
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        GLES20.glUniform1f(opacityUniform, getOpacity());
    }

    /**
     * Draws the input buffer into the pair's output buffer, sized by
     * outputBufferSizeWithInputBufferSize. The pair is not swapped: the output holds the result.
     */
    @Override
    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean destroy) {
        GLIOManager.getManager().runSyncOnGLThread(() -> {
            GLIOManager.getManager().bindContext();

            processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer);

            GLES20.glUseProgram(programId);
            initAttributes();
            processBasicRenderOptionsWithBuffer(inputOutputBuffer.inputBuffer, inputOutputBuffer.outputBuffer, defaultPositionVerticesBuffer);
            processAdditionalRenderOptionsBuffer(inputOutputBuffer.inputBuffer, inputOutputBuffer.outputBuffer, defaultPositionVerticesBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(filterPositionAttribute);
            GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            GLIOManager.getManager().unbindContext();
        });

        if (destroy) {
            destroy();
        }
        return inputOutputBuffer;
    }

    /**
     * Frees the buffers and, unlike destroy (which only frees buffers, so the filter can draw
     * again), the program too.
     */
    @Override
    public void release() {
        if (released) {
            return;
        }
        super.release();
        final int program = programId;
        // Queued, not awaited: release may run from finalize.
        GLIOManager.getManager().runAsyncOnGLThread(() -> {
            GLIOManager.getManager().bindContext();
            GLES20.glDeleteProgram(program);
            GLIOManager.getManager().unbindContext();
        });
    }
}
