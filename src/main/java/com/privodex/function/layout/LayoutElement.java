/*
 * Describes one element of a layout (slot, shape, image or glass), parsed from a string key map
 * and turned into an Android Path for drawing. Frames are kept as fractions, and getFrame and
 * getDrawPath(SizeF) multiply them by a pixel size. When the path key names a file, the outline
 * comes from an SVG asset located through getSVGPath and parsed by SVGJBParser; otherwise the
 * outline is the frame rectangle. Optional flags and a strength value live in a typed options map
 * that copies carry along.
 */
package com.privodex.function.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;

import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.util.AssetUtil;
import com.privodex.util.ParseUtil;
import com.larvalabs.svgandroid.SVGJBParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LayoutElement implements Cloneable {

    private static String TAG = "LayoutElement";

    public Type type;

    public int tag;

    public RectF frame;
    public String pathFileName;
    public boolean usePathFile;
    public boolean useTransparentMask;
    public String source;
    public int backgroundColor;

    private Map<String, Object> options;

    /**
     * The copy gets its own RectF and a new options map holding the same value objects, so later
     * puts on either map do not affect the other.
     */
    public LayoutElement(LayoutElement from) {
        this.options = new HashMap<>();
        this.type = from.type;
        this.tag = from.tag;
        this.frame = new RectF();
        this.frame.set(from.frame);
        this.pathFileName = from.pathFileName;
        this.usePathFile = from.usePathFile;
        this.useTransparentMask = from.useTransparentMask;
        this.source = from.source;
        this.backgroundColor = from.backgroundColor;

        this.options.putAll(from.getOptions());
    }

    @Override
    public LayoutElement clone() {
        return new LayoutElement(this);
    }

    /**
     * Only the type key is required; frame, source and path stay null or false when their keys are
     * missing, and getFrame and the rectangle outline read frame, so an element that is drawn
     * needs a frame key.
     */
    public LayoutElement(Map<String, String> elementKeyMap) {

        this.options = new HashMap<>();

        this.type = Type.fromString(elementKeyMap.get("type"));
        if (elementKeyMap.containsKey("frame")) {
            this.frame = RectF.fromString(elementKeyMap.get("frame"));
        }

        if (elementKeyMap.containsKey("source")) {
            this.source = elementKeyMap.get("source");
        }

        // Any path value containing "file" switches to an SVG asset; the "file-" prefix is
        // removed, so "file-heart" gives the name "heart" and getSVGPath ends in "/heart.svg".
        if (elementKeyMap.containsKey("path") && elementKeyMap.get("path").contains("file")) {
            this.usePathFile = true;
            this.pathFileName = elementKeyMap.get("path").replace("file-", "");
        }

        if (elementKeyMap.containsKey("transparentMask")) {
            // The mask flag is true only for the exact string "1".
            this.useTransparentMask = elementKeyMap.get("transparentMask").equals("1");
        }

        if (elementKeyMap.containsKey("backgroundColor")) {
            this.backgroundColor = ParseUtil.getColor(elementKeyMap.get("backgroundColor"));
        } else {
            // Without a backgroundColor key the color is fully transparent (alpha 0).
            this.backgroundColor = Color.argb(0, 0, 0, 0);
        }

        // These flags use Boolean.parseBoolean, which is true only for "true" in any letter case,
        // so a "1" here reads as false, unlike transparentMask.
        if (elementKeyMap.containsKey("useViewPXCorrection")) {
            this.options.put("useViewPXCorrection", Boolean.parseBoolean(elementKeyMap.get("useViewPXCorrection")));
        }

        if (elementKeyMap.containsKey("useSavePXCorrection")) {
            this.options.put("useSavePXCorrection", Boolean.parseBoolean(elementKeyMap.get("useSavePXCorrection")));
        }

        if (elementKeyMap.containsKey("animateAppear")) {
            this.options.put("animateAppear", Boolean.parseBoolean(elementKeyMap.get("animateAppear")));
        }

        if (elementKeyMap.containsKey("strength")) {
            // strength is stored as a Float; a non-numeric value makes parseFloat throw out of the
            // constructor.
            this.options.put("strength", Float.parseFloat(elementKeyMap.get("strength")));
        }
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Returns the outline without scaling: the frame rectangle in its own fractional units, or the
     * SVG path as parsed. A failure opening or parsing the asset is swallowed and yields null, so
     * callers must handle a null path.
     */
    public Path getDrawPath() {

        if (!usePathFile) {
            Path path = new Path();
            path.addRect(frame.toRectF(), Path.Direction.CW);
            return path;
        }

        Path path = null;

        try {
            InputStream inputStream = AssetUtil.open(getSVGPath());
            path = SVGJBParser.getPathFromInputStream(inputStream);

        } catch (Exception e) {
        }

        return path;
    }

    /*
     * draw path from svg with draw size
     */
    public Path getDrawPath(SizeF drawSize) {

        if (!usePathFile) {
            Path path = new Path();
            path.addRect(getFrame(drawSize).toRectF(), Path.Direction.CW);
            return path;
        }

        Path path = null;

        try {
            InputStream inputStream = AssetUtil.open(getSVGPath());
            path = SVGJBParser.getPathFromInputStream(inputStream);

            if (path != null) {

                android.graphics.RectF rectF = new android.graphics.RectF();
                path.computeBounds(rectF, true);

                // The SVG bounds are moved to the origin, scaled by the full draw size rather than
                // the frame size, then moved to the frame origin in pixels. With bounds starting
                // at (0.2, 0.1), a draw size of 1000 by 800 and frame origin (0.5, 0.25), that
                // corner lands at (500, 200).
                Matrix matrix = new Matrix();
                matrix.postTranslate(-rectF.left, -rectF.top);
                matrix.postScale(drawSize.width, drawSize.height);
                matrix.postTranslate(drawSize.width * this.frame.origin.x, drawSize.height * this.frame.origin.y);

                path.transform(matrix);
            }

        } catch (Exception e) {
            // Failures are printed and give a null path.
            e.printStackTrace();
            path = null;
        }

        return path;
    }

    /**
     * Multiplies the fractional origin and size by the target size: origin x 0.5 and width 0.25 in
     * a 1000-wide size give x 500 and width 250.
     */
    public RectF getFrame(SizeF size) {
        return new RectF(frame.origin.x * size.width,
                frame.origin.y * size.height,
                frame.size.width * size.width,
                frame.size.height * size.height);
    }

    /**
     * Get svg asset path
     *
     * @return String svg path in assets folder
     */
    public String getSVGPath() {
        return LayoutSetting.elementAssetPath + "/" + pathFileName + ".svg";
    }

    /**
     * Get source path in assets folder
     *
     * @param fileExtension source file extension
     * @return String source path
     */
    public String getSourcePath(String fileExtension) {
        return LayoutSetting.elementAssetPath + "/" + source + "." + fileExtension;
    }

    public enum Type {
        NONE,
        SLOT,
        SHAPE,
        IMAGE,
        GLASS;

        /**
         * Matching is exact and case-sensitive, and unknown values map to NONE; a null string
         * throws on equals.
         */
        public static Type fromString(String string) {

            if (string.equals("slot")) {
                return SLOT;
            } else if (string.equals("shape")) {
                return SHAPE;
            } else if (string.equals("image")) {
                return IMAGE;
            } else if (string.equals("glass")) {
                return GLASS;
            } else {
                return Type.NONE;
            }

        }

        public String asString() {

            if (this == SLOT) {
                return "slot";
            } else if (this == SHAPE) {
                return "shape";
            } else if (this == IMAGE) {
                return "image";
            } else if (this == GLASS) {
                return "glass";
            } else {
                return "none";
            }

        }

    }

}
