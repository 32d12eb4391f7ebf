/*
 * Strokes PaintPath shapes onto Android bitmaps with round-capped lines whose width scales with
 * the area. paintPath and paintPaths can first wipe the destination and lay a mask bitmap across
 * the area. They then call PaintDrawPath once per path, in list order, so later strokes cover
 * earlier ones. The paintedBitmap overloads either draw into a caller's bitmap and return it, or
 * build a new bitmap in which the mask sits beneath the strokes.
 */
package com.privodex.function.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;

import java.util.ArrayList;

public class PaintDrawer {

    public static String TAG = "PaintDrawer";

    public PaintDrawer() {
    }

    public PaintDrawer(Bitmap destinationBitmap, Size destinationSize, PaintPath path) {

    }

    public void release() {

    }

    /**
     * Half the geometric mean of width and height; for example, a 400 x 100 area gives sqrt(40000)
     * / 2 = 100, which PaintDrawPath then multiplies by the path's ratio.
     */
    public static float PaintStandardLineWidth(SizeF size) {
        return (float) (Math.sqrt(size.width * size.height) / 2.0);
    }

    public static void paintPath(PaintPath path, Size area, Bitmap destBitmap, Bitmap maskBitmap) {

        // With a mask, CLEAR makes every destination pixel transparent. The mask is then drawn
        // from a source rectangle sized like the destination bitmap into the area rectangle at the
        // origin. Without a mask, existing pixels are kept.
        if (maskBitmap != null) {

            Canvas canvas = new Canvas(destBitmap);
            canvas.save();
            {
                Paint clearPaint = new Paint();
                clearPaint.setAntiAlias(true);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(clearPaint);

                Rect rect = new Rect(0, 0, area.width, area.height);
                canvas.drawBitmap(maskBitmap, new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()), rect, null);
            }
            canvas.restore();
        }

        PaintDrawer.PaintDrawPath(destBitmap, area, path);
    }

    public static void paintPaths(ArrayList<PaintPath> paths, Size area, Bitmap destBitmap, Bitmap maskBitmap) {

        if (maskBitmap != null) {

            Canvas canvas = new Canvas(destBitmap);
            canvas.save();
            {
                Paint clearPaint = new Paint();
                clearPaint.setAntiAlias(true);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(clearPaint);

                Rect rect = new Rect(0, 0, area.width, area.height);
                canvas.drawBitmap(maskBitmap, new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()), rect, null);
            }
            canvas.restore();
        }

        // An empty list leaves only the mask result, or the untouched bitmap when there is no
        // mask.
        for (int i = 0; i < paths.size(); i++) {
            PaintDrawer.PaintDrawPath(destBitmap, area, paths.get(i));
        }
    }

    /**
     * Builds a fresh ARGB_8888 bitmap of the area size and paints the paths with no mask, so
     * nothing is cleared.
     */
    public static Bitmap paintedBitmap(ArrayList<PaintPath> paths, Size area, Bitmap maskBitmap) {

        int w = area.width;
        int h = area.height;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paintPaths(paths, area, bitmap, null);

        // The snapshot is taken before the mask is drawn. Drawing it back over the mask afterwards
        // puts the strokes on top and lets the mask show only where the strokes are transparent.
        Bitmap subCopy = Bitmap.createBitmap(bitmap);

        canvas.save();
        {
            if (maskBitmap != null) {
                Rect rect = new Rect(0, 0, w, h);
                canvas.drawBitmap(maskBitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, null);
            }
        }
        canvas.restore();

        canvas.drawBitmap(subCopy, 0, 0, null);
        // The snapshot is recycled after it is drawn back, since only the returned bitmap stays in
        // use.
        subCopy.recycle();

        return bitmap;
    }

    /**
     * Returns the same bitmap it was given, now holding the drawn result.
     */
    public static Bitmap paintedBitmap(ArrayList<PaintPath> paths, Size area, Bitmap destBitmap, Bitmap maskBitmap) {
        paintPaths(paths, area, destBitmap, maskBitmap);
        return destBitmap;
    }

    public static Bitmap paintedBitmap(PaintPath path, Size area, Bitmap destBitmap, Bitmap maskBitmap) {
        paintPath(path, area, destBitmap, maskBitmap);
        return destBitmap;
    }

    /**
     * The stroke width and the Path are both derived from the destination size, so a path scales
     * with whatever bitmap it is drawn on.
     */
    public static Bitmap PaintDrawPath(Bitmap destBitmap, Size destSize, PaintPath path) {

        SizeF area = new SizeF(destSize.width, destSize.height);
        float lineWidth = PaintStandardLineWidth(area) * path.lineWidthRatio;

        Path bezierPath = path.bezierPathWithSize(area);

        Canvas canvas = new Canvas(destBitmap);

        Paint paint = new Paint();

        // Image and erase presets both fill the stroke with their "image" option as a repeating
        // shader. The image is resized to the destination size unless its width already matches;
        // height is not compared. Other preset types keep the Paint's default color.
        if (path.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE) {
            Bitmap subBitmap = (Bitmap) path.paint.getOptions().get("image");
            if (subBitmap.getWidth() == destSize.width) {
                BitmapShader bitmapShader = new BitmapShader(subBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
            } else {
                Bitmap img = BitmapEngine.createResize(subBitmap, destSize);
                BitmapShader bitmapShader = new BitmapShader(img, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
            }
        } else if (path.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_ERASE) {
            Bitmap subBitmap = (Bitmap) path.paint.getOptions().get("image");
            if (subBitmap.getWidth() == destSize.width) {
                BitmapShader bitmapShader = new BitmapShader(subBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
            } else {
                Bitmap img = BitmapEngine.createResize(subBitmap, destSize);
                BitmapShader bitmapShader = new BitmapShader(img, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
            }
        }

        paint.setAntiAlias(true);
        // Round caps and joins keep thick strokes smooth at path ends and corners.
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        canvas.drawPath(bezierPath, paint);

        return destBitmap;
    }
}
