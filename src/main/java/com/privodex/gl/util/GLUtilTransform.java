/*
 * Describes each transform mode in three ways: whether it swaps width and height, an Android
 * Matrix that maps a box of the given size onto its transformed box, and a permutation of the four
 * quad corners for GLUtilNormalize. The swap test picks out the quarter-turn modes, and the size
 * helpers and the matrix for the combined modes use it to exchange dimensions.
 */
package com.privodex.gl.util;

import android.graphics.Matrix;

import com.privodex.geometry.SizeF;
import com.privodex.gl.model.GLTransformMode;

public class GLUtilTransform {

    /**
     * Each table is a permutation of corners 0–3, and slot i takes old corner table[i]. The right
     * and left tables are inverses of each other, and every other table is its own inverse.
     */
    private static final int[] noneIndexes = new int[] {
            0, 1, 2, 3
    };
    private static final int[] rotateRightIndexes = new int[] {
            1, 3, 0, 2
    };
    private static final int[] rotateUpdownIndexes = new int[] {
            3, 2, 1, 0
    };
    private static final int[] rotateLeftIndexes = new int[] {
            2, 0, 3, 1
    };
    private static final int[] flipVerticalIndexes = new int[] {
            2, 3, 0, 1
    };
    private static final int[] rotateRightFlipVerticalIndexes = new int[] {
            3, 1, 2, 0
    };
    private static final int[] flipHorizontalIndexes = new int[] {
            1, 0, 3, 2
    };
    private static final int[] rotateRightFlipHorizontalIndexes = new int[] {
            0, 2, 1, 3
    };

    /**
     * True only for the four quarter-turn modes, where the output width is the input height.
     */
    public static boolean swappingWidthHeight(GLTransformMode transformMode) {

        return transformMode == GLTransformMode.ROTATE_LEFT
                || transformMode == GLTransformMode.ROTATE_RIGHT
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
    }

    /**
     * Returns a new SizeF in both branches, unlike textureSizeWithTransformMode, which hands back
     * the caller's object when nothing swaps.
     */
    public static SizeF swappedSizeWidthHeight(GLTransformMode transformMode, SizeF size) {

        if ( swappingWidthHeight(transformMode) )    // size changed...
            return new SizeF(size.height, size.width);
        else
            return new SizeF(size);
    }

    /**
     * Matrix post calls append, so each rotate or scale takes effect before the translate that
     * follows it.
     */
    public static Matrix transformingMatrix(GLTransformMode transformMode, SizeF size) {

        Matrix matrix = new Matrix();

        // Android's postRotate(90) maps (x, y) to (−y, x), so a w×h box lands in x ∈ [−h, 0], and
        // the translate by size.height moves it to [0, h] × [0, w]. For 270 degrees, (x, y) goes
        // to (y, −x), and the translate by size.width lifts it back.
        if (transformMode == GLTransformMode.ROTATE_LEFT) {

            matrix.postRotate(90);
            matrix.postTranslate(size.height, 0);
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT) {

            matrix.postRotate(270);
            matrix.postTranslate(0, size.width);
        } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {

            matrix.postRotate(180);
            matrix.postTranslate(size.width, size.height);
        } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {

            matrix.postScale(-1, 1);
            matrix.postTranslate(size.width, 0);
        } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {

            matrix.postScale(1, -1);
            matrix.postTranslate(0, size.height);
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

            matrix.postRotate(90);
            matrix.postTranslate(size.height, 0);

            // Swaps the caller's size so the flip that follows uses the rotated box's dimensions.
            // The caller's SizeF stays swapped after return.
            size.set(size.height, size.width);

            matrix.postScale(-1, 1);
            matrix.postTranslate(size.width, 0 );
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

            matrix.postRotate(90);
            matrix.postTranslate(size.height, 0);

            size.set(size.height, size.width);

            matrix.postScale(1, -1);
            matrix.postTranslate(0, size.height);
        }

        return matrix;
    }


    /**
     * True gives the table normalizeVertices uses. False serves normalizeCoordinates and exchanges
     * the two rotation tables, giving the inverse permutation; the other tables are their own
     * inverses, so they stay the same. NONE and unlisted modes get noneIndexes. The returned array
     * is the shared static table, so writing into it changes every later result.
     */
    public static final int[] transformingIndexes(GLTransformMode transformMode, boolean normalizing) {

        int[] transformedIndexes = noneIndexes;

        if (normalizing) {

            if (transformMode != GLTransformMode.NONE) {

                if (transformMode == GLTransformMode.ROTATE_RIGHT) {

                    transformedIndexes = rotateRightIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {

                    transformedIndexes = rotateUpdownIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_LEFT) {

                    transformedIndexes = rotateLeftIndexes;
                } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {

                    transformedIndexes = flipVerticalIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

                    transformedIndexes = rotateRightFlipVerticalIndexes;
                } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {

                    transformedIndexes = flipHorizontalIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

                    transformedIndexes = rotateRightFlipHorizontalIndexes;
                }
            }
        } else {

            if (transformMode != GLTransformMode.NONE) {

                if (transformMode == GLTransformMode.ROTATE_RIGHT) {

                    transformedIndexes = rotateLeftIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {

                    transformedIndexes = rotateUpdownIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_LEFT) {

                    transformedIndexes = rotateRightIndexes;
                } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {

                    transformedIndexes = flipVerticalIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

                    transformedIndexes = rotateRightFlipVerticalIndexes;
                } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {

                    transformedIndexes = flipHorizontalIndexes;
                } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

                    transformedIndexes = rotateRightFlipHorizontalIndexes;
                }
            }
        }

        return transformedIndexes;
    }


    public static final SizeF textureSizeWithTransformMode(GLTransformMode transformMode, SizeF size) {

        if ( transformMode == GLTransformMode.ROTATE_LEFT
                || transformMode == GLTransformMode.ROTATE_RIGHT
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL ) {

            return new SizeF(size.height, size.width);
        } else {

            // Returns the same instance, so a caller that changes the result also changes its
            // input.
            return size;
        }
    }

}
