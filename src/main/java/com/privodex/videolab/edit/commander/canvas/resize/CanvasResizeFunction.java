/*
 * Defines four canvas resize modes, each holding an uppercase name and an integer code, and maps
 * each mode to unselected and selected icon drawables, to a capitalized label, and back from a
 * name string. FIT is the fallback: unknown names resolve to FIT, and both icon switches give
 * FIT's drawables by default.
 */
package com.privodex.videolab.edit.commander.canvas.resize;

import com.privodex.videolab.R;

/**
 * CanvasResizeFunction <p/>
 *
 * Canvas resize function.
 *
 */
public enum CanvasResizeFunction {

    /**
     * The codes 0 to 3 follow declaration order, so each mValue currently equals ordinal();
     * reordering constants would break that match.
     */
    FIT("FIT", 0),
    FILL("FILL", 1),
    CENTER("CENTER", 2),
    STRAIGHTEN("STRAIGHTEN", 3);

    int mValue;
    String mName;

    CanvasResizeFunction(String name, int value) {
        this.mName = name;
        this.mValue = value;
    }

    public int iconResourceId() {
        switch (this) {
            case FILL:
                return R.drawable.canvas_resize_fill_off;
            case CENTER:
                return R.drawable.canvas_resize_center_off;
            case STRAIGHTEN:
                return R.drawable.canvas_resize_straighten_off;
            // FIT lands here, as would any constant added later without its own case.
            default:
                return R.drawable.canvas_resize_fit_off;
        }
    }

    public int selectedIconResourceId() {
        switch (this) {
            case FILL:
                return R.drawable.canvas_resize_fill_on;
            case CENTER:
                return R.drawable.canvas_resize_center_on;
            case STRAIGHTEN:
                return R.drawable.canvas_resize_straighten_on;
            default:
                return R.drawable.canvas_resize_fit_on;
        }
    }

    /**
     * Returns the code passed to the constructor, e.g. CENTER gives 2.
     */
    public int getValue() {
        return mValue;
    }

    public String asFlurryString() {
        switch (this) {
            case FIT:
                return "Fit";
            case CENTER:
                return "Center";
            case FILL:
                return "Fill";
            case STRAIGHTEN:
                return "Straighten";
            // Not reached while every constant has a case.
            default:
                return "";
        }
    }

    /**
     * Only the exact uppercase names match, so "fill" returns FIT; a null name throws
     * NullPointerException in the string switch.
     */
    public static CanvasResizeFunction getTypeFromName(String name) {
        switch (name) {
            case "FILL":
                return CanvasResizeFunction.FILL;
            case "CENTER":
                return CanvasResizeFunction.CENTER;
            case "STRAIGHTEN":
                return CanvasResizeFunction.STRAIGHTEN;
            default:
                return CanvasResizeFunction.FIT;
        }
    }

}
