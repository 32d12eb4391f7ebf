/*
 * Draws one input texture as a four-vertex triangle strip, taking the texture id and size from the
 * option map's "buffer", "texture" or "id" entries. It optionally turns on alpha blending, binds
 * the input to texture unit 2 and fills the position and texture-coordinate buffers, with an
 * optional custom texture frame. updateData runs first, before any option is checked.
 * updateDataForDraw runs after the attribute pointers are set and before the draw.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Coordinate change renderer.
 *
 * Input  : sampler2D : texture()
 * Output : fragment color to display.
 */

public class GLRenderCrop extends GLRenderBufferBicubic {

    protected GLRenderCrop() { }

    public GLRenderCrop(GLContext context, boolean externalTextureEnabled) {
        this();

        this.initContext(context, externalTextureEnabled);
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer prevOutputBuffer) {

        updateData(optionMap, prevOutputBuffer);

        // A bare "id" is accepted only together with "size", because an id alone gives no texture
        // dimensions; with none of these keys nothing is drawn after updateData.
        if (optionMap.containsKey("buffer") ||
                optionMap.containsKey("texture") ||
                (optionMap.containsKey("id") && optionMap.containsKey("size"))) {

            // Stays zero only on the id path, where the required "size" entry below always
            // replaces it.
            Size size = Size.zero();
            int textureId = 0;

            // Buffer
            if (optionMap.containsKey("buffer")) {
                GLBuffer buffer = (GLBuffer) optionMap.get("buffer");
                size = buffer.getSize();
                textureId = buffer.getTextureId();
            }
            // Texture
            else if (optionMap.containsKey("texture")) {
                GLTexture texture = (GLTexture) optionMap.get("texture");
                size = texture.size;
                textureId = texture.getId();
            }
            // ID
            else {
                textureId = (int) optionMap.get("id");
            }

            // Custom
            if (optionMap.containsKey("size"))
                size = (Size) optionMap.get("size");

            // Blend
            final boolean blend = optionMap.containsKey("blend") ? (boolean) optionMap.get("blend") : false;
            if (blend) {
                GLES20.glEnable(GLES20.GL_BLEND);
                // Colour uses standard source-over, while the result alpha is srcA*srcA + dstA, so
                // srcA 0.5 over dstA 0.5 gives 0.75.
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                        GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }

            // Active Texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(getBindingInputTarget(), textureId);
            // Sampler value 2 must match the GL_TEXTURE2 unit selected above.
            GLES20.glUniform1i(mInputTextureUniformId, 2);
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            // Set coordinate buffers.
            GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);

            // Custom Texture Frame
            if (optionMap.containsKey("texture_frame")) {
                RectF textureFrame = (RectF)optionMap.get("texture_frame");
                // The frame is written into the texture-coordinate buffer in place of the default
                // rendering coordinates.
                GLUtil.setFloatBuffer(mRefTextureCoordinates, textureFrame);
            }
            // Default
            else {
                GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
            }

            // Set coordinates.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);

            // Set texture coordinates.
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

            // Receives new AtomicReference wrappers around the same two buffers the attribute
            // pointers already use.
            updateDataForDraw(new AtomicReference<>(mPositionVertices), new AtomicReference<>(mTextureCoordinates));

            // Resizing is switched off and the shader gets the size resolved above.
            GLES20.glUniform1i(mResizableUniformId, 0);
            GLES20.glUniform2f(mTextureSizeUniformId, size.width, size.height);

            // Draw.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Blending is turned off again only when this call enabled it.
            if (blend)
                GLES20.glDisable(GLES20.GL_BLEND);

            // Restore state.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

}
