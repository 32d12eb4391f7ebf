/*
 * Computes where a source of one aspect ratio sits inside a target, either fitting wholly inside
 * it or filling it with overflow. The ratio methods give a rect in 0–1 target space, centred on
 * both axes, and the pixel variants scale that rect by the target size. The render methods
 * overwrite eight floats of a shared buffer in place by absolute index, then rewind it to position
 * 0 so the next reader starts at the first corner.
 */
package com.privodex.gl.util;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLUtilFrame {

    /**
     *  비율 사이즈, 원본 사이즈, 타겟 사이즈
     *   1) 원본의 가로 세로 비율과 타겟의 가로 세로 비율에 따라,
     *   2) 타겟의 너비에 맞춰서 표시할지 높이에 맞춰서 표시할지
     *   3) 비율로 사이즈 결과를 리턴
     */
    public static RectF getAspectFitRatioFrame(SizeF sourceSize, SizeF targetSize) {

        float ratioWidth = 1.0f;
        float ratioHeight = 1.0f;

        // Float division: a zero height gives Infinity or NaN rather than an exception, and that
        // value flows into the returned rect.
        float targetRatio = targetSize.width / targetSize.height;
        float sourceRatio = sourceSize.width / sourceSize.height;

        // A target wider than the source fits by height, so only the width shrinks, to
        // sourceRatio/targetRatio. Example: 1920x1080 into 1000x1000 takes the else branch, with
        // ratioHeight = 1080/1920 × 1000/1000 = 0.5625, giving y = 0.21875 and the rect (0,
        // 0.21875, 1, 0.5625).
        if (targetRatio > sourceRatio) {

            // 높이에 맞추기
            ratioWidth = sourceSize.width / sourceSize.height * targetSize.height / targetSize.width;
        } else {

            // 너비에 맞추기
            ratioHeight = sourceSize.height / sourceSize.width * targetSize.width / targetSize.height;
        }

        float x = (1.0f - ratioWidth)/2;
        float y = (1.0f - ratioHeight)/2;
        float width = ratioWidth;
        float height = ratioHeight;

        return new RectF(x, y, width, height);
    }

    public static RectF getAspectFitFrame(SizeF sourceSize, SizeF targetSize) {

        RectF rect = getAspectFitRatioFrame(sourceSize, targetSize);

        // With the 1920x1080 into 1000x1000 case this gives (0, 218.75, 1000, 562.5).
        float x = rect.origin.x * targetSize.width;
        float y = rect.origin.y * targetSize.height;
        float width = rect.size.width * targetSize.width;
        float height = rect.size.height * targetSize.height;

        return new RectF(x, y, width, height);
    }


    public static RectF getAspectFillRatioFrame(SizeF sourceSize, SizeF targetSize) {

        float ratioWidth = 1.0f;
        float ratioHeight = 1.0f;

        float targetRatio = targetSize.width / targetSize.height;
        float sourceRatio = sourceSize.width / sourceSize.height;

        // The comparison is reversed from the fit case, so the scaled side is at least 1 and the
        // origin goes negative. For 1920x1080 into 1000x1000, ratioWidth ≈ 1.7778 and x ≈ -0.3889,
        // with the overflow split equally on both sides.
        if (targetRatio < sourceRatio) {

            // 높이에 맞추기
            ratioWidth = sourceSize.width / sourceSize.height * targetSize.height / targetSize.width;
        } else {

            // 너비에 맞추기
            ratioHeight = sourceSize.height / sourceSize.width * targetSize.width / targetSize.height;
        }

        float x = (1.0f - ratioWidth)/2.0f;
        float y = (1.0f - ratioHeight)/2.0f;
        float width = ratioWidth;
        float height = ratioHeight;

        return new RectF(x, y, width, height);
    }


    public static RectF getAspectFillFrame(SizeF sourceSize, SizeF targetSize) {

        RectF rect = getAspectFillRatioFrame(sourceSize, targetSize);

        float x = rect.origin.x * targetSize.width;
        float y = rect.origin.y * targetSize.height;
        float width = rect.size.width * targetSize.width;
        float height = rect.size.height * targetSize.height;

        return new RectF(x, y, width, height);
    }


    public static void renderCoordinates(AtomicReference<FloatBuffer> texCoordinates, RectF r) {

        // Indices 0–7 hold x,y pairs for left-top, right-top, left-bottom and right-bottom. The
        // buffer must hold at least eight floats or put throws IndexOutOfBoundsException, and the
        // reference is read afresh for each put.
        texCoordinates.get().put(0, r.left());
        texCoordinates.get().put(1, r.top());

        texCoordinates.get().put(2, r.right());
        texCoordinates.get().put(3, r.top());

        texCoordinates.get().put(4, r.left());
        texCoordinates.get().put(5, r.bottom());

        texCoordinates.get().put(6, r.right());
        texCoordinates.get().put(7, r.bottom());

        texCoordinates.get().position(0);
    }

    public static void renderVertices(AtomicReference<FloatBuffer> vertices, RectF r) {

        // Maps 0–1 space onto -1..1 with v*2-1 and doubles the size. Rect (0.25, 0.25, 0.5, 0.5)
        // gives p1 (-0.5, -0.5) and p2 (0.5, 0.5).
        PointF p1 = new PointF((r.origin.x - 0.5f)*2.0f, (r.origin.y - 0.5f)*2.0f);
        PointF p2 = new PointF(p1.x + r.size.width*2.0f, p1.y + r.size.height*2.0f);

        renderVertices(vertices, p1, p2);
    }


    public static void renderVertices(AtomicReference<FloatBuffer> vertices, PointF p1, PointF p2) {

        vertices.get().put(0, p1.x);     // left - bottom
        vertices.get().put(1, p1.y);     // left - bottom
        vertices.get().put(2, p2.x);     // right - bottom
        vertices.get().put(3, p1.y);     // right - bottom
        vertices.get().put(4, p1.x);     // left - top
        vertices.get().put(5, p2.y);     // left - top
        vertices.get().put(6, p2.x);     // right - top
        vertices.get().put(7, p2.y);     // right - top

        vertices.get().position(0);
    }

    public static void renderSize(AtomicReference<SizeF> defaultSize, SizeF size) {

        // Changes the SizeF held by the reference in place, so anything holding that object sees
        // the doubled size. The factor of two is the same one renderVertices applies to widths.
        defaultSize.get().set(2.0f * size.width, 2.0f * size.height);
    }
}
