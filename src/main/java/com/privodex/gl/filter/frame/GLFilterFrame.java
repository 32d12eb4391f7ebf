/*
 * Draws the input texture into the target through a frame rectangle held as fractions of the
 * output. Fragments whose frame-fill coordinate lies inside the unit square sample the input at
 * that coordinate, and all others sample it at the aspect-fill coordinate. initContext must run
 * first, since it creates every buffer and size the later methods read. On each draw,
 * renderAdditional picks the input size, a forced size if set and otherwise the source buffer's.
 * It calls refreshFramePositionVertices only when the input size, output size or frame changed,
 * then refreshes the fit multiplier and binds the vertex buffers and uniforms to the locations
 * found in initProgramBack.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 프레임 필터
 */
public class GLFilterFrame extends GLFilter implements GLInterface.Frame {

    // 버텍스 쉐이더 코드
    public static final String VERTEX =
            "" +
                    "attribute vec4 positionVertex;\n" +
                    "\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "attribute vec4 relativePositionVertex;\n" +
                    "attribute vec4 framePositionVertex;\n" +
                    "attribute vec4 frameFillPositionVertex;\n" +
                    "attribute vec4 aspectFitPositionVertex;\n" +
                    "attribute vec4 aspectFillPositionVertex;\n" +
                    "\n" +
                    "varying vec2 varTextureCoordinate;\n" +
                    "varying vec2 varRelativeCoordinate;\n" +
                    "varying vec2 varFrameTextureCoordinate;\n" +
                    "varying vec2 varFrameFillTextureCoordinate;\n" +
                    "varying vec2 varAspectFitTextureCoordinate;\n" +
                    "varying vec2 varAspectFillTextureCoordinate;\n" +
                    "\n" +
                    "uniform highp vec2 frameSize;\n" +
                    "uniform highp vec2 aspectFitSize;\n" +
                    "uniform highp vec2 aspectFillSize;\n" +
                    "\n" +
                    "highp vec2 convertToTextureCoordinate(highp vec4 targetPosition, highp vec2 targetSize, \n" +
                    "                                      highp vec4 standardPosition, highp vec2 standardCoordinate)\n" +
                    "{\n" +
                    "    // 기본 좌표계 기준에서 얼마나 떨어져있는지 계산\n" +
                    "    highp vec2 offsetPosition = standardPosition.xy - targetPosition.xy;\n" +
                    "    \n" +
                    "    // TARGET 좌표계로 변경\n" +
                    "    return vec2(standardCoordinate.x + offsetPosition.x / targetSize.x,\n" +
                    "                standardCoordinate.y + offsetPosition.y / targetSize.y);\n" +
                    "}\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = positionVertex;\n" +
                    "\n" +
                    "    varTextureCoordinate = textureCoordinate.xy;\n" +
                    "    varRelativeCoordinate = relativePositionVertex.xy;\n" +
                    "\n" +
                    "    varFrameTextureCoordinate = convertToTextureCoordinate(framePositionVertex, frameSize, positionVertex, varTextureCoordinate);\n" +
                    "    varFrameFillTextureCoordinate = frameFillPositionVertex.xy;\n" +
                    "    varAspectFitTextureCoordinate = convertToTextureCoordinate(aspectFitPositionVertex, aspectFitSize, positionVertex, varTextureCoordinate);\n" +
                    "    varAspectFillTextureCoordinate = convertToTextureCoordinate(aspectFillPositionVertex, aspectFillSize, positionVertex, varTextureCoordinate);\n" +
                    "}\n";

