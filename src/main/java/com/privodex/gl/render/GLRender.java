/*
 * Provides a base for drawing one textured quad with GLES 2.0. Construction binds the GL context
 * synchronously and runs the init steps in a fixed order: defaults, a front hook, program compile,
 * attribute and uniform lookup, then back hooks. Subclasses can override any of these steps. Each
 * draw goes through one of the processInputOptionMap entry points, which run a front hook, then
 * processInputOptionMapOnContext, then a back hook. processInputOptionMapOnContext picks the
 * target framebuffer, clears it, activates the program and calls the render steps. The matrix and
 * vertex buffers are instance state that every pass reuses and overwrites.
 */
package com.privodex.gl.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.app.AppThread;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterfaceObject;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRender extends GLInterfaceObject {

    public static final String TAG = "GLRender";

    // OPTION MAP
    public static class Option {

        public static final String INPUT_BUFFER = "buffer";
        public static final String INPUT_TEXTURE = "texture";
        public static final String INPUT_SIZE = "input_size";
        public static final String TARGET_SIZE = "target_size";
        public static final String RESULT_SIZE = "result_size";
        public static final String WAIT_UNTIL_COMPLETED = "wait_until_completed";
        public static final String CLEAR = "clear";
        public static final String BLEND = "blend";
        public static final String TEXTURE_FRAME = "texture_frame";
        public static final String NORMALIZED_FRAME = "normalized_frame";
        public static final String NORMALIZED_FRAMES = "normalized_frames";
        public static final String NORMALIZED_COORD_SIZE = "normalized_coord_size";
        public static final String NORMALIZED_COORD_SIZES = "normalized_coord_sizes";
        public static final String SIZE = "size";
        public static final String ID = "id";
        public static final String MATRIX = "matrix";
        public static final String TIME = "time";
        public static final String RATIO = "ratio";
        public static final String EDGE = "edge";

        public static final String Y_BUFFER = "y_buffer";
        public static final String UV_BUFFER = "uv_buffer";

    }

    protected GLContext mGLContext;

    protected Size mTargetSize;

    protected FloatBuffer mRenderingPositionVertices;
    protected FloatBuffer mRenderingTextureCoordinates;

    protected AtomicReference<FloatBuffer> mRefRenderingPositionVertices;
    protected AtomicReference<FloatBuffer> mRefRenderingTextureCoordinates;

    protected float[] mIdentityMatrix = null;
    /**
     * Reset to identity at the start of every pass. When drawing to the default framebuffer it is
     * set to flip Y.
     */
    protected float[] mPrimaryMatrix;

    /**
     * Chooses the external OES texture target and the OES-adapted fragment shader. It is fixed at
     * initContext, before the program is compiled.
     */
    protected boolean mOesEnabled;
    /**
     * When true, a pass clears only if the CLEAR option is true. When false, every pass clears.
     */
    protected boolean mClearOptionEnabled;

    protected int mProgramId;
    protected int mPrimaryMatrixUniformId;
    protected int mInputVertexAttributeId;
    protected int mInputCoordinateAttributeId;

    /**
     * Subclasses bind their input texture to this target, so it must match the sampler type
     * produced by fragmentTextOES.
     */
    public int getBindingInputTarget() {
        if (!mOesEnabled) {
            return GLES20.GL_TEXTURE_2D;
        }
        else {
            return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
    }

    protected String fragmentTextOES() {
        if (!mOesEnabled) {
            return fragmentText();
        }
        else {
            return GLUtilShader.ExtUtil.fragmentTextOESInputTexture(fragmentText());
        }
    }

    /**
     * Returns the live matrix array, not a copy, so its contents change on every pass.
     */
    public float[] getNaturalMatrix()
    {
        return mPrimaryMatrix;
    }

    public boolean isOesEnabled() {
        return mOesEnabled;
    }

    /**
     * Leaves all state unset so subclass constructors can prepare their own fields before calling
     * initContext themselves.
     */
    protected GLRender() {}

    public GLRender(GLContext glContext, boolean oesEnabled) {

        this();
        initContext(glContext, oesEnabled);

    }

    /**
     * Both fields are assigned before the synchronous init because initProgramFront reads
     * mOesEnabled to pick the shader. The program must be compiled before initProgram looks up
     * locations in it, and subclass back hooks rely on both.
     */
    protected void initContext(GLContext glContext, boolean oesEnabled) {

        mOesEnabled = oesEnabled;
        mGLContext = glContext;

        // 설정
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                initValuesDefault();
                initValuesFront();
                initProgramFront();
                initProgram();
                initProgramBack();
                initValuesBack();
            }
        });

    }

    protected void initValuesDefault() {

        // Locations start at -1 and hold that value until initProgram looks them up.
        mClearOptionEnabled = defaultClearOptionEnabled();

        // 초기화
        mProgramId = -1;
        mPrimaryMatrixUniformId = -1;
        mInputVertexAttributeId = -1;
        mInputCoordinateAttributeId = -1;

        // A 4x4 matrix in the 16-float layout used by android.opengl.Matrix.
        mPrimaryMatrix = new float[16];
        mIdentityMatrix = new float[16];
        Matrix.setIdentityM(mIdentityMatrix, 0);

        // The working quad buffers start from the GLUtil defaults, and the atomic references wrap
        // those same buffer objects.
        mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
        mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        mRefRenderingPositionVertices       = new AtomicReference<FloatBuffer>(mRenderingPositionVertices);
        mRefRenderingTextureCoordinates     = new AtomicReference<FloatBuffer>(mRenderingTextureCoordinates);

    }

    protected void initValuesFront() {}

    protected void initProgramFront() {

        // Compiles the vertex shader together with the fragment shader that has been adapted for
        // OES when enabled.
        mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentTextOES());

    }

    protected void initProgram() {

        GLES20.glUseProgram(mProgramId);

        mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
        mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");

        mPrimaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryMatrix");

        // 버퍼 enable
        GLES20.glEnableVertexAttribArray(mInputVertexAttributeId);
        GLES20.glEnableVertexAttribArray(mInputCoordinateAttributeId);

    }

    protected void initProgramBack() {}

    protected void initValuesBack() {}

    public GLContext getGLContext() {
        return mGLContext;
    }

    /**
     * The vertex shader maps positions from [-1,1] into [0,1], applies primaryMatrix there, and
     * maps back. For example, with the default-framebuffer flip (m[5]=-1, m[13]=1), the vertex y=1
     * becomes 1, then 1-1=0, then clip y=-1, so the image is drawn upside down relative to its
     * input.
     */
    protected String vertexText() {
        return "" +
                "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 primaryMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    affineVertex = primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "}\n";
    }

    /**
     * The base shader paints the texture coordinates as red and green. Subclasses override it to
     * sample a texture.
     */
    protected String fragmentText() {
        return "" +
                "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = vec4(varTextureCoordinate.x, varTextureCoordinate.y, 0.0, 1.0);\n" +
                "}";
    }

    /**
     * The default of false means the base class clears the target on every pass.
     */
    protected boolean defaultClearOptionEnabled() {
        return false;
    }

    public void setOptionMap(OptionMap optionMap) {}

    public void processInputOptionMapOnContextFront(OptionMap optionMap, GLBuffer inputBuffer) {}

    public void processInputOptionMapOnContextBack(OptionMap optionMap, GLBuffer inputBuffer) {}

    /**
     * The front hook runs before the target is chosen, and the back hook runs after drawing.
     */
    private void performProcessInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {

        processInputOptionMapOnContextFront(optionMap, inputBuffer);
        processInputOptionMapOnContext(optionMap, inputBuffer);
        processInputOptionMapOnContextBack(optionMap, inputBuffer);

    }

    /**
     * On the GL default thread, the context is bound and the work runs inline. From any other
     * thread, bindingSync does the work. No buffer swap happens here.
     */
    public void processInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {

        Runnable process = new Runnable() {
            @Override
            public void run() {
                performProcessInputOptionMap(optionMap, inputBuffer);
            }
        };

        if (GLContext.runIsDefaultThread()) {
            mGLContext.bind();
            process.run();
        }
        else {
            mGLContext.bindingSync(process);
        }

    }

    /**
     * Always goes through bindingSync and swaps buffers after drawing, so the result is presented.
     */
    public void processInputOptionMapSync(OptionMap optionMap, GLBuffer inputBuffer) {

        final OptionMap finalOptionMap = optionMap;
        final GLBuffer finalInputBuffer = inputBuffer;
        Runnable process = new Runnable() {
            @Override
            public void run() {
                performProcessInputOptionMap(finalOptionMap, finalInputBuffer);
                mGLContext.swapBuffers();
            }
        };

        mGLContext.bindingSync(process);

    }

    /**
     * Neither binds nor hops threads, so the context must already be current on the caller's
     * thread. finish waits for the GPU before the swap.
     */
    public void processInputOptionMapDirect(OptionMap optionMap, GLBuffer inputBuffer) {

        performProcessInputOptionMap(optionMap, inputBuffer);
        mGLContext.finish();
        mGLContext.swapBuffers();

    }

    public void processInputOptionMapOnContext(OptionMap optionMap, GLBuffer inputBuffer) {

        Matrix.setIdentityM(mPrimaryMatrix, 0);

        // A non-null buffer becomes the render target through active(). With null, the pass draws
        // to framebuffer 0 at the context's binding size.
        if (inputBuffer != null) {
            mTargetSize = inputBuffer.getSize();
            inputBuffer.active();
        }
        else {

            // Element 5 scales y by -1 and element 13 adds 1, giving y' = 1 - y in the shader's
            // [0,1] space.
            mPrimaryMatrix[5] = -1.0f;
            mPrimaryMatrix[13] = 1.0f;

            mTargetSize = mGLContext.getBindingSize();

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mTargetSize.width, mTargetSize.height);

        }

        if (mClearOptionEnabled) {
            // The CLEAR value is cast to Boolean, so a non-Boolean value throws a
            // ClassCastException.
            if (optionMap.containsKey(Option.CLEAR) && (Boolean) optionMap.get(Option.CLEAR)) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
        }
        else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        // The program is made current again on every pass because the context may have had another
        // program active since init.
        GLES20.glUseProgram(mProgramId);

        renderInputOptionMapFront(optionMap, inputBuffer);
        renderInputOptionMap(optionMap, inputBuffer);

    }

    /**
     * Uploads the per-pass matrix. Subclasses extend this to set more uniforms before drawing.
     */
    public void renderInputOptionMapFront(OptionMap optionMap, GLBuffer inputBuffer) {

        GLES20.glUniformMatrix4fv(mPrimaryMatrixUniformId, 1, false, mPrimaryMatrix, 0);

    }

    public void renderInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {

        // Two floats per vertex, and four vertices drawn as a triangle strip, form one quad.
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    }

    /**
     * Returns Time.zero() when no TIME option is given. Otherwise the value is cast to Time.
     */
    protected Time getTime(OptionMap optionMap) {

        Time time = Time.zero();

        if (optionMap.containsKey(Option.TIME)) {
            time = (Time) optionMap.get(Option.TIME);
        }

        return time;
    }

    /**
     * On the main thread this only logs an error and returns without waiting. Elsewhere glFinish
     * blocks until queued GL work is done.
     */
    public void waitUntilCompleted()
    {

        if (!AppThread.isMainThread()) {
            performWaitUntilCompleted();
        }
        else {
            Log.e(TAG, "WAIT ERROR: MAIN THREAD");
        }

    }

    public void performWaitUntilCompleted()
    {

        GLES20.glFinish();

    }

}
