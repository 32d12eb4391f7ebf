/*
 * Lists the canvas aspect-ratio choices, each with a fixed integer code, and maps each choice to a
 * display label, a Ratio, a two-element value list, and the off and on drawables and icon size
 * used by the format button. The two from methods turn a stored code or a Ratio back into a
 * constant, and both fall back to ORIGINAL when nothing matches. ORIGINAL has no fixed ratio of
 * its own, so the methods that produce a ratio take the source ratio as an argument.
 */
package com.privodex.videolab.edit.commander.canvas.format;

import android.graphics.drawable.Drawable;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;

import java.util.ArrayList;
import java.util.List;

public enum  CanvasFormatRatio {
    ORIGINAL(0),
    FIXED_4_5(1),
    FIXED_9_16(2),

    FIXED_16_9(3),
    FIXED_1_1(4),
    FIXED_3_4(5),

    FIXED_4_3(6),
    FIXED_21_9(7);

    /**
     * Code read by asInt and from(int). The constructor sets it once, so it does not depend on
     * declaration order or ordinal.
     */
    private int value = 0;

    CanvasFormatRatio(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }

    /**
     * Fixed constants return a literal label, and only ORIGINAL looks up a resource string. The
     * trailing empty string is reached only by a constant that has no case here.
     */
    public String asString() {
        switch (this) {
            case ORIGINAL: return GlobalResource.getString("general_original2");
            case FIXED_4_5: return "4:5";
            case FIXED_9_16: return "9:16";
            case FIXED_16_9: return "16:9";
            case FIXED_1_1: return "1:1";
            case FIXED_3_4: return "3:4";
            case FIXED_4_3: return "4:3";
            case FIXED_21_9: return "21:9";
        }
        return "";
    }

    /**
     * ORIGINAL has no case, so it returns the originalRatio argument itself. Fixed constants build
     * a new Ratio on each call.
     */
    public Ratio asRatio(Ratio originalRatio) {
        switch (this) {
            case FIXED_4_5: return new Ratio(4, 5);
            case FIXED_9_16: return new Ratio(9, 16);
            case FIXED_16_9: return new Ratio(16, 9);
            case FIXED_1_1: return new Ratio(1, 1);
            case FIXED_3_4: return new Ratio(3, 4);
            case FIXED_4_3: return new Ratio(4, 3);
            case FIXED_21_9: return new Ratio(21, 9);
        }
        return originalRatio;
    }

    /**
     * Returns [horizontal, vertical] from asRatio, so FIXED_21_9 gives [21, 9]. For ORIGINAL the
     * fields of originalRatio are read directly, so a null argument throws NullPointerException.
     */
    public List<Integer> asValues(Ratio originalRatio) {
        List<Integer> valuesList = new ArrayList<>();
        Ratio ratio = asRatio(originalRatio);
        valuesList.add(ratio.horizontal);
        valuesList.add(ratio.vertical);

        return valuesList;
    }

    /**
     * Linear search by code. An unknown code such as -1 or 8 yields ORIGINAL instead of failing.
     */
    public static CanvasFormatRatio from(int value) {
        CanvasFormatRatio[] ratios = CanvasFormatRatio.values();
        for (CanvasFormatRatio ratioType : ratios) {
            if (ratioType.asInt() == value) {
                return ratioType;
            }
        }
        return ORIGINAL;
    }

    /**
     * Compares components exactly, with no reduction. Ratio(18, 32) or Ratio(8, 6) is not
     * recognized and maps to ORIGINAL, like any ratio not listed here.
     */
    public static CanvasFormatRatio from(Ratio ratio) {
        if (ratio.horizontal == 9 && ratio.vertical == 16) {
            return FIXED_9_16;
        } else if (ratio.horizontal == 4 && ratio.vertical == 3) {
            return FIXED_4_3;
        } else if (ratio.horizontal == 4 && ratio.vertical == 5) {
            return FIXED_4_5;
        } else if (ratio.horizontal == 16 && ratio.vertical == 9) {
            return FIXED_16_9;
        } else if (ratio.horizontal == 3 && ratio.vertical == 4) {
            return FIXED_3_4;
        } else if (ratio.horizontal == 21 && ratio.vertical == 9) {
            return FIXED_21_9;
        } else if (ratio.horizontal == 1 && ratio.vertical == 1) {
            return FIXED_1_1;
        }
        return ORIGINAL;
    }

    /**
     * Unselected-state border drawable, looked up by resource name through GR.
     */
    public Drawable formatRatioButtonBorderDrawable () {
        switch (this) {
            case ORIGINAL: return GR.drawable("canvas_format_original_i_off");
            case FIXED_4_5: return GR.drawable("canvas_format_4_5_i_off");
            case FIXED_9_16: return GR.drawable("canvas_format_9_16_i_off");
            case FIXED_16_9: return GR.drawable("canvas_format_16_9_i_off");
            case FIXED_1_1: return GR.drawable("canvas_format_1_1_i_off");
            case FIXED_3_4: return GR.drawable("canvas_format_3_4_i_off");
            case FIXED_4_3: return GR.drawable("canvas_format_4_3_i_off");
            case FIXED_21_9: return GR.drawable("canvas_format_21_9_i_off");
        }
        return GR.drawable("");
    }

    /**
     * Selected-state counterpart whose names differ only in the _on suffix, so both switches need
     * a case for each new constant.
     */
    public Drawable formatRatioButtonSelectedDrawable () {
        switch (this) {
            case ORIGINAL: return GR.drawable("canvas_format_original_i_on");
            case FIXED_4_5: return GR.drawable("canvas_format_4_5_i_on");
            case FIXED_9_16: return GR.drawable("canvas_format_9_16_i_on");
            case FIXED_16_9: return GR.drawable("canvas_format_16_9_i_on");
            case FIXED_1_1: return GR.drawable("canvas_format_1_1_i_on");
            case FIXED_3_4: return GR.drawable("canvas_format_3_4_i_on");
            case FIXED_4_3: return GR.drawable("canvas_format_4_3_i_on");
            case FIXED_21_9: return GR.drawable("canvas_format_21_9_i_on");
        }
        return GR.drawable("");
    }

    /**
     * Sizes are dp values converted to pixels: 12 by 12 for four fixed ratios, and 12 wide by 18
     * tall for ORIGINAL. FIXED_3_4, FIXED_4_3 and FIXED_21_9 have no case and get Size(0, 0).
     */
    public Size formatRatioButtonIconSize() {
        switch (this) {
            case FIXED_4_5:
            case FIXED_9_16:
            case FIXED_16_9:
            case FIXED_1_1: return new Size(GlobalResource.getPxInt(12f),
                    GlobalResource.getPxInt(12f));
            case ORIGINAL: return new Size(GlobalResource.getPxInt(12f),
                    GlobalResource.getPxInt(18f));
        }
        return new Size(0, 0);
    }
}