    // 프래그먼트 쉐이더 코드
    public static final String FRAGMENT =
            "" +
                    "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varRelativeCoordinate;\n" +
                    "varying highp vec2 varFrameTextureCoordinate;\n" +
                    "varying highp vec2 varFrameFillTextureCoordinate;\n" +
                    "varying highp vec2 varAspectFitTextureCoordinate;\n" +
                    "varying highp vec2 varAspectFillTextureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp vec2 fitMultiplier;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    if(varFrameFillTextureCoordinate.x >= 0.0 && varFrameFillTextureCoordinate.x <= 1.0 &&\n" +
                    "       varFrameFillTextureCoordinate.y >= 0.0 && varFrameFillTextureCoordinate.y <= 1.0) {\n" +
                    "        gl_FragColor = texture2D(inputTexture, varFrameFillTextureCoordinate);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        gl_FragColor = texture2D(inputTexture, varAspectFillTextureCoordinate);\n" +
                    "    }\n" +
                    "}\n";

    /**
     * Locations of the extra shader inputs, filled in initProgramBack; -1 means the program has no
     * active input of that name, and every enable, pointer or upload below is skipped in that
     * case.
     */
    protected int mRelativePositionVertexAttributeId;
    protected int mFramePositionVertexAttributeId;
    protected int mFrameFillPositionVertexAttributeId;
    protected int mAspectFitPositionVertexAttributeId;
    protected int mAspectFillPositionVertexAttributeId;
    /**
     * Sizes the vertex shader divides by: convertToTextureCoordinate returns the base coordinate
     * plus (position - target corner) / target size, e.g. position x 0.5, corner x 0.25, width 0.5
     * and base 0.5 give 0.5 + 0.25 / 0.5 = 1.0.
     */
    protected int mFrameSizeUniformId;
    protected int mAspectFitSizeUniformId;
    protected int mAspectFillSizeUniformId;
    /**
     * Receives mRenderedFitMultiplier on every draw.
     */
    protected int mFitMultiplierUniformId;

    // 캔버스 전체 대비 상대 좌표
    protected FloatBuffer mRelativePositionVertices;

    // 프레임 버텍스 리스트
    protected FloatBuffer mFramePositionVertices;

    // 프레임 채움용 버텍스 리스트
    protected FloatBuffer mFrameFillPositionVertices;

    // 프레임이 Aspect Fit 되었을 때 버텍스 리스트
    protected FloatBuffer mAspectFitPositionVertices;

    // 프레임이 Aspect Fill 되었을 때 버텍스 리스트
    protected FloatBuffer mAspectFillPositionVertices;

    // 프레임 버텍스 리스트
    protected AtomicReference<FloatBuffer> refFramePositionVertices;

    // 프레임 채움용 버텍스 리스트
    protected AtomicReference<FloatBuffer> refFrameFillPositionVertices;

    // 프레임 Aspect Fit 되었을 때 버텍스 리스트
    protected AtomicReference<FloatBuffer> refAspectFitPositionVertices;

    // 프레임 Aspect Fill 되었을 때 버텍스 리스트
    protected AtomicReference<FloatBuffer> refAspectFillPositionVertices;

    // 입력 사이즈
    protected SizeF mRenderedInputSize;
    /**
     * When non-zero, renderAdditional takes this as the input size instead of the source buffer's
     * size.
     */
    protected SizeF mRenderedInputSizeForce;
    /**
     * Copy of mFrame as of the last recompute, compared against mFrame on each draw to detect a
     * change; a zero rect means the whole output.
     */
    protected RectF mRenderedFrame;
    /**
     * Target size as of the last recompute; zero until the first draw, which keeps
     * refreshFramePositionVertices on its fallback path.
     */
    protected SizeF mRenderedOutputSize;

    // 프레임 사이즈
    protected SizeF mRenderedFrameSize;
    /**
     * The ref wrappers start out holding the same objects as the matching m fields; GLUtilFrame
     * writes through the wrappers while renderAdditional uploads the plain fields.
     */
    protected AtomicReference<SizeF> refRenderedFrameSize;

    // 프래임 AspectFit 사이즈
    protected SizeF mRenderedFrameAspectFitSize;
    protected AtomicReference<SizeF> refRenderedFrameAspectFitSize;

    // 프래임 AspectFill 사이즈
    protected SizeF mRenderedFrameAspectFillSize;
    protected AtomicReference<SizeF> refRenderedFrameAspectFillSize;

