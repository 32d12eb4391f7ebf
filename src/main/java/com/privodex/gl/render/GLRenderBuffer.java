/*
 * Draws one input texture onto the current target through a shader that applies opacity and can
 * undo premultiplied alpha. initValuesFront resets defaults before the program is compiled, and
 * initValuesBack looks up uniform locations after it is compiled. Each draw picks the texture from
 * a buffer, a GLTexture, or an id plus size, optionally enables blending, and binds the texture to
 * unit 2. It then draws one quad per normalized frame, one quad for a single frame, or the full
 * default quad. The updateData and updateDataForDraw hooks let subclasses feed data in before the
 * texture check and just before each draw call.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderBuffer extends GLRenderCoord implements GLInterface.TransformMode, GLInterface.FillMode {


    protected int mInputTextureUniformId;

    /**
     * When true, the shader divides rgb by alpha before applying opacity.
     */
    protected boolean mPremultipliedAlphaEnabled;
    protected int mPremultipliedAlphaEnabledUniformId;

    protected float mOpacity;
    protected int mOpacityUniformId;

    protected GLRenderBuffer() {}

    public GLRenderBuffer(GLContext glContext, boolean oesEnabled) {

        this();
        initContext(glContext, oesEnabled);

    }

    /**
     * Runs before the program exists, so uniform ids are only reset to -1 here.
     */
    public void initValuesFront() {

        super.initValuesFront();

        // Opacity
        mOpacity = 1;

        // Texture
        mPremultipliedAlphaEnabled = false;

        // Uniform
        mInputTextureUniformId = -1;

        mPremultipliedAlphaEnabledUniformId = -1;

    }

    /**
     * Runs after initProgram, so the program is compiled and uniform locations can be looked up.
     */
    public void initValuesBack() {

        super.initValuesBack();

        // Uniform 설정
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

    }

    /**
     * Not clamped. The shader multiplies it into the output alpha.
     */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public GLTransformMode getNaturalTransformMode() {
        return mTransformMode;
    }

    /**
     * First refills the coordinate buffers from the full-quad rendering buffers, so each frame
     * starts from the default quad and not from the previous frame's result. Then it reshapes the
     * positions to the frame and computes texture coordinates from fill mode, transform mode and
     * matrices.
     */
    public void changeValues(RectF normalizedSquareFrame, SizeF normalizedCoordSize, SizeF originalTextureSize, SizeF originalTargetSize, SizeF finalResultSize) {

        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);

        // Position 설정
        changePositionVertices(mRefPositionVertices, normalizedSquareFrame);

        // Texture 설정
        changeTextureCoordinates(mRefTextureCoordinates, normalizedSquareFrame.size, normalizedCoordSize, originalTargetSize, finalResultSize, mFillMode, getNaturalTransformMode(), mPrimaryMatrix, mIdentityMatrix);


    }

    /**
     * Called at the start of every render, even when the pass then draws nothing.
     */
    public void updateData(OptionMap optionMap, GLBuffer inputBuffer) {

    }

    /**
     * Receives the buffers about to be drawn, after their attribute pointers are set. The
     * references are freshly made for each call.
     */
    public void updateDataForDraw(AtomicReference<FloatBuffer> refFinalPositionVertices, AtomicReference<FloatBuffer> refFinalTextureCoordinate) {

    }


    public void renderInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {

        updateData(optionMap, inputBuffer);

        // 텍스처가 없으면 그리기 실행 하지 않음.
        if ((!optionMap.containsKey(Option.INPUT_BUFFER))
                && (!optionMap.containsKey(Option.INPUT_TEXTURE))
                && !((optionMap.containsKey(Option.ID) && (optionMap.containsKey(Option.SIZE))))) {
            return;
        }

        Size originalTextureSize = null;

        int textureId = -1;

        boolean blendUsed = false;

        // Sources take priority in order: INPUT_BUFFER, then INPUT_TEXTURE, then ID with SIZE.
        if (optionMap.containsKey(Option.INPUT_BUFFER)) {
            GLBuffer buffer = (GLBuffer) optionMap.get(Option.INPUT_BUFFER);
            originalTextureSize = buffer.getSize();
            textureId = buffer.getTextureId();
        }
        else if (optionMap.containsKey(Option.INPUT_TEXTURE)) {
            GLTexture texture = (GLTexture) optionMap.get(Option.INPUT_TEXTURE);
            originalTextureSize = texture.size;
            textureId = texture.getId();
        }
        else {

            originalTextureSize = (Size) optionMap.get(Option.SIZE);
            textureId = (int) optionMap.get(Option.ID);
        }

        // With separate alpha factors, color blends as normal "over", and alpha becomes srcA*srcA
        // + dstA. For example, source alpha 0.5 on destination alpha 0.5 gives 0.75.
        if (optionMap.containsKey(Option.BLEND)) {

            blendUsed = (boolean) optionMap.get(Option.BLEND);

            if (blendUsed) {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }

        }

        // 텍스처 바인딩
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(getBindingInputTarget(), textureId);

        GLES20.glUniform1i(mInputTextureUniformId, 2);

        GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, (mPremultipliedAlphaEnabled) ? 1 : 0);
        GLES20.glUniform1f(mOpacityUniformId, mOpacity);

        // 프레임 설정
        if (optionMap.containsKey(Option.NORMALIZED_FRAMES))
        {

            // Coordinate sizes run parallel to the frames, and missing entries default to 1x1. For
            // example, three frames with two sizes gives the third frame (1,1).
            List<RectF> normalizedFrames = (List<RectF>) optionMap.get(Option.NORMALIZED_FRAMES);
            List<SizeF> normalizedCoordSizes = (List<SizeF>) optionMap.get(Option.NORMALIZED_COORD_SIZES);

            for (int i=0; i<normalizedFrames.size(); i++) {

                RectF frame = normalizedFrames.get(i);
                SizeF normalizedCoordSize = new SizeF(1, 1);
                if (normalizedCoordSizes != null && i < normalizedCoordSizes.size()) normalizedCoordSize = normalizedCoordSizes.get(i);

                // The texture size is passed as both the source and the final result size.
                // mTargetSize was set by processInputOptionMapOnContext.
                changeValues(frame, normalizedCoordSize, originalTextureSize.toFloatSize(), mTargetSize.toFloatSize(), originalTextureSize.toFloatSize());

                // 포지션 세팅
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);

                // 텍스쳐 세팅
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

                updateDataForDraw(new AtomicReference<FloatBuffer>(mPositionVertices),
                        new AtomicReference<FloatBuffer>(mTextureCoordinates));

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            }

        }
        else if (optionMap.containsKey(Option.NORMALIZED_FRAME)) {

            SizeF normalizedCoordSize = new SizeF(1, 1);
            if (optionMap.containsKey(Option.NORMALIZED_COORD_SIZE)) normalizedCoordSize = (SizeF) optionMap.get(Option.NORMALIZED_COORD_SIZE);

            changeValues((RectF) optionMap.get(Option.NORMALIZED_FRAME), normalizedCoordSize, originalTextureSize.toFloatSize(), mTargetSize.toFloatSize(), originalTextureSize.toFloatSize());

            // 포지션 세팅
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);

            // 텍스쳐 세팅
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

            updateDataForDraw(new AtomicReference<FloatBuffer>(mPositionVertices),
                    new AtomicReference<FloatBuffer>(mTextureCoordinates));

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        }
        else {

            // Without any frame option, the unmodified full rendering quad is drawn.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            updateDataForDraw(new AtomicReference<FloatBuffer>(mRenderingPositionVertices),
                    new AtomicReference<FloatBuffer>(mRenderingTextureCoordinates));

            // 그리기 진행
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        }

        // Blending is switched off only when this pass switched it on.
        if (blendUsed) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Unbinds the 2D target on texture unit 2, which is still the active unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * In premultiplied mode, the color (0.4, 0.2, 0, 0.5) becomes rgb (0.8, 0.4, 0) with alpha 0.5
     * times opacity. Alpha at or below 0.001 gives transparent black to avoid dividing by almost
     * zero.
     */
    protected String fragmentText() {
        return "" +
                "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "uniform bool premultipliedAlphaEnabled;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "\n" +
                "    if(premultipliedAlphaEnabled){\n" +
                "        if(inputColor.a > 0.001)\n" +
                "            gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n" +
                "        else\n" +
                "            gl_FragColor = vec4(0.0);\n" +
                "    }\n" +
                "    else {\n" +
                "          gl_FragColor = vec4(inputColor.r, inputColor.g, inputColor.b, inputColor.a * opacity);\n" +
                "    }\n" +
                "}";
    }

}
