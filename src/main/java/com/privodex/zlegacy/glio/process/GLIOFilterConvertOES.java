/*
 * Copies an external OES texture into an ordinary frame buffer. It draws a unit quad through a
 * projection matrix and crops the texture coordinates so the external frame aspect-fills the input
 * buffer's size. externalTextureId and externalTextureSize are set by the caller. The overridden
 * basic render step binds the external texture on unit 2 and sets up the attributes only when an
 * id is present. The fragment shader samples through samplerExternalOES, which needs the OES
 * extension directive.
 */
package com.privodex.zlegacy.glio.process;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.model.GLIOFillMode;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;
import com.privodex.zlegacy.glio.util.GLIOAssist;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLIOFilterConvertOES extends GLIOFilter {

    private static String TAG = "ConvertOES";

    /**
     * Holds -1 until initAttributes looks it up once.
     */
    private int projectionMatrixUniform = -1;

    /**
     * Uploaded each pass when non-null; starts as all zeros.
     */
    public float[] projectionMatrix = new float[16];
    /**
     * Built as the identity matrix in initAttributes.
     */
    public float[] defaultProjectionMatrix;

    /**
     * -1 means no external texture, and the basic render step then does nothing.
     */
    public int externalTextureId = -1;
    /**
     * Source dimensions used to compute the aspect-fill crop against the input buffer size.
     */
    public Size externalTextureSize = new Size();
    public GLIOTransformMode textureTransformMode = GLIOTransformMode.NONE;

    /**
     * Unit-square corners in triangle-strip order; the vertex shader maps 0..1 to clip space.
     */
    private final static float[] oesPositionVertices = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
    public final static FloatBuffer oesPositionVerticesBuffer = GLIOAssist.getNativeByteBuffer(oesPositionVertices);

    @Override
    protected void initAttributes() {

        this.defaultProjectionMatrix = new float[16];
        this.defaultProjectionMatrix[0] = 1.0f;
        this.defaultProjectionMatrix[5] = 1.0f;
        this.defaultProjectionMatrix[10] = 1.0f;
        this.defaultProjectionMatrix[15] = 1.0f;

        if (this.projectionMatrixUniform == -1) {
            this.projectionMatrixUniform = GLES20.glGetUniformLocation(programId, "projectionMatrix");
        }
    }

    @Override
    public void processBasicRenderOptionsWithBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {

        // Skips all binding and attribute setup when no external texture id has been set.
        if (this.externalTextureId != -1) {
            outputBuffer.activateFrameBuffer();

            // The colour and depth buffers are cleared only when drawing into cacheBuffer.
            if (outputBuffer == cacheBuffer) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            // Unit 2 must match the value given to filterTextureUniform below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            IntBuffer intBuffer = IntBuffer.allocate(1);
            // Reads the external-texture binding on unit 2, so the bind happens only when the id
            // differs.
            GLES20.glGetIntegerv(GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES, intBuffer);
            int glTexture = intBuffer.get(0);

            if (glTexture != this.externalTextureId) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.externalTextureId);
            }

            GLES20.glUniform1i(filterTextureUniform, 2);

            // A null matrix skips the upload, and the program keeps whatever value was last set.
            if (this.projectionMatrix != null) {
                GLES20.glUniformMatrix4fv(this.projectionMatrixUniform, 1, false, this.projectionMatrix, 0);
            }

            GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, GLIOFilterConvertOES.oesPositionVerticesBuffer);
            GLES20.glEnableVertexAttribArray(filterPositionAttribute);

            // Texture coordinates are first oriented by the transform mode, then cropped so the
            // external frame fills the input size without distortion.
            FloatBuffer textureCoordinates = GLIOAssist.getTextureCoordinatesForTransformMode(this.textureTransformMode);
            textureCoordinates = GLIOAssist.getTextureCoordinatesForFill(
                    GLIOFillMode.ASPECT_FILL,
                    this.externalTextureSize.width, this.externalTextureSize.height,
                    textureCoordinates,
                    inputBuffer.size.width, inputBuffer.size.height);

            GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
            GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
        }
    }

    @Override
    protected String vertexShaderString() {
        return CONVERT_OES_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return CONVERT_OES_FRAGMENT_SHADER;
    }

    /**
     * After projection, each axis is shifted by -0.5 and mapped to 1/(2v). With the identity
     * matrix, position 0 gives -0.5 and so 1/(-1) = -1, while position 1 gives 0.5 and so 1/1 = 1,
     * covering the full clip range.
     */
    public static final String CONVERT_OES_VERTEX_SHADER = "" +
            " uniform mat4 projectionMatrix;\n" +
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec4 projectionPosition = projectionMatrix * position;\n" +
            "     projectionPosition += vec4(-0.5, -0.5, 0.0, 0.0);\n" +
            "     projectionPosition.x = 1.0 / (projectionPosition.x * 2.0);\n" +
            "     projectionPosition.y = 1.0 / (projectionPosition.y * 2.0);\n" +
            "     \n" +
            "     gl_Position = projectionPosition;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            " }\n";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension directive at the top of the
     * shader.
     */
    public static final String CONVERT_OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform samplerExternalOES inputTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            " }\n";

}