    // Fit 비율
    protected SizeF mRenderedFitMultiplier;

    /**
     * Leaves every buffer and size null, which is why refreshFramePositionVertices checks for null
     * before doing anything.
     */
    protected GLFilterFrame() {
        super();
    }

    public GLFilterFrame(GLContext context) {
        this();
        initContext(context);
    }

    /**
     * Creates the buffers and sizes first and calls the base initialization last, so they already
     * exist once it finishes.
     */
    @Override
    protected void initContext(GLContext context) {
        mRenderedInputSizeForce = new SizeF();

        // Rendered
        mRenderedFrame = new RectF();
        mRenderedOutputSize = new SizeF();
        mRenderedInputSize = new SizeF();

        // A copy of the default texture coordinates, so each corner carries its own 0..1 position
        // over the whole canvas.
        mRelativePositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
        // Eight floats hold four corners of (x, y), matching the two-component attribute pointers
        // set in renderAdditional.
        mFramePositionVertices = GLUtil.getNativeFloatBuffer(8);
        mFrameFillPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mAspectFitPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mAspectFillPositionVertices = GLUtil.getNativeFloatBuffer(8);

        mRenderedFrameSize = new SizeF();
        mRenderedFrameAspectFitSize = new SizeF();
        mRenderedFrameAspectFillSize = new SizeF();
        mRenderedFitMultiplier = new SizeF();

        refFramePositionVertices = new AtomicReference<>(mFramePositionVertices);
        refFrameFillPositionVertices = new AtomicReference<>(mFrameFillPositionVertices);
        refAspectFitPositionVertices = new AtomicReference<>(mAspectFitPositionVertices);
        refAspectFillPositionVertices = new AtomicReference<>(mAspectFillPositionVertices);

        refRenderedFrameSize = new AtomicReference<>(mRenderedFrameSize);
        refRenderedFrameAspectFitSize = new AtomicReference<>(mRenderedFrameAspectFitSize);
        refRenderedFrameAspectFillSize = new AtomicReference<>(mRenderedFrameAspectFillSize);

        super.initContext(context);
    }

