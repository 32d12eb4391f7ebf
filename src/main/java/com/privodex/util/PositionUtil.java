/*
 * Static helpers that return a view's bounds in different coordinate spaces. The layout frame
 * comes from its parent-relative edges. The window and screen frames come from the view's location
 * plus its width and height, and the result is offset by an ancestor's frame or by the display
 * cutout's insets.
 */
package com.privodex.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Rectangles of views in their parent's, an ancestor's, the window's or the screen's
 * coordinates.
 */
public class PositionUtil {

    /**
     * The view's layout frame in its parent (translation not included).
     */
    public static Rect getRectOnParent(View view) {
        // getLeft and the other edges are layout positions, so translationX and translationY are
        // not counted.
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * The view's drawn frame (translation included) in the window.
     */
    public static Rect getRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // getWidth and getHeight are layout sizes, so a scaled view's drawn size is not reflected.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static RectF getRectFInWindow(View view) {
        return new RectF(getRectInWindow(view));
    }

    /**
     * The view's drawn frame relative to parent, which need not be its direct parent.
     */
    public static Rect getRawRectOnParent(View view, View parent) {
        Rect rect = getRectInWindow(view);
        Rect parentRect = getRectInWindow(parent);
        // Both rects are in window coordinates, so subtracting the parent's origin gives offsets
        // inside it. For example, a view at (120,300) with parent at (20,100) gives (100,200).
        rect.offset(-parentRect.left, -parentRect.top);
        return rect;
    }

    public static RectF getRawRectFOnParent(View view, View parent) {
        return new RectF(getRawRectOnParent(view, parent));
    }

    /**
     * The view's frame on screen, moved by the display cutout's left and top safe insets so it
     * matches content laid out below the cutout.
     */
    public static Rect getCutoutRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        WindowInsets insets = view.getRootWindowInsets();
        // getRootWindowInsets is null while the view is detached, and getDisplayCutout is null
        // without a cutout. Either way the screen rect is returned unchanged.
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout != null) {
            // For example, with a safe top inset of 80, a view at screen y 200 reports y 120.
            rect.offset(-cutout.getSafeInsetLeft(), -cutout.getSafeInsetTop());
        }
        return rect;
    }
}
