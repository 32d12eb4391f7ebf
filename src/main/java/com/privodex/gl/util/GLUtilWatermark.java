/*
 * Places a watermark in a display. Options come from static registration or from
 * defaultWatermarkOption, and the frame methods turn the portrait option into a pixel rect, then a
 * 0–1 fraction of the display, then a fraction with y counted from the bottom. The registration
 * fields are static, so registerWatermarkOption on any instance changes the result for every
 * caller. The texture methods load the watermark image from assets and wrap it in a GLBuffer.
 */
package com.privodex.gl.util;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.util.AssetUtil;

public class GLUtilWatermark {

    public static final double BOTTOM_MARGIN_RATIO = 0.071066;
    public static final double BOTTOM_EDIT_MARGIN_RATIO = 0.0369;
    public static final double SIDE_MARGIN_RATIO = 0.0896;          // (150 / 1675)

    /**
     * Set by registration and never cleared. From then on getWatermarkOption returns the
     * registered field, even one that is still null for the orientation asked for.
     */
    public static boolean mRegistered;

    public static GLWatermarkOption mDefaultWatermarkOption;
    public static GLWatermarkOption mLandscapeWatermarkOption;

    public static enum GLOrientation {

        LANDSCAPE(0),
        PORTRAIT(1);

        private final int value;
        private GLOrientation(int value) {
            this.value = value;
        }
        /**
         * Depends only on ratioSize, not on the constant it is called on, and equal sides count as
         * PORTRAIT.
         */
        public GLOrientation getOrientation(SizeF ratioSize) {
            if (ratioSize.width > ratioSize.height) {
                return GLOrientation.LANDSCAPE;
            } else {
                return GLOrientation.PORTRAIT;
            }
        }
    }


    public static class GLWatermarkOption {

        public double mSideMarginRatio;
        public double mBottomMarginRatio;
        public double mWidthRatio;
        public double mHeightRatio;
        public double mRightMarginRatio;
        public double mHeightDivRatio;

        public boolean mStandardShort;

        public float mRemoveBottomMarginRatio;
        public float mRemoveLeftMarginRatio;
        public TextureLetterOption.Alignment mAlignment;
        public GLBlendMode mBlendMode;
    }

    public void registerWatermarkOption(GLWatermarkOption watermarkOption, GLOrientation orientation) {

        // PORTRAIT fills the default slot that the frame methods read; any other orientation fills
        // the landscape slot.
        if (orientation == GLOrientation.PORTRAIT) {

            mDefaultWatermarkOption = watermarkOption;
        } else {

            mLandscapeWatermarkOption = watermarkOption;
        }

        mRegistered = true;
    }

    public static GLWatermarkOption defaultWatermarkOption() {

        // Built fresh on each call. Fields not set here, such as mRightMarginRatio and
        // mHeightDivRatio, stay 0, so with RIGHT_DOWN the frame touches the right and bottom
        // edges.
        GLWatermarkOption option = new GLWatermarkOption();
        option.mSideMarginRatio = 0;
        option.mBottomMarginRatio = 0;
        option.mWidthRatio = 0.26;
        option.mHeightRatio = 0.13;
        option.mRemoveBottomMarginRatio = 0;
        option.mRemoveLeftMarginRatio = 0;

        option.mAlignment = TextureLetterOption.Alignment.RIGHT_DOWN;
        option.mBlendMode = GLBlendMode.SCREEN;
        option.mStandardShort = true;

        return option;
    }

    public GLWatermarkOption getWatermarkOption() {

        return getWatermarkOption(GLOrientation.PORTRAIT);
    }
    public static GLWatermarkOption getWatermarkOption(GLOrientation orientation) {

        if (mRegistered) {

            if (orientation == GLOrientation.PORTRAIT) {

                return mDefaultWatermarkOption;
            } else {

                return mLandscapeWatermarkOption;
            }
        }

        return defaultWatermarkOption();
    }


    public RectF getWatermarkFrame(SizeF displaySize) {

        // Sizes scale with the shorter display side, so swapping the display's width and height
        // leaves the watermark size unchanged. This reads mDefaultWatermarkOption directly, so
        // while it is null this throws NullPointerException.
        double base = displaySize.width < displaySize.height ? displaySize.width : displaySize.height;

        float x, y, w, h;

        if (mDefaultWatermarkOption.mAlignment == TextureLetterOption.Alignment.LEFT_DOWN) {

            x = (float) (mDefaultWatermarkOption.mSideMarginRatio * base);
            y = displaySize.height - (float) (base * mDefaultWatermarkOption.mBottomMarginRatio) - (float) (base * mDefaultWatermarkOption.mHeightRatio);
        } else if (mDefaultWatermarkOption.mAlignment == TextureLetterOption.Alignment.RIGHT_DOWN) {

            // For a 1080x1920 display with the default option's values, base 1080 gives w 280.8, h
            // 140.4, x 799.2 and y 1779.6, with y counting down from the top.
            x = displaySize.width - (float) (mDefaultWatermarkOption.mRightMarginRatio * base) - (float) (base * mDefaultWatermarkOption.mWidthRatio);
            y = displaySize.height - (float) (base * mDefaultWatermarkOption.mBottomMarginRatio) - (float) (base * mDefaultWatermarkOption.mHeightRatio);
        } else {

            // Any other alignment puts the frame at the origin, still with the option's size.
            x = 0;
            y = 0;
        }
        w = (float) (base * mDefaultWatermarkOption.mWidthRatio);
        h = (float) (base * mDefaultWatermarkOption.mHeightRatio);

        return new RectF(x, y, w, h);
    }

    public RectF getWatermarkRatioFrame(SizeF displaySize) {

        RectF frame = getWatermarkFrame(displaySize);

        // The 1080x1920 example becomes (0.74, 0.926875, 0.26, 0.073125).
        float x = frame.origin.x / displaySize.width;
        float y = frame.origin.y / displaySize.height;
        float w = frame.size.width / displaySize.width;
        float h = frame.size.height / displaySize.height;

        return new RectF(x, y, w, h);
    }

    public RectF getWatermarkGLRatioFrame(SizeF displaySize) {

        RectF frame = getWatermarkRatioFrame(displaySize);

        // GL origin is at the bottom, so the y axis is flipped
        float x = frame.origin.x;
        // The example gives y = 1 − (0.926875 + 0.073125) = 0, the bottom edge.
        float y = 1.0f - (frame.origin.y + frame.size.height);
        float w = frame.size.width;
        float h = frame.size.height;

        return new RectF(x, y, w, h);
    }



    public GLBuffer createWatermarkTexture() {

        return GLUtilWatermark.createWatermarkTextureGrayMode(false, new SizeF());
    }

    public static GLBuffer createWatermarkTextureGrayMode(boolean grayMode, SizeF pixelRatioSize) {

        Bitmap watermarkBitmap = AssetUtil.getBitmap("watermark.png");

        return new GLBuffer(watermarkBitmap, true);
    }
}