    @Override
    protected void initProgramBack() {
        // The base class builds the program first; the lookups below need mProgramId to be valid.
        super.initProgramBack();

        mRelativePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "relativePositionVertex");
        mFramePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "framePositionVertex");
        mFrameFillPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "frameFillPositionVertex");
        mAspectFitPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "aspectFitPositionVertex");
        mAspectFillPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "aspectFillPositionVertex");

        mFrameSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameSize");
        mAspectFitSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectFitSize");
        mAspectFillSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectFillSize");
        mFitMultiplierUniformId = GLES20.glGetUniformLocation(mProgramId, "fitMultiplier");

        // Each attribute is enabled once here, and renderAdditional only resets its pointer per
        // draw.
        if(mRelativePositionVertexAttributeId != -1) GLES20.glEnableVertexAttribArray(mRelativePositionVertexAttributeId);
        if(mFramePositionVertexAttributeId != -1) GLES20.glEnableVertexAttribArray(mFramePositionVertexAttributeId);
        if(mFrameFillPositionVertexAttributeId != -1) GLES20.glEnableVertexAttribArray(mFrameFillPositionVertexAttributeId);
        if(mAspectFitPositionVertexAttributeId != -1) GLES20.glEnableVertexAttribArray(mAspectFitPositionVertexAttributeId);
        if(mAspectFillPositionVertexAttributeId != -1) GLES20.glEnableVertexAttribArray(mAspectFillPositionVertexAttributeId);
    }

    // 프레임 설정
    public void setFrame(RectF frame, Size size) {
        // Turns a pixel rectangle into fractions of size, e.g. origin (100, 50) and size (200,
        // 100) in a 400 x 200 canvas give (0.25, 0.25, 0.5, 0.5); a zero width or height gives
        // infinite or NaN fractions, since float division does not throw.
        setFrame(new RectF(frame.origin.x / size.width,
                frame.origin.y / size.height,
                frame.size.width / size.width,
                frame.size.height / size.height));
    }

    // frame
    @Override
    public void setFrame(RectF frame) {
        // The refresh reads mRenderedFrame, which renderAdditional copies from mFrame, so this
        // call recomputes with the last rendered frame and sizes.
        super.setFrame(frame);

        // 프레임 변경
        refreshFramePositionVertices();
    }

    /**
     * 프레임 버텍스 리스트 재계산
     */
    public void refreshFramePositionVertices() {
        // 출력 사이즈 미 설정시
        if(mRenderedInputSize == null || mRenderedOutputSize == null) return;

        // 입력, 출력 사이즈 체크
        if(mRenderedInputSize.isZero() || mRenderedOutputSize.isZero()) {

            // With no usable sizes, the frame corners fall back to the base class rendering
            // positions, four (x, y) pairs; the fill and aspect buffers keep their earlier
            // contents.
            for(int i = 0; i < 4; ++i) {
                mFramePositionVertices.put(i * 2, mRenderingPositionVertices.get(i * 2));
                mFramePositionVertices.put(i * 2 + 1, mRenderingPositionVertices.get(i * 2 + 1));
            }

            // Returns early so no division by a zero input or output size happens below.
            return;
        }

        // 현재 프레임 계산
        RectF frame = new RectF();
        // A zero frame means no frame was set, so the unit rect is used and the frame covers the
        // whole output.
        if(!mRenderedFrame.equals(RectF.zero())) frame.set(mRenderedFrame);
        else frame.set(0.0f, 0.0f, 1.0f, 1.0f);

        // 프레임 관련 버텍스 리스트 계산
        GLUtilFrame.renderVertices(refFramePositionVertices, frame);
        // The frame size becomes the frameSize uniform that scales offsets in the vertex shader.
        GLUtilFrame.renderSize(refRenderedFrameSize, frame.size);

        // The fill corners run from the frame's left-top to right-bottom point, and the fragment
        // shader tests the interpolated value against the unit square to decide inside or outside.
        GLUtilFrame.renderVertices(refFrameFillPositionVertices,
                frame.leftTop(),
                frame.rightBottom());

        // Aspect Fit 버텍스 리스트 계산
        RectF aspectFitRatioFrame = GLUtilFrame.getAspectFitRatioFrame(mRenderedInputSize, mRenderedOutputSize);
        // The aspect-fit rectangle depends only on the input and output sizes, so it is recomputed
        // here along with the frame.
        GLUtilFrame.renderVertices(refAspectFitPositionVertices, aspectFitRatioFrame);
        // Its size becomes the aspectFitSize uniform.
        GLUtilFrame.renderSize(refRenderedFrameAspectFitSize, aspectFitRatioFrame.size);

        // Aspect Fill 버텍스 리스트 계산
        RectF aspectFillRatioFrame = GLUtilFrame.getAspectFillRatioFrame(mRenderedInputSize, mRenderedOutputSize);
        // Same for aspect fill; this coordinate is the one sampled for every fragment outside the
        // frame.
        GLUtilFrame.renderVertices(refAspectFillPositionVertices, aspectFillRatioFrame);
        // Its size becomes the aspectFillSize uniform.
        GLUtilFrame.renderSize(refRenderedFrameAspectFillSize, aspectFillRatioFrame.size);
    }

    // 데이터 업데이트
    public void updateData() {

        // 세로가 더 길면 세로를 1로 두고 가로 배율 계산
        if(mRenderedFrameSize.width < mRenderedFrameSize.height) {
            // The longer side is set to 1 and the shorter side to its ratio, e.g. a frame of 0.5 x
            // 1.0 gives width 0.5 and height 1.0.
            mRenderedFitMultiplier.height = 1.0f;
            mRenderedFitMultiplier.width = mRenderedFrameSize.width / mRenderedFrameSize.height;
        }

        // 그 외에는 가로를 1로 두고 세로 배율 계산
        else {
            // Also taken when the sides are equal, giving 1 x 1, e.g. a 1.0 x 0.5 frame gives
            // width 1.0 and height 0.5; an all-zero frame size gives 0 / 0, which is NaN.
            mRenderedFitMultiplier.width = 1.0f;
            mRenderedFitMultiplier.height = mRenderedFrameSize.height / mRenderedFrameSize.width;
        }
    }

    /**
     * Runs on every draw: it syncs the cached sizes and frame, recomputes vertices only on change,
     * then binds inputs for the program.
     */
    @Override
    public void renderAdditional(GLBuffer source, GLBuffer target, GLProcess.Option option) {
        // 프레임 연산을 위해 Input 영상의 사이즈 설정
        SizeF previousInputSize = new SizeF();
        // The snapshot is taken before the input size is overwritten, so the change test below can
        // still see the old value.
        previousInputSize.set(mRenderedInputSize);
        // A forced size wins over the source buffer's size whenever it is non-zero.
        if(!mRenderedInputSizeForce.isZero()) {
            if(!mRenderedInputSize.equals(mRenderedInputSizeForce)) mRenderedInputSize.set(mRenderedInputSizeForce);
        }
        else if(!mRenderedInputSize.equals(source.getSizeFloat())) {
            // Copies the size rather than keeping the returned object, so later comparisons are
            // against the value seen on this draw.
            mRenderedInputSize.set(source.getSizeFloat());
        }

        // Recomputing only on a change in input size, output size or frame keeps the per-draw cost
        // to the attribute and uniform uploads.
        if(!mRenderedInputSize.equals(previousInputSize) ||
        !mRenderedOutputSize.equals(target.getSizeFloat()) ||
        !mRenderedFrame.equals(mFrame)) {
            // Both are stored before the refresh, which reads mRenderedOutputSize and
            // mRenderedFrame.
            mRenderedOutputSize.set(target.getSizeFloat());
            mRenderedFrame.set(mFrame);

            // 프레임 버텍스 리스트 재계산
            refreshFramePositionVertices();
        }

        // 데이터 업데이트
        updateData();

        // Each buffer is a tightly packed (stride 0) list of float pairs, one per corner, in the
        // same corner order as the base position vertices.
        if(mRelativePositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mRelativePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRelativePositionVertices);

        if(mFramePositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mFramePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mFramePositionVertices);

        if(mFrameFillPositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mFrameFillPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mFrameFillPositionVertices);

        if(mAspectFitPositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mAspectFitPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mAspectFitPositionVertices);

        if(mAspectFillPositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mAspectFillPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mAspectFillPositionVertices);

        // The sizes are uploaded on every draw, even when nothing was recomputed.
        if(mFrameSizeUniformId != -1)
            GLES20.glUniform2f(mFrameSizeUniformId, mRenderedFrameSize.width, mRenderedFrameSize.height);

        if(mAspectFitSizeUniformId != -1)
            GLES20.glUniform2f(mAspectFitSizeUniformId, mRenderedFrameAspectFitSize.width, mRenderedFrameAspectFitSize.height);

        if(mAspectFillSizeUniformId != -1)
            GLES20.glUniform2f(mAspectFillSizeUniformId, mRenderedFrameAspectFillSize.width, mRenderedFrameAspectFillSize.height);

        // updateData has just refreshed the multiplier from the current frame size.
        if(mFitMultiplierUniformId != -1)
            GLES20.glUniform2f(mFitMultiplierUniformId, mRenderedFitMultiplier.width, mRenderedFitMultiplier.height);
    }

    /**
     * Supplies the fragment shader that chooses between the frame-fill and aspect-fill
     * coordinates.
     */
    @Override
    protected String fragmentText() { return FRAGMENT; };

    /**
     * Supplies the vertex shader that turns each rectangle into texture coordinates.
     */
    @Override
    protected String vertexText() { return VERTEX; };

}
