/*
 * Blends a watermark texture onto an input image through the parent blend filter, placing it in a
 * frame given as fractions of the image size. prepareBuffer picks an orientation, looks up that
 * orientation's watermark option, derives a standard length and a draw size from it, and caches a
 * watermark texture that is rebuilt after a gray-mode change. It then sets that texture as the
 * primary buffer, sets the blend mode and frame, and delegates to the parent. The
 * createWatermarkedBitmap helpers run a temporary instance over a bitmap and release its texture
 * afterwards.
 */
package com.privodex.gl.filter.render;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtilWatermark;

/**
 * Watermark blending filter
 */
public class GLFilterRenderWatermarkBlend extends GLFilterRenderBlend {


    // Log tag
    public static final String TAG = "GLFilterRenderWatermarkBlend";

    //======================================================================
    // region Parameter
    //======================================================================

    protected boolean mGrayMode;
    // Portrait, Landscape Type
    protected GLUtilWatermark.GLOrientation mOrientation;
    // Use transform
    protected boolean mUseTransform;
    // Use orientation
    protected boolean mUseOrientation;
    // 워터마크 정렬값 변경
    protected boolean mUseAlignment;

    /**
     * Cached watermark texture owned by this instance; it is created lazily in prepareBuffer and
     * released before it is replaced.
     */
    protected GLBuffer mWatermarkTextureBuffer;
    /**
     * Applied to the option only when mUseAlignment is true, which setAlignment turns on.
     */
    protected TextureLetterOption.Alignment mAlignment;

    // endregion

    private boolean mRefresh;


    //======================================================================
    // region Constructor
    //======================================================================

    public GLFilterRenderWatermarkBlend() {
        // Unlike the GLContext constructor, this one leaves orientation and alignment unset.
        super();
    }

    public GLFilterRenderWatermarkBlend(GLContext context) {
        super(context);

        mOrientation = GLUtilWatermark.GLOrientation.PORTRAIT;
        mUseTransform = false;
        mUseOrientation = false;

        mAlignment = TextureLetterOption.Alignment.RIGHT_DOWN;
    }
    // endregion


    //======================================================================
    // region Render
    //======================================================================

    // Watermarked bitmap
    protected Bitmap createWatermarkedBitmap(Bitmap inputBitmap, boolean grayMode) {
        // Defaults to no transform and portrait orientation.
        return createWatermarkedBitmap(inputBitmap, grayMode, false, GLUtilWatermark.GLOrientation.PORTRAIT);
    }

    /**
     * The temporary instance keeps mUseOrientation and mUseAlignment false, so getOrientation
     * still decides by image size and the option's own alignment is used. The orientation passed
     * in only matters to getStandLength when useTransform is true.
     */
    protected Bitmap createWatermarkedBitmap(Bitmap inputBitmap, boolean grayMode, boolean useTransform, GLUtilWatermark.GLOrientation orientation) {

        // Creating class
        GLFilterRenderWatermarkBlend filterRenderWatermarkBlend = new GLFilterRenderWatermarkBlend();

        // Set gray mode
        filterRenderWatermarkBlend.mGrayMode = grayMode;

        // Transform
        filterRenderWatermarkBlend.mUseTransform = useTransform;
        filterRenderWatermarkBlend.mOrientation = orientation;

        // Watermarked bitmap
        Bitmap outputBitmap = filterRenderWatermarkBlend.createWatermarkedBitmap(inputBitmap);

        // Release the temporary watermark texture
        if (filterRenderWatermarkBlend.mWatermarkTextureBuffer != null) {
            // Releases the texture so it does not outlive the temporary instance.
            filterRenderWatermarkBlend.mWatermarkTextureBuffer.release();
            filterRenderWatermarkBlend.mWatermarkTextureBuffer = null;
        }

        // Return watermarked bitmap
        return outputBitmap;
    }

    protected Bitmap createWatermarkedBitmap(Bitmap inputBitmap) {

        // Creating input buffer
        GLBuffer inputBuffer = new GLBuffer(inputBitmap, true);

        // Creating output buffer
        GLProcess.Option renderOption = new GLProcess.Option();
        GLBuffer outputBuffer = processBuffer(inputBuffer, renderOption);

        // Output bitmap
        Bitmap outputBitmap = outputBuffer.createBitmap();

        // Release memory
        inputBuffer.release();

        // Return
        return outputBitmap;
    }

