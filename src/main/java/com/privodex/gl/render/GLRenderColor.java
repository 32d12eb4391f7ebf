/*
 * Fills one or more rectangles with a single colour, reusing GLRenderCoord's vertex handling with
 * a fragment shader that outputs a uniform colour. setOptionMap decides the colour from
 * per-channel values or a colour string. renderInputOptionMap uploads that colour, optionally
 * enables blending, then draws a four-vertex triangle strip for each requested normalized frame,
 * or once over the default quad. initValuesBack must run before rendering, since it resolves the
 * colour uniform and sets up the vertex buffer that the per-frame path rewrites.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.opengl.GLES20.*;

public class GLRenderColor extends GLRenderCoord implements GLInterface.ColorComponents {

    private static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform lowp vec4 color;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   gl_FragColor = color;\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    protected int mColorUniform;

    protected FloatBuffer mBufferPositionVertices;
    /**
     * This field hides GLRenderCoord's field of the same name, so inside this class it refers to
     * the wrapper created in initValuesBack around mBufferPositionVertices.
     */
    protected AtomicReference<FloatBuffer> mRefPositionVertices;

    // Init.
    public GLRenderColor() { }
    public GLRenderColor(GLContext glContext, boolean shouldInit) {
        this();
        initContext(glContext, shouldInit);
    }

    @Override
    protected void initValuesBack() {
        super.initValuesBack();

        mColorUniform = GLES20.glGetUniformLocation(mProgramId, "color");

        mColorComponents = GLColorComponents.color();

        // Per-frame drawing writes into this buffer through mRefPositionVertices, while the
        // no-frame path reads mRenderingPositionVertices directly.
        mBufferPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mRefPositionVertices = new AtomicReference<>(mBufferPositionVertices);
    }

    @Override
    public void setOptionMap(OptionMap optionMap) {
        super.setOptionMap(optionMap);

        if (optionMap.containsKey("colorRed")) {
            mColorComponents.setRed((Float) optionMap.get("colorRed"));
        }
        if (optionMap.containsKey("colorGreen")) {
            mColorComponents.setGreen((Float) optionMap.get("colorGreen"));
        }
        if (optionMap.containsKey("colorBlue")) {
            mColorComponents.setBlue((Float) optionMap.get("colorBlue"));
        }
        // A colour string replaces the whole components object, so it wins over colorRed,
        // colorGreen and colorBlue given in the same map.
        if (optionMap.containsKey("color")) {
            GLUtilColor glUtilColor = new GLUtilColor();
            mColorComponents = glUtilColor.getGLColorComponentsFromString(optionMap.getString("color"));
        }
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {

        boolean blend = false;

        // Any non-null alpha entry both turns blending on and replaces the components' own alpha
        // in the colour uniform below.
        boolean isAlpha = optionMap.get("alpha") != null;

        // Blending.
        if (isAlpha || optionMap.getBoolean("blend")) {
            blend = true;
            glEnable(GL_BLEND);
            // RGB is blended source-over, while destination alpha is kept and source alpha squared
            // is added to it; for example, 0.5 drawn over 0.4 gives 0.65.
            glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_SRC_ALPHA, GL_ONE);
        }
        // Blending.

        if (isAlpha) {
            glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue(), optionMap.getFloat("alpha"));
        }
        else {
            glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue(), mColorComponents.getAlpha());
        }

        List<RectF> normalizedFrames = null;

        if (optionMap.containsKey("normalized_frame")) {
            normalizedFrames = new ArrayList<>();
            normalizedFrames.add((RectF) optionMap.get("normalized_frame"));
        }
        // A normalized_frames list replaces a single normalized_frame when both are present, and
        // an empty list makes the loop below draw nothing.
        if (optionMap.containsKey("normalized_frames")) {
            normalizedFrames = new ArrayList<>();
            normalizedFrames.addAll((List<RectF>) optionMap.get("normalized_frames"));
        }

        int rangeCount = 1;
        if (normalizedFrames != null) {
            rangeCount = normalizedFrames.size();
        }

        // Each pass first rewrites the position vertices for one frame and then draws, so one quad
        // is drawn per iteration while the texture coordinates stay at the shared defaults.
        for (int index=0; index<rangeCount; index++) {

            if (normalizedFrames != null) {
                changePositionVertices(mRefPositionVertices , normalizedFrames.get(index));
                glVertexAttribPointer(mInputVertexAttributeId, 2, GL_FLOAT, false, 0, mBufferPositionVertices);
            }
            else {
                glVertexAttribPointer(mInputVertexAttributeId, 2, GL_FLOAT, false, 0, mRenderingPositionVertices);
            }
            glVertexAttribPointer(mInputCoordinateAttributeId, 2, GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        }

        // Blending.
        if (blend) {
            // Disable the blending.
            glDisable(GL_BLEND);
        }
        // Blending.
    }
}
