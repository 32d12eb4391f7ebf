/*
 * The filter holds a Bitmap and uploads it to a GL texture lazily in initAttributes, which
 * GLIOFilter runs on the GL thread with the program in use before each draw.
 * processAdditionalRenderOptionsBuffer then binds that texture beside the input and feeds the
 * image its own coordinate attribute, separate from the input's. release frees the image texture
 * after the base has freed the buffers and program.
 */
package com.privodex.zlegacy.glio.process;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOManager;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;
import com.privodex.zlegacy.glio.util.GLIOAssist;

import java.nio.FloatBuffer;

/**
 * Lays an image over the input, blended by the image's alpha times the opacity. When
 * useTextureTransformMode is set, the image is turned by textureTransformMode, so it can follow
 * the screen orientation while the input does not.
 */
public class GLIOFilterImage extends GLIOFilter {

    /**
     * Both coordinate sets pass through unchanged over the same quad, so the input and the image
     * can be sampled with different turns.
     */
    public static final String IMAGE_VERTEX_SHADER = "" +
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " attribute vec4 imageTextureCoordinateIn;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " varying vec2 imageTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            "     imageTextureCoordinate = imageTextureCoordinateIn.xy;\n" +
            " }\n";

    /**
     * The blend weight is imageColor.a * opacity: alpha 1 at opacity 0.5 gives an even mix, and
     * alpha 0 leaves the input pixel as it is.
     */
    public static final String IMAGE_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 imageTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
            "     gl_FragColor = mix(inputColor, imageColor, imageColor.a * opacity);\n" +
            " }\n";

    /**
     * Read on every draw, and ignored while useTextureTransformMode is false, its default.
     */
    public GLIOTransformMode textureTransformMode = GLIOTransformMode.NONE;
    public boolean useTextureTransformMode;

    private final Bitmap image;
    /**
     * -1 means not created or not looked up yet; initAttributes fills these on the first draw.
     */
    private int imageTextureId = -1;
    private int imageTextureUniform = -1;
    private int imageTextureCoordinateAttribute = -1;

    public GLIOFilterImage(Bitmap image) {
        super();
        this.image = image;
    }

    @Override
    protected String vertexShaderString() {
        return IMAGE_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return IMAGE_FRAGMENT_SHADER;
    }

    /** Uploads the image on the first draw and looks up its locations once. */
    @Override
    protected void initAttributes() {
        // The program is built once in the constructor, so these locations stay valid for the
        // filter's life.
        if (imageTextureUniform == -1) {
            imageTextureUniform = GLES20.glGetUniformLocation(programId, "imageTexture");
            imageTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "imageTextureCoordinateIn");
        }
        // The upload happens once, so the texture keeps the bitmap's pixels as they were at the
        // first draw; later changes to the bitmap are not sent.
        if (imageTextureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            imageTextureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
            // No mipmaps are made, so a mipmap minification filter would leave the texture
            // incomplete; GL_LINEAR avoids that.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        // The base sets the opacity uniform first.
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionBuffer);

        // Unit 3 keeps the image apart from the input texture bound on unit 2, and the sampler
        // value 3 must match this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
        GLES20.glUniform1i(imageTextureUniform, 3);

        // With the flag off the image is drawn upright whatever textureTransformMode holds.
        GLIOTransformMode mode = useTextureTransformMode ? textureTransformMode : GLIOTransformMode.NONE;
        GLES20.glVertexAttribPointer(imageTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                GLIOAssist.getTextureCoordinatesForTransformMode(mode));
        GLES20.glEnableVertexAttribArray(imageTextureCoordinateAttribute);
    }

    /** Also frees the image texture. */
    @Override
    public void release() {
        // A call made once released is set returns before any deletion is queued.
        if (released) {
            return;
        }
        super.release();
        // The id is copied now because the lambda runs later on the GL thread.
        final int textureId = imageTextureId;
        // -1 means the filter never drew, so no texture exists to delete.
        if (textureId != -1) {
            GLIOManager.getManager().runAsyncOnGLThread(() -> {
                GLIOManager.getManager().bindContext();
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                GLIOManager.getManager().unbindContext();
            });
        }
    }
}