    // endregion


    //======================================================================
    // region Getter, Setter
    //======================================================================

    /**
     * 워터마크의 위치를 지정한다.
     */
    public void setAlignment(TextureLetterOption.Alignment alignment) {
        // The flag makes prepareBuffer write this alignment into the looked-up option before the
        // frame is computed.
        mAlignment = alignment;
        mUseAlignment = true;
    }

    public void setGrayMode(boolean grayMode) {
        mGrayMode = grayMode;
        // Forces prepareBuffer to rebuild the texture with the new mode.
        mRefresh = true;
    }

    // endregion


    //======================================================================
    // region Watermark frame process
    //======================================================================

    protected RectF getRatioFrame(SizeF imageSize, SizeF watermarkDrawSize, float standLength, GLUtilWatermark.GLOrientation orientation, GLUtilWatermark.GLWatermarkOption option) {

        // Returns the origin and size as fractions of the image, with y growing downward from the
        // top.
        double originX, originY, sizeWidth, sizeHeight;

        double imageWidth = imageSize.width;
        double imageHeight = imageSize.height;

        double drawWidth = watermarkDrawSize.width;
        double drawHeight = watermarkDrawSize.height;

        double sideMarginRatio, bottomMarginRatio;
        boolean useRightDown;
        boolean useTransform;
        boolean hasOption;

        if (option != null) {

            sideMarginRatio = option.mSideMarginRatio;
            bottomMarginRatio = option.mBottomMarginRatio;
            useTransform = mUseTransform;
            hasOption = true;
            useRightDown = (option.mAlignment == TextureLetterOption.Alignment.RIGHT_DOWN);

        } else {

            // Without an option, fixed margins are used and the watermark sits at the left.
            sideMarginRatio = 0.0896;
            bottomMarginRatio = 0.071066;

            useTransform = false;
            hasOption = false;
            useRightDown = false;

        }

        double baseLength = standLength;

        double sideMargin = baseLength * sideMarginRatio;
        double bottomMargin = baseLength * bottomMarginRatio;

        if (!useTransform) {

            originX = sideMargin;

            if (useRightDown) {
                originX = imageWidth - (drawWidth + sideMargin);
            }

            originX /= imageWidth;
            // Example with an option: a 1000x1500 image, standLength 1000, a 200x50 draw size,
            // right-down alignment and ratios 0.0896 and 0.071066. The margins are 89.6 and
            // 71.066, so x = (1000 - 289.6) / 1000 = 0.7104 and y = 1 - 121.066 / 1500 ≈ 0.9193.
            originY = 1.0 - (bottomMargin + drawHeight) / imageHeight;

            if (!hasOption) {
                // Here the top offset equals the bottom margin, giving bottomMargin / imageHeight
                // (71.066 / 1500 ≈ 0.047 above).
                originY = 1.0 - (imageHeight - bottomMargin) / imageHeight;
            }

        } else {

            // Swap width and height
            imageWidth = imageSize.height;
            // With a transform, positions are computed in the swapped axes.
            imageHeight = imageSize.width;

            if (orientation == GLUtilWatermark.GLOrientation.PORTRAIT) {

                originX = sideMargin;

                if (useRightDown) {
                    originX = imageWidth - (drawWidth + sideMargin);
                }

                originY = imageHeight - (bottomMargin + drawHeight);

            } else {

                // Rotated landscape also swaps the draw size. The side margin is taken from the
                // swapped height, and the bottom margin is measured along x.
                drawWidth = watermarkDrawSize.height;
                drawHeight = watermarkDrawSize.width;

                sideMargin = imageHeight * sideMarginRatio;

                originX = imageWidth - (bottomMargin + drawWidth);

                originY = sideMargin;

                // Right-down keeps the side margin from the top; any other alignment puts the
                // watermark at the far end of y.
                if (!useRightDown) {
                    originY = imageHeight - (sideMargin + drawHeight);
                }

            }

            // Normalizes the pixel positions to fractions in the swapped axes.
            originX /= imageWidth;
            originY /= imageHeight;

        }

        sizeWidth = drawWidth / imageWidth;
        sizeHeight = drawHeight / imageHeight;

        return new RectF((float) originX, (float) originY, (float) sizeWidth, (float) sizeHeight);

    }

