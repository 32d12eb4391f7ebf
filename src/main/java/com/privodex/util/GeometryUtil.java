/*
 * Maps points and rectangles from one view's coordinate space into another's by the difference of
 * their on-screen positions, and finds the topmost child view under a point. The hit test walks a
 * ViewGroup's children from last to first, optionally grows each child's hit box and skips hidden
 * or translucent children. On a hit inside a nested ViewGroup it converts the point into that
 * group's space and recurses. If nothing matches, it falls back to the group it was searching.
 */
package com.privodex.util;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.ui.transform.TransformView;

public class GeometryUtil
{

    /**
     * Uses getLeft and getTop, so the point is in the parent's coordinates, not screen
     * coordinates.
     */
    public static Point getOrigin(View view)
    {
        return new Point(view.getLeft(), view.getTop());
    }

    /**
     * Adds the offset of the basis view's screen origin from the destination view's origin; for
     * example, with basis at (100,200) and destination at (40,50), the point (10,10) becomes
     * (70,160).
     */
    public static Point convertPoint(Point converted, View basisView , View destView)
    {
        int[] basisLocation = new int[2];
        int[] destLocation = new int[2];

        basisView.getLocationOnScreen(basisLocation);
        destView.getLocationOnScreen(destLocation);

        int differenceLeft = basisLocation[0] - destLocation[0];
        int differenceTop = basisLocation[1] - destLocation[1];

        return new Point(differenceLeft + converted.x, differenceTop + converted.y);
    }

    public static PointF convertPointF(PointF converted, View basisView , View destView)
    {
        int[] basisLocation = new int[2];
        int[] destLocation = new int[2];

        basisView.getLocationOnScreen(basisLocation);
        destView.getLocationOnScreen(destLocation);

        int differenceLeft = basisLocation[0] - destLocation[0];
        int differenceTop = basisLocation[1] - destLocation[1];

        return new PointF(differenceLeft + converted.x, differenceTop + converted.y);
    }

    public static Rect convertRect(Rect converted, View basisView , View destView)
    {
        int[] basisLocation = new int[2];
        int[] destLocation = new int[2];

        basisView.getLocationOnScreen(basisLocation);
        destView.getLocationOnScreen(destLocation);

        int differenceLeft = basisLocation[0] - destLocation[0];
        int differenceTop = basisLocation[1] - destLocation[1];

        return new Rect(converted.left() + differenceLeft, converted.top() + differenceTop, converted.right() + differenceLeft, converted.bottom() + differenceTop);
    }

    /**
     * Takes an integer Rect and returns a RectF, so the converted edges are still whole numbers.
     */
    public static RectF convertRectF(Rect converted, View basisView , View destView)
    {
        int[] basisLocation = new int[2];
        int[] destLocation = new int[2];

        basisView.getLocationOnScreen(basisLocation);
        destView.getLocationOnScreen(destLocation);

        int differenceLeft = basisLocation[0] - destLocation[0];
        int differenceTop = basisLocation[1] - destLocation[1];

        return new RectF(converted.left() + differenceLeft, converted.top() + differenceTop, converted.right() + differenceLeft, converted.bottom() + differenceTop);
    }

    /**
     * 주어진 좌표에 위치한 가장 높은 (z-idx) View 객체를 가져온다.
     *
     * @param parentView ViewGroup
     * @param point Point
     * @return  View
     */
    public static View getLocatedView(ViewGroup parentView, Point point)
    {
        return getLocatedView(parentView, point, null);
    }

    public static View getLocatedView(ViewGroup parentView, Point point, android.graphics.Rect extensionRect)
    {
        return getLocatedView(parentView, point, extensionRect, false);
    }

    public static View getLocatedView(ViewGroup parentView, Point point, android.graphics.Rect extensionRect, boolean onlyVisible)
    {
        View locatedView = null;
        View childView = null;

        // Iterates from the last child because later children draw on top, and stops at the first
        // hit so the topmost view wins.
        for (int index = parentView.getChildCount() - 1; index >= 0; index--)
        {
            childView = parentView.getChildAt(index);

            // With onlyVisible, a child counts only if it is VISIBLE and its alpha is exactly 1,
            // so a child at alpha 0.5 is passed over.
            if (!onlyVisible || (childView.getVisibility() == View.VISIBLE && childView.getAlpha() == 1)) {

                Rect childRect = new Rect(childView);

                // The extension values are added to each edge, so growing the box on every side
                // needs negative left and top and positive right and bottom; for example,
                // (-10,-10,10,10) turns a 100x100 box into 120x120.
                if (extensionRect != null) {
                    childRect.setRight(childRect.right() + extensionRect.right);
                    childRect.setLeft(childRect.left() + extensionRect.left);
                    childRect.setTop(childRect.top() + extensionRect.top);
                    childRect.setBottom(childRect.bottom() + extensionRect.bottom);
                }

                // TransformView 의 경우, 자신의 containsPoint 로 처리한다.
                if (childView instanceof TransformView) {

                    if (((TransformView) childView).containsPoint(point)) {
                        locatedView = childView;

                        break;
                    }

                } else if (childRect.contains(point)) {
                    // Converts the point from the parent's space into the child's space through
                    // both views' screen positions, so the recursive search tests it in the
                    // child's coordinates.
                    Point convertedPoint = convertPoint(point, parentView, childView);

                    // ViewGroup 을 상속 받았다면 재귀 호출 한다.
                    if (ViewGroup.class.isAssignableFrom(childView.getClass())) {
                        // The recursion uses the two-argument overload, so extensionRect and
                        // onlyVisible do not apply inside nested groups; a nested group with no
                        // matching child returns itself.
                        locatedView = getLocatedView((ViewGroup) childView, convertedPoint);

                    } else {
                        locatedView = childView;
                    }

                    break;
                }
            }
        }

        // Never returns null: when no child matches, the searched parent itself is the result.
        return (locatedView != null) ? locatedView : parentView;
    }
}
