package com.privodex.gl.filter.render;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBlend;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

/**
 * Draws inputBuffer as a background into mRenderingBuffer, then blends the target primary buffer
 * over it, optionally using the target secondary buffer as blend alpha.
 */
public class GLFilterRenderBlend extends GLProcess implements
        GLInterface.Frame,
		GLInterface.SecondaryBuffer,
        GLInterface.ResultTransformMode,
		GLInterface.TextureTransformMode {

	// MARK: -
	// MARK: Consts

    public static final String TAG = "GLFilterRenderBlend";

	// MARK: -
	// MARK: Property

    private GLRenderBlend mBlendRender;             // 블랜드 렌더.
    private GLRenderBuffer mBackgroundRender;       // 레이어 별 배경 렌더.

    // MARK: -
	// MARK: Variables

    // 설정된 프로세서 값을 정규화함.
    private RectF mNormalizedFrame;					              	// 정규화된 프레임.
    private SizeF mNormalizedCoordSize;                               // 정규화된 전체 좌표 사이즈.


	// MARK: -
	// MARK: Constructor and Initializer

	public GLFilterRenderBlend() {
		super();
	}

	/**
	 * The blend and fill mode accessors need this constructor, because the no-arg one leaves
	 * mBlendRender null.
	 */
	public GLFilterRenderBlend(GLContext context) {
        super(context);

        // 블렌드 렌더.
        mBlendRender = new GLRenderBlend(context, false);
        mBackgroundRender = new GLRenderBuffer(context, false);

        // 초기값 세팅.
        mNormalizedFrame = new RectF();
        mNormalizedCoordSize = new SizeF(0.0f, 0.0f);
    }

	// MARK: -
	// MARK: Override

    @Override
    public void setPrimaryBuffer(GLBuffer buffer) {
        super.setPrimaryBuffer(buffer);

        // Output size follows the current rendering buffer, not the buffer passed in. With no
        // rendering buffer it is forced to an empty size.
        if (mRenderingBuffer != null) {
            setOutputSizeForced(mRenderingBuffer.getSize());
        } else {
            setOutputSizeForced(new Size());
        }
    }

    @Override
    public GLBuffer getPrimaryBuffer() {
        return mPrimaryBuffer;
    }

    @Override
    public void destroy() {
        super.destroy();

        // 세컨더리 버퍼 해제.
        mSecondaryBuffer = null;
    }

    // MARK: -
    // MARK: Blend

    @Override
    public void setBlendMode(GLBlendMode blendMode) {
        mBlendRender.setBlendMode(blendMode);
    }

    @Override
    public void setFillMode(GLFillMode fillMode) {
        mBlendRender.setFillMode(fillMode);
    }

    @Override
    public GLBlendMode getBlendMode() {
        return mBlendRender.getBlendMode();
    }

    @Override
    public GLFillMode getFillMode() {
        return mBlendRender.getFillMode();
    }

	// MARK: -
	// MARK: Values

    public void refreshValues(SizeF resultSize) {

        // Recomputed on every pass so changes to the frame or result transform mode apply to the
        // next render.
        mNormalizedFrame = GLUtilNormalize.normalizedFrame(getResultTransformMode(), mFrame);
    }

	// MARK: -
	// MARK: Renderer

	@Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        // 버퍼 준비.
        prepareBuffer(inputBuffer, option);

        // 스테이지 값 업데이트.
        refreshValues(mRenderingBuffer.getSizeFloat());

		// 배경을 등록한다.
        OptionMap tempOption = new OptionMap();
        tempOption.put("buffer", inputBuffer);

		// 블랜드 렌더 옵션을 등록.
        OptionMap renderOption = new OptionMap();
        renderOption.put("buffer", inputBuffer);
        renderOption.put("blend", getTargetPrimaryBuffer(option));

		// 배경 렌더.
		mBackgroundRender.processInputOptionMap(tempOption, mRenderingBuffer);

        // 렌더 옵션 등록.
        if (mNormalizedFrame != null && !mNormalizedFrame.isEmpty()) {
		    // Optional keys are left out rather than stored as null or empty values.
		    renderOption.put("normalized_frame", mNormalizedFrame);
        }

        if (mNormalizedCoordSize != null && !mNormalizedCoordSize.isEmpty()) {
		    renderOption.put("normalized_coord_size", mNormalizedCoordSize);
        }

        // 타겟 세컨더리 버퍼를 블랜드 알파 버퍼로 등록한다.
        GLBuffer targetSecondaryBuffer = getTargetSecondaryBuffer(option);
        if (targetSecondaryBuffer != null) {
            renderOption.put("blend_alpha", targetSecondaryBuffer);
        }

        // 완료 대기 옵션을 전달한다.
        if (option.waitUntilCompleted) {
            // A false flag leaves the key absent instead of storing false.
            renderOption.put("wait_until_completed", option.waitUntilCompleted);
        }

		// 아울렛 OptionMap 을 블랜드해 버퍼에 그린다.
        mBlendRender.setTransformMode(mTextureTransformMode);
        // The mode is set just before the blend pass so this pass uses the current value. The
        // background is already in the same buffer and gets drawn over.
        mBlendRender.processInputOptionMap(renderOption, mRenderingBuffer);

		// 업데이트 된 아웃 버퍼를 넘긴다.
		return mRenderingBuffer;
	}

	public void performWaitUntilCompleted() {
		// Null when built with the no-arg constructor.
		if (mBlendRender != null) {
			mBlendRender.performWaitUntilCompleted();
		}
	}
}