    /**
     * Picks the length that margins and watermark size scale with.
     */
    protected float getStandLength(SizeF imageSize, GLUtilWatermark.GLWatermarkOption option) {

        if (option.mStandardShort) {

            if (imageSize.width > imageSize.height) {

                // Images wider than tall scale with 24/26 of their width.
                return imageSize.width * 24.0f / 26.0f;

            } else {

                // Tall portraits beyond 7:3 use 9/21 (3/7) of the height; at exactly 7:3 both
                // branches give the width. For example, 1000x3000 yields ≈1285.7.
                if (imageSize.height / imageSize.width > 7.0f / 3.0f) {

                    return imageSize.height * 9.0f / 21.0f;

                } else {

                    return imageSize.width;

                }

            }

        } else if (mUseTransform) {

            // Under a transform, portrait scales with the height and any other orientation with
            // the width.
            if (mOrientation == GLUtilWatermark.GLOrientation.PORTRAIT) {

                return imageSize.height;

            } else {

                return imageSize.width;

            }

        } else {


            return imageSize.width;

        }

    }

    protected SizeF getWatermarkDrawSize(float standLength, GLUtilWatermark.GLWatermarkOption option) {

        // Watermark Size
        SizeF drawSize = new SizeF();

        double baseLength = standLength;
        // Example: standLength 1000 and widthRatio 0.2 give a width of 200.
        drawSize.width = (float) (baseLength * option.mWidthRatio);

        if (option.mHeightRatio != 0.0) {

            drawSize.height = (float) (baseLength * option.mHeightRatio);

        } else {

            // A zero mHeightRatio means the height comes from the width, for example 200 / 4 = 50.
            drawSize.height = (float) (drawSize.width / option.mHeightDivRatio);

        }

        return drawSize;
    }

    @Override
    public GLBuffer prepareBuffer(GLBuffer inputBuffer, GLProcess.Option renderOption) {

        // New image size
        SizeF imageSize = inputBuffer.getSizeFloat();

        // Orientation
        GLUtilWatermark.GLOrientation appliedOrientation = getOrientation(imageSize);

        // The option supplies the ratios, alignment and blend mode for the chosen orientation.
        GLUtilWatermark.GLWatermarkOption option = GLUtilWatermark.getWatermarkOption(appliedOrientation);

        // Base Value
        float standLength = getStandLength(imageSize, option);

        // Watermark draw size
        SizeF drawSize = getWatermarkDrawSize(standLength, option);

        // 사용자 설정
        if (mUseAlignment) {
            // Runs after the draw size is known, so it changes only placement. It writes into the
            // returned option object.
            option.mAlignment = mAlignment;
        }

        // Watermark texture buffer
        if (mWatermarkTextureBuffer == null || mRefresh) {
            // Rebuilt when missing or after setGrayMode. The draw size of the current call is used
            // only at creation.
            mRefresh = false;
            if (mWatermarkTextureBuffer != null) {
                mWatermarkTextureBuffer.release();
            }
            mWatermarkTextureBuffer = GLUtilWatermark.createWatermarkTextureGrayMode(mGrayMode, drawSize);
        }

        // The watermark goes in as the primary buffer; the input is passed on to the parent.
        renderOption.setPrimaryBuffer(mWatermarkTextureBuffer);

        // Each orientation's option carries its own blend mode.
        setBlendMode(option.mBlendMode);

        // Ratio frame
         mFrame = this.getRatioFrame(imageSize, drawSize, standLength, appliedOrientation, option);

        // Frame mode is reasserted on every call together with the new mFrame.
        this.setFrameMode(GLFrameMode.FRAME);

        return super.prepareBuffer(inputBuffer, renderOption);

    }

    protected GLUtilWatermark.GLOrientation getOrientation(SizeF imageSize){
        // Without a forced orientation, only images strictly wider than tall count as landscape;
        // square images are portrait.
        return mUseOrientation ? mOrientation : imageSize.width > imageSize.height ? GLUtilWatermark.GLOrientation.LANDSCAPE : GLUtilWatermark.GLOrientation.PORTRAIT;
    }

    // endregion

}
