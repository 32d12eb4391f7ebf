/*
 * Builds ConstraintLayout params that tie a child to chosen sides of its parent, with the sides
 * given as a mask of hex digits.
 */
package com.privodex.ui.helper;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Layout params that tie a child of a ConstraintLayout to the sides of its parent.
 */
public class ConstraintLayoutHelper {

    /** Fills the parent: 0 (match constraint) in both directions, all four sides to the parent. */
    public static ConstraintLayout.LayoutParams getParentFitParams() {
        return getParentSideParams(0, 0, 0x1111);
    }

    /** The given size, centred in the parent (all four sides tied to it). */
    public static ConstraintLayout.LayoutParams getParentFitParams(int width, int height) {
        return getParentSideParams(width, height, 0x1111);
    }

    public static ConstraintLayout.LayoutParams getParentSideParams(int sides) {
        // Wrap-content size; for example, 0x1100 ties end and bottom and so pins the child to the
        // bottom end corner.
        return getParentSideParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, sides);
    }

    /**
     * The given size, tied to the parent sides picked by one hex digit each: 0x1 start, 0x10 top,
     * 0x100 end, 0x1000 bottom. 0x1111 centres the child; 0x11 pins it to the top start corner.
     */
    public static ConstraintLayout.LayoutParams getParentSideParams(int width, int height, int sides) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
        // Each side is tested on its own, so any combination works; a mask of 0 gives params tied
        // to no side.
        if ((sides & 0x1) != 0) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if ((sides & 0x10) != 0) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if ((sides & 0x100) != 0) {
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if ((sides & 0x1000) != 0) {
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        return params;
    }
}
