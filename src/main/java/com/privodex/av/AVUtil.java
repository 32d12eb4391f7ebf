/*
 * Static helpers for media decoding and frame preparation. They pick a decoder, preferring a
 * software one when asked, and turn a 4x4 texture transform into a normalized crop rectangle. They
 * also round sizes up to block multiples and build downscaled, cropped and rotated or flipped
 * bitmaps from an asset clip. The bitmap helpers form a chain: getOriginalResizedBitmap decodes a
 * subsampled copy fitted to HD bounds, getCropBitmap cuts out a region given in preview
 * coordinates, and getTransformWithImage applies the clip's rotation and flip. The crop code
 * shares static matrix and vector arrays that this class only reads.
 */
package com.privodex.av;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.opengl.Matrix;
import android.os.Build;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.privodex.GlobalFeature;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.geometry.EdgeF;
import com.privodex.geometry.Flip;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.lang.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class AVUtil {

    /***********************************************************************************************
     *
     * Codec
     *
     ***********************************************************************************************/

    public static AVCodec.Type getType(MediaCodecInfo info) {
        // The device manufacturer and model are passed along with the codec name, so the resulting
        // type can differ per device for the same codec.
        return AVCodec.Type.from(info.getName(), Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Searches in three passes by priority: first any name containing the fixed substring, then a
     * software-only decoder not flagged as vendor, then a software-only vendor decoder. Within a
     * pass the first match in list order wins. It returns null when nothing matches, including for
     * an empty list.
     */
    private static String getPrimarySoftwareDecoderName(List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> infos) {

        String primarySoftwareDecoderName = null;

        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : infos) {
            if (info.name.contains("OMX.SEC.avc.sw")) {
                primarySoftwareDecoderName = info.name;
                return primarySoftwareDecoderName;
            }
        }
        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : infos) {
            if (info.softwareOnly && !info.vendor) {
                primarySoftwareDecoderName = info.name;
                return primarySoftwareDecoderName;
            }
        }
        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : infos) {
            if (info.softwareOnly && info.vendor) {
                primarySoftwareDecoderName = info.name;
                return primarySoftwareDecoderName;
            }
        }

        return null;
    }

    /**
     * With preferSoftware false it goes straight to the platform default decoder for the MIME
     * type. With it true, a failed decoder query or a failed creation by name quietly falls
     * through to that same default, so only the final default call can throw IOException to the
     * caller.
     */
    public static MediaCodec createDecoderByType(String mimeType, boolean preferSoftware) throws IOException {

        String softwareCodecName = null;

        if (preferSoftware) {
            try {
                // The two false arguments ask for decoders that are neither secure nor tunneling.
                List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> infos = MediaCodecUtil.getDecoderInfos(mimeType, false, false);
                softwareCodecName = getPrimarySoftwareDecoderName(infos);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }
        }

        MediaCodec softwareMediaCodec = null;

        if (softwareCodecName != null) {
            try {
                // An IOException here is swallowed on purpose, so the default decoder below is
                // still tried.
                softwareMediaCodec = MediaCodec.createByCodecName(softwareCodecName);
            } catch (IOException e) {
            }
        }

        if (softwareMediaCodec != null) {
            return softwareMediaCodec;
        }

        Log.a("mimeType:" + mimeType);

        return MediaCodec.createDecoderByType(mimeType);
    }

    /***********************************************************************************************
     *
     * Transform crop
     *
     ***********************************************************************************************/

    // TODO: change static
    static float[] staticIdentityMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
    };

    // TODO: change static
    static float[] staticFlipVerticalMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f,
    };

    // TODO: change static
    static float[] staticFlipHorizontalMatrix = {
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 1.0f,
    };

    // TODO: change static
    static float[] staticLeftTopVector = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };

    // TODO: change static
    static float[] staticRightBottomVector = new float[] { 1.0f, 1.0f, 0.0f, 1.0f };

    /**
     * Only resultRect depends on the matrix; the stored size and rect are copies of targetRect,
     * the edge is zero and the matrix is identity in every case. With matrixValues null, the
     * result covers the full frame, 0,0 to 1x1.
     */
    public static AVCodec.CropValue getCropValue(AVCodec.Type codecType, Size naturalSize, Size outputSize, Size displaySize, Rect targetRect, float[] matrixValues) {

        AVCodec.CropValue cropValue = new AVCodec.CropValue(naturalSize, outputSize, displaySize, targetRect);

        Rect defaultRect = targetRect.clone();
        Size defaultSize = targetRect.size.clone();
        EdgeF defaultEdge = EdgeF.zero();

        RectF resultRect;

        if (matrixValues != null) {

            final double[] scaleValues = new double[3];
            // The matrix is column-major, so indices i, i+4 and i+8 form row i of the upper 3x3
            // block, and each scale is that row's Euclidean length. For example, a matrix that
            // scales x by 2 gives scaleValues[0] = 2.
            scaleValues[0] = Math.sqrt(matrixValues[0] * matrixValues[0] + matrixValues[4] * matrixValues[4] + matrixValues[2 * 4] * matrixValues[2 * 4]);
            scaleValues[1] = Math.sqrt(matrixValues[1] * matrixValues[1] + matrixValues[5] * matrixValues[5] + matrixValues[9] * matrixValues[9]);
            scaleValues[2] = Math.sqrt(matrixValues[2] * matrixValues[2] + matrixValues[6] * matrixValues[6] + matrixValues[2 * 5] * matrixValues[2 * 5]);

            final float[] rotationMatrix = new float[16];
            // Each row of the upper 3x3 block is divided by its own scale, and the fourth row and
            // column are set to identity, which drops translation and scale from the copy used to
            // read the angle.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    if ((i == 3) && (j == 3)) {
                        rotationMatrix[i + j * 4] = 1.0f;
                    } else if ((i == 3) || (j == 3)) {
                        rotationMatrix[i + j * 4] = 0.0f;
                    } else {
                        rotationMatrix[i + j * 4] = (float) (matrixValues[i + j * 4] / scaleValues[i]);
                    }
                }
            }

            final float[] rotatedMatrix = new float[16];
            // The angle in degrees comes from atan2(-m[1], m[0]), so an identity or pure-scale
            // matrix yields 0. The copy is then rotated by minus that angle about the texture
            // centre (0.5, 0.5); the translate, rotate, translate order keeps that pivot fixed.
            final float rotationAngle = (float) (Math.atan2(-rotationMatrix[1], rotationMatrix[0]) * 180 / Math.PI);
            Matrix.translateM(rotatedMatrix, 0, matrixValues, 0, 0.5f, 0.5f, 0);
            Matrix.rotateM(rotatedMatrix, 0, -rotationAngle, 0.0f, 0.0f, 1.0f);
            Matrix.translateM(rotatedMatrix, 0, -0.5f, -0.5f, 0);
            // Because the flip is multiplied on the right, points are mirrored in y (y becomes 1 -
            // y) before the rotation and the original matrix act on them.
            Matrix.multiplyMM(rotatedMatrix, 0, rotatedMatrix.clone(), 0, staticFlipVerticalMatrix, 0);

            float[] leftTop = new float[4];
            float[] rightBottom = new float[4];
            // Maps the unit square's corners (0,0) and (1,1). For an identity input the rotated
            // matrix is just the flip, giving (0,1) and (1,0).
            Matrix.multiplyMV(leftTop, 0, rotatedMatrix, 0, staticLeftTopVector, 0);
            Matrix.multiplyMV(rightBottom, 0, rotatedMatrix, 0, staticRightBottomVector, 0);

            float leftTopX = leftTop[0];
            float rightBottomX = rightBottom[0];

            // After a flip or rotation the mapped corners can come out in either order, so each
            // axis is swapped to put the smaller value first. In the identity example the y values
            // 1 and 0 swap, giving the rect 0,0 to 1x1.
            if (!(leftTopX < rightBottomX)) {
                float x = leftTopX;
                leftTopX = rightBottomX;
                rightBottomX = x;
            }

            float leftTopY = leftTop[1];
            float rightBottomY = rightBottom[1];

            if (!(leftTopY < rightBottomY)) {
                float x = leftTopY;
                leftTopY = rightBottomY;
                rightBottomY = x;
            }

            float originX = leftTopX;
            float originY = leftTopY;
            float widthX = rightBottomX - leftTopX;
            float heightY = rightBottomY - leftTopY;

            // The origin is floored and the extent ceiled in natural pixels, then divided back
            // below, so the normalized rect snaps to whole pixels. For example, width 1920 and
            // originX 0.1001 gives 192, which becomes 0.1.
            int actualX = (int) Math.floor((double) originX * naturalSize.width);
            int actualY = (int) Math.floor((double) originY * naturalSize.height);
            int actualWidth = (int) Math.ceil((double) widthX * naturalSize.width);
            int actualHeight = (int) Math.ceil((double) heightY * naturalSize.height);

            Rect resultTargetRect = new Rect(actualX, actualY, actualWidth, actualHeight);
            resultRect = new RectF((float) resultTargetRect.origin.x / naturalSize.width, (float) resultTargetRect.origin.y / naturalSize.height, (float) resultTargetRect.size.width / naturalSize.width, (float) resultTargetRect.size.height / naturalSize.height);

        } else {
            resultRect = new RectF(0, 0, 1.0f, 1.0f);
        }

        cropValue.setResult(defaultSize, defaultRect, resultRect, defaultEdge, staticIdentityMatrix);

        return cropValue;
    }

    /***********************************************************************************************
     *
     * Size
     *
     ***********************************************************************************************/

    public static int defaultPrimaryFactor() {
        return 16;
    }

    public static int defaultSecondaryFactor() {
        return 1;
    }

    public static Size getSize(int width, int height) {
        return new Size(width, height);
    }

    /**
     * Rounds up to a multiple of primaryFactor, then rounds the number of blocks up to a multiple
     * of secondaryFactor. The result is therefore a multiple of both factors multiplied together.
     * For example, 1080 with 16 and 1 gives 68 blocks, so 1088; 1100 with 16 and 2 gives 69 blocks
     * rounded to 70, so 1120.
     */
    public static Size getSize(int width, int height, int primaryFactor, int secondaryFactor) {
        return new Size(
                (int) (Math.ceil(Math.ceil((double) width / primaryFactor) / secondaryFactor) * secondaryFactor * primaryFactor),
                (int) (Math.ceil(Math.ceil((double) height / primaryFactor) / secondaryFactor) * secondaryFactor * primaryFactor)
                );
    }

    /***********************************************************************************************
     *
     * Transform Bitmap
     *
     ***********************************************************************************************/

    public static Bitmap getOriginalResizedBitmap(Clip clip) {

        /**
         * Create small bitmap
         * resize natural size
         */
        AssetClip assetClip = (AssetClip) clip;
        Asset asset = assetClip.getAsset();

        Bitmap originalResizedBitmap = null;

        BitmapFactory.Options BitmapOption = new BitmapFactory.Options();

        // The bounds are the HD quality size for the asset's natural size. When the natural size
        // fits inside them on both axes, no subsampling is set and the fit size stays natural, so
        // the scaling below keeps the size.
        int bitmapNaturalWidth = asset.width;
        int bitmapNaturalHeight = asset.height;
        Size naturalSize = new Size(bitmapNaturalWidth, bitmapNaturalHeight);
        Size resizeSize = GlobalFeature.getQualityVideoSize(naturalSize, GlobalFeature.Quality.HD);
        int conditionWidth = resizeSize.width;
        int conditionHeight = resizeSize.height;

        /**
         * Bitmap Resize size
         */
        int fitWidth = bitmapNaturalWidth;
        int fitHeight = bitmapNaturalHeight;

        /**
         * Need inSampling?
         */
        if ((bitmapNaturalWidth > conditionWidth) || (bitmapNaturalHeight > conditionHeight)) {

            // Doubles while both sides of the next halving still reach their bounds. Example:
            // 4000x3000 against 1280x960 takes 2 (2000x1500) and stops there, as 4 would give
            // 1000 < 1280. The decode is never smaller than the bound and is scaled down below.
            int inSampleSize = 1;

            /**
             * calculate inSample size
             */
            while ((bitmapNaturalHeight / (inSampleSize * 2)) >= conditionHeight &&
                    (bitmapNaturalWidth / (inSampleSize * 2)) >= conditionWidth) {
                inSampleSize *= 2;
            }
            BitmapOption.inSampleSize = inSampleSize;

            /**
             * Calculate fitted Rect
             */
            if (bitmapNaturalWidth >= bitmapNaturalHeight) {
                float ratio = (float) resizeSize.width / (float) bitmapNaturalWidth;
                fitWidth = resizeSize.width;
                fitHeight = (int) (bitmapNaturalHeight * ratio);
            } else {
                float ratio = (float) resizeSize.height / (float) bitmapNaturalHeight;
                fitHeight = resizeSize.height;
                fitWidth = (int) (bitmapNaturalWidth * ratio);
            }
        }

        /**
         * load bitmap
         */
        try {
            // The decode applies inSampleSize from the options, and the bilinear scale then
            // reaches the exact fit size. If the file cannot be opened, the method returns null.
            Bitmap sampledBitmap = BitmapFactory.decodeFileDescriptor(asset.openDescriptor().getFileDescriptor(), null, BitmapOption);
            originalResizedBitmap = Bitmap.createScaledBitmap(sampledBitmap, fitWidth, fitHeight, true);
            // createScaledBitmap can hand back the source itself when the size already matches;
            // sameAs is then true, so the returned bitmap is not recycled here.
            if (!sampledBitmap.sameAs(originalResizedBitmap)) {
                sampledBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return originalResizedBitmap;
    }

    /**
     * The target rect is taken in preview coordinates, converted to fractions of previewSize and
     * applied to the bitmap's pixel size. For example, preview 1000x500 and target
     * (100,50,500,250) give fractions (0.1,0.1,0.5,0.5), so a 1280x640 bitmap yields the crop
     * (128,64,640,320). A null or zero target returns the input unchanged.
     */
    public static Bitmap getCropBitmap(Bitmap originalResizedBitmap, Rect targetRect, SizeF outputSize, SizeF previewSize) {

        Bitmap resultBitmap = originalResizedBitmap;

        if ((targetRect != null) && !(targetRect.isZero()) && !(targetRect.isZero())) {

            try {

                /**
                 * Calculate output resized rect
                 */
                RectF tmpTargetRect = targetRect.toFloatRect();
                RectF resizeRect;

                float widthRatio = tmpTargetRect.origin.x / previewSize.width;
                float heightRatio = tmpTargetRect.origin.y / previewSize.height;
                float widthDepthRatio = tmpTargetRect.size.width / previewSize.width;
                float heightDepthRatio = tmpTargetRect.size.height / previewSize.height;

                resizeRect = new RectF(widthRatio, heightRatio, widthDepthRatio, heightDepthRatio);

                /**
                 * Calculate resized crop rect
                 */
                Rect cropRect = new Rect();
                Size cropBaseSize = new Size(originalResizedBitmap.getWidth(), originalResizedBitmap.getHeight());

                // The int casts truncate toward zero, so a fractional pixel at the origin or the
                // extent is dropped.
                cropRect.origin.x = (int) (resizeRect.origin.x * cropBaseSize.width);
                cropRect.origin.y = (int) (resizeRect.origin.y * cropBaseSize.height);
                cropRect.size.width = (int) (resizeRect.size.width * cropBaseSize.width);
                cropRect.size.height = (int) (resizeRect.size.height * cropBaseSize.height);

                /**
                 * prevent crop size zero
                 */
                if (cropRect.size.width <= 0) {
                    // createBitmap rejects a zero width or height with IllegalArgumentException.
                    cropRect.size.width = 1;
                }

                if (cropRect.size.height <= 0) {
                    cropRect.size.height = 1;
                }

                /**
                 * Create crop bitmap
                 */
                resultBitmap = Bitmap.createBitmap(originalResizedBitmap, cropRect.origin.x, cropRect.origin.y, cropRect.size.width, cropRect.size.height);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return resultBitmap;
    }

    /**
     * A null clip or bitmap returns the input as is. Rotation uses the clip's natural degree
     * truncated to int.
     */
    public static Bitmap getTransformWithImage(Bitmap targetBitmap, Clip clip) {

        Bitmap transformBitmap = targetBitmap;

        if ((clip != null) && (targetBitmap != null)) {

            // Each flag compares the flip with exact equality, so any other Flip value sets
            // neither flag and no mirroring is applied.
            boolean verticalFlip = (clip.getFlip() == Flip.VERTICAL);
            boolean horizontalFlip = (clip.getFlip() == Flip.HORIZONTAL);

            // TODO : make transform with OpenGL
            /**
             * Create transformed bitmap
             */
            transformBitmap = BitmapJavaEngine.createRotatedBitmap(targetBitmap, (int) clip.getNaturalDegree(), horizontalFlip, verticalFlip, true);
        }

        return transformBitmap;
    }

}
