/*
 * Holds a mutable integer aspect ratio and derives pixel sizes from it. getStandardLength scales
 * one side by the ratio and snaps inexact results to a multiple of 4, and getSizeF fixes one side
 * to a standard length and caps the other. Other static helpers fit an existing SizeF to bounds or
 * recover a ratio from it, either by snapping to common ratios or by dividing by the GCD. Ratios
 * round-trip through the "h:v" text form.
 */
package com.privodex.geometry;

import com.privodex.GlobalFeature;

import java.util.ArrayList;
import java.util.List;

public class Ratio implements Cloneable {
    
    /**
     * Default cap used by the two-argument getStandardSize.
     */
    public static final int LIMIT_LENGTH = 10000;

    public int horizontal;
    public int vertical;

    public static Ratio zero() {
        return new Ratio(0, 0);
    }

    public static Ratio defaults() {
        return new Ratio(9, 16);
    }
    
    /**
     * Returns size * axisX / axisY: exact when size divides by axisY, otherwise the nearest
     * multiple of 4, with a tie going down. For size 1000 at 16:9, 1777.78 lies between 1776 and
     * 1780 and gives 1776. axisY must be nonzero, or the modulo throws.
     */
    protected static int getStandardLength(int size, int axisX, int axisY) {
        if (size % axisY == 0) {
            return (size / axisY) * axisX;
        }

        double standardSize = ((double) size / (double) axisY) * (double) axisX;
        double minimumSize = standardSize / 4.0;
        double ceilSize = Math.ceil(minimumSize) * 4.0;
        double floorSize = Math.floor(minimumSize) * 4.0;

        double minimumCeilSize = Math.abs(ceilSize - standardSize);
        double minimumFloorSize = Math.abs(floorSize - standardSize);

        if (minimumCeilSize < minimumFloorSize) {
            return (int) ceilSize;
        } else {
            return (int) floorSize;
        }
    }

    /**
     * Caps at GlobalFeature.getGlMaximumTextureLength() and uses the landscape layout.
     */
    public static SizeF getSizeF (Ratio ratio, int standard) {
        return getSizeF(ratio, standard, GlobalFeature.getGlMaximumTextureLength(), true);
    }

    /**
     * Fixes height to standard when the longer ratio side runs across the requested layout
     * (vertical in landscape, horizontal in portrait); otherwise it fixes width, and equal sides
     * take this second branch. A derived side over maxGridSize is capped, and the other side is
     * recomputed from the cap. For 9:16 at 1080 in landscape, height is 1080 and width 607.5 snaps
     * to 608.
     */
    public static SizeF getSizeF (Ratio ratio, int standard, int maxGridSize, boolean landscape) {
        SizeF size = SizeF.zero();

        if ((ratio.vertical > ratio.horizontal && landscape) || (ratio.horizontal > ratio.vertical && !landscape)) {
            size.height = standard;
            size.width = Ratio.getStandardLength(standard, ratio.horizontal, ratio.vertical);

            if (size.width > maxGridSize) {
                size.width = maxGridSize;
                size.height = Ratio.getStandardLength(maxGridSize, ratio.vertical, ratio.horizontal);
            }

        } else {
            size.width = standard;
            size.height = Ratio.getStandardLength(standard, ratio.vertical, ratio.horizontal);

            if (size.height > maxGridSize) {
                size.height = maxGridSize;
                size.width = Ratio.getStandardLength(maxGridSize, ratio.horizontal, ratio.vertical);
            }
        }

        return size;
    }


    /**
     * Shrinks the size so its longer side equals maxBoundSize, rounding the shorter side:
     * 4000x3000 with 2048 gives 2048x1536. A size already within bounds comes back as the same
     * object.
     */
    public static SizeF getSizeF(SizeF size, int maxBoundSize) {
        SizeF standardSize = SizeF.zero();

        if (size.width < size.height) {

            if (size.height > maxBoundSize) {
                standardSize.width = Math.round(((size.width / size.height) * maxBoundSize));
                standardSize.height = maxBoundSize;

            } else {
                return size;
            }

        } else {

            if (size.width > maxBoundSize) {
                standardSize.height = Math.round(maxBoundSize * (size.height / size.width));
                standardSize.width = maxBoundSize;

            } else {
                return size;
            }

        }
        return standardSize;
    }

    /**
     * Sets the shorter side to standardLength and scales the longer one: 1080x1920 with 720 gives
     * 720x1280.
     */
    public static SizeF getStandardSize(SizeF size, int standardLength) {
        SizeF standardSize = SizeF.zero();

        if (size.width < size.height) {

            standardSize.width = standardLength;
            standardSize.height = Math.round(standardSize.width * (size.height / size.width));

        } else {
            standardSize.height = standardLength;
            standardSize.width = Math.round(standardSize.height * (size.width / size.height));

        }
        return standardSize;
    }

    public static SizeF getStandardSize(SizeF size, SizeF standardSize) {
        return getStandardSize(size, standardSize, LIMIT_LENGTH);
    }
    
