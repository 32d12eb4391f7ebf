/*
 * Static helpers for walking a view tree. Downward, enumerateChild visits every descendant in
 * depth-first, parent-first order and hands each one's id and tag to a callback. Upward,
 * getParentView climbs parents to find an ancestor by class name while adding up positions, and
 * getParentViewGroup returns the immediate parent.
 */
package com.privodex.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.privodex.geometry.PointF;

import java.util.concurrent.atomic.AtomicReference;

/**
 * View tree helpers.
 */
public class UIUtil {

    public interface UIUtilViewEnumerable {
        void enumerateView(View view, int id);
    }

    public interface UIUtilViewTagEnumerable {
        /**
         * tag is the view's tag as a string, or "" for a view without a tag.
         */
        void enumerateView(View view, int id, String tag);
    }

    /**
     * Visits every descendant of view (not view itself), parents before their children, with
     * its id.
     */
    public static void enumerateChild(View view, UIUtilViewEnumerable enumerable) {
        // The id-only callback is wrapped into the tag callback, so both forms share one traversal
        // and the tag is simply dropped.
        enumerateChild(view, (child, id, tag) -> enumerable.enumerateView(child, id));
    }

    /**
     * Visits every descendant of view (not view itself), parents before their children, with
     * its id and tag.
     */
    public static void enumerateChild(View view, UIUtilViewTagEnumerable enumerable) {
        // A view that is not a ViewGroup has no children, which ends the recursion.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            Object tag = child.getTag();
            // Each child is reported before its own subtree is walked. Recursion depth follows the
            // tree depth.
            enumerable.enumerateView(child, child.getId(), tag != null ? tag.toString() : "");
            enumerateChild(child, enumerable);
        }
    }

    /**
     * The nearest ancestor whose class has the simple name className, or null. point receives
     * view's position inside that ancestor.
     */
    public static View getParentView(View view, String className, AtomicReference<PointF> point) {
        // getX and getY include translation, and the sum is built from them.
        float x = view.getX();
        float y = view.getY();
        ViewParent parent = view.getParent();
        // The climb stops at the first parent that is not a View, such as the view root. In that
        // case null is returned and point is left unset.
        while (parent instanceof View) {
            View parentView = (View) parent;
            // Only the exact simple name matches, without the package, so a subclass of the wanted
            // class does not match.
            if (parentView.getClass().getSimpleName().equals(className)) {
                point.set(new PointF(x, y));
                return parentView;
            }
            // Each ancestor passed on the way is added. For example, view x 10 inside a child at x
            // 30 of the match gives x 40.
            x += parentView.getX();
            y += parentView.getY();
            parent = parentView.getParent();
        }
        return null;
    }

    /**
     * The view's parent, or null when it has none or the parent is not a ViewGroup.
     */
    public static ViewGroup getParentViewGroup(View view) {
        ViewParent parent = view.getParent();
        return parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }
}