    /**
     * Fits the longer side to the matching side of standardSize only when it exceeds it. It then
     * caps the other side at maxBoundSize and recomputes from the cap. A size already within the
     * standard comes back as the same object.
     */
    public static SizeF getStandardSize(SizeF size, SizeF standardSize, int maxBoundSize) {
        
        SizeF resizeSize = SizeF.zero();

        if (size.width < size.height) {

            if (size.height > standardSize.height) {
                resizeSize.width = Math.round(((size.width / size.height) * standardSize.height));
                resizeSize.height = standardSize.height;

                if (resizeSize.width > maxBoundSize) {
                    resizeSize.width = maxBoundSize;
                    resizeSize.height = Math.round(maxBoundSize * (size.height / size.width));
                }

            } else {
                return size;
            }

        } else {

            if (size.width > standardSize.width) {
                resizeSize.width = standardSize.width;
                resizeSize.height = Math.round(standardSize.width * (size.height / size.width));

                if (resizeSize.height > maxBoundSize) {
                    resizeSize.height = maxBoundSize;
                    resizeSize.width = Math.round(maxBoundSize * (size.width / size.height));
                }

            } else {
                return size;
            }

        }

        return resizeSize;
    }
    
    /**
     * Candidates are 4:5, 9:16, 16:9, 3:4 and 4:3. They lie more than 0.02 apart, so at most one
     * is within 0.01 of width/height, and no match leaves 1:1. 1920x1080 (1.778) gives 16:9.
     */
    public static Ratio getStandardRatio (SizeF size) {
        Ratio ratio = new Ratio(1, 1);

        double originRatio = size.width / size.height;
        double[] wArray = {4.0, 9.0, 16.0, 3.0, 4.0};
        double[] hArray = {5.0, 16.0, 9.0, 4.0, 3.0};

        for (int i = 0; i < wArray.length; i++) {
            double w = wArray[i];
            double h = hArray[i];

            double standardRatio = w / h;

            if (originRatio > standardRatio - 0.01 && originRatio < standardRatio + 0.01) {
                ratio.horizontal = (int) w;
                ratio.vertical = (int) h;
            }
        }

        return ratio;
    }

    /**
     * Truncates both sides to int and divides them by their GCD, so 1920x1080 with GCD 120 gives
     * 16:9. With both sides zero the GCD is 0.
     */
    public static Ratio getRatio (SizeF size) {
        Ratio ratio = new Ratio(1, 1);

        int commonDividerSize = getGCD((int) size.width, (int) size.height);

        ratio.horizontal = (int) (size.width / commonDividerSize);
        ratio.vertical = (int) (size.height / commonDividerSize);

        return ratio;
    }
    
    /**
     * Euclid's algorithm: (1920,1080), (1080,840), (840,240), (240,120), (120,0) returns 120.
     */
    protected static int getGCD(int a, int b) {
        return b == 0 ? a : getGCD(b, a % b);
    }

    //-------------------------------------------- Constructor --------------------------------------------//

    public Ratio() {
        this.horizontal = 0;
        this.vertical = 0;
    }

    public Ratio(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public Ratio(Ratio ratio) {
        this.horizontal = ratio.horizontal;
        this.vertical = ratio.vertical;
    }

    public Ratio(SizeF size) {
        this.horizontal = size.widthInt();
        this.vertical = size.heightInt();
    }

    public Ratio(Size size) {
        this.horizontal = size.width;
        this.vertical = size.height;
    }

    /**
     * Expects the "h:v" form that toString writes. A missing colon throws
     * ArrayIndexOutOfBoundsException, and non-integer parts throw NumberFormatException.
     */
    public Ratio(String ratioString) {
        String[] ratiosAsString = ratioString.split(":");

        String horizontalString = ratiosAsString[0];
        String verticalString = ratiosAsString[1];

        this.horizontal = Integer.parseInt(horizontalString);
        this.vertical = Integer.parseInt(verticalString);
    }

    //---------------------------------------------- Override ----------------------------------------------//

    public Ratio clone() throws CloneNotSupportedException {
        // Object.clone already copies both int fields, and because the class is Cloneable the
        // declared exception does not arise here.
        Ratio clone = (Ratio) super.clone();

        try {
            clone.horizontal = this.horizontal;
            clone.vertical = this.vertical;

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return clone;
    }

    //---------------------------------------------- Functions ---------------------------------------------//

    public List<Integer> asValues () {
        List<Integer> values = new ArrayList<>();
    
        values.add(horizontal);
        values.add(vertical);
        
        return values;
    }

    public void set(Ratio ratio) {
        horizontal = ratio.horizontal;
        vertical = ratio.vertical;
    }

    /**
     * A zero component on either side makes this false, so Ratio.zero().valueEquals(Ratio.zero())
     * is false.
     */
    public boolean valueEquals (Ratio ratio) {
        return (ratio.horizontal != 0 && ratio.vertical != 0)
                && (this.horizontal != 0 && this.vertical != 0)
                && this.horizontal == ratio.horizontal && this.vertical == ratio.vertical;
    }
    
    public SizeF getSizeF(int standard) {
        return getSizeF(this, standard);
    }

    public SizeF getSizeF (int standard, int maxGridSize, boolean landscape) {
        return getSizeF(this, standard, maxGridSize, landscape);
    }
    
    public Size getSize(int standard) {
        return getSizeF(this, standard).toIntSize();
    }
    
    public Size getSize(int standard, int maxGridSize, boolean landscape) {
        return getSizeF(this, standard, maxGridSize, landscape).toIntSize();
    }

    public String toString() {
        return horizontal + ":" + vertical;
    }
}
