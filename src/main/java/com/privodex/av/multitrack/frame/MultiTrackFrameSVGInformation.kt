/*
 * Loads an SVG outline, either from an asset path or by a cached name, and keeps it as svgPath.
 * From it, two paths are built for a fixed 960 by 960 target: maskPath fills the whole target, and
 * strokePath is inset to 80 percent and centered. maskBitmap and strokeBitmap render these paths
 * into new ARGB bitmaps. Every successful load and every invert assignment rebuilds both paths. A
 * failed load clears svgPath but leaves path, maskPath and strokePath as they were.
 */
package com.privodex.av.multitrack.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path

import com.privodex.geometry.SizeF
import com.privodex.lang.OptionMap
import com.privodex.support.web.WebCacheString
import com.privodex.util.AssetUtil
import com.larvalabs.svgandroid.SVGJBParser

class MultiTrackFrameSVGInformation : Cloneable {

    // Properties
    var ratio: SizeF = SizeF(1f, 1f)
    var name: String? = null
    var path: String? = null
    var svgPath: Path? = null
    var maskPath: Path? = null
    var strokePath: Path? = null
    var invert: Boolean = false
        set(invert) {
            field = invert
            refreshMaskPath(defaultTargetSize())
            refreshStrokePath(defaultTargetSize())
        }

    // Init Override
    constructor() {}

    constructor(path: String): this() {
        loadSVGPath(path)
    }

    constructor(information: MultiTrackFrameSVGInformation): this() {
        this.ratio = information.ratio
        // Here the setter refreshes nothing, because no SVG has been loaded yet and svgPath is
        // still null.
        this.invert = information.invert
        information.path?.let { loadSVGPath(it) }
        // When both path and name are set, the name load runs last, and if it succeeds its file
        // path replaces the one copied above.
        information.name?.let { loadSVGPathWithName(it) }
    }

    constructor(options: OptionMap): this() {
        if (options.containsKey("mask_svg_path")) {
            (options["mask_svg_path"] as? String)?.let { loadSVGPath(it) }
        }
        if (options.containsKey("mask_svg_name")) {
            (options["mask_svg_name"] as? String)?.let { loadSVGPathWithName(it) }
        }
    }

    // Load
    fun loadSVGPathWithName(name: String) {
        // name is stored before loading, so it stays set even when the cache lookup returns null
        // or parsing fails.
        this.name = name

        // Takes the seven characters at indices 4 through 10 as the cache subpath, so
        // "abcd1234567xyz" gives "1234567". Names shorter than 11 characters throw
        // StringIndexOutOfBoundsException.
        val subPath = name.substring(4, 11)
        val filePath = WebCacheString.filePath(subPath, name)
        filePath?.let { loadSVGPath(it) }
    }

    // Clone
    override fun clone(): Any {
        return MultiTrackFrameSVGInformation(this)
    }

    // Logic
    fun defaultTargetSize(): SizeF {
        // The same fixed size is used for both derived paths and both bitmaps, and ratio plays no
        // part here.
        return SizeF(960f, 960f)
    }

    /**
     * Each call allocates a new bitmap with a black background and the mask path filled in white,
     * so the inside of the shape is white.
     */
    fun maskBitmap(): Bitmap? {
        if (maskPath == null)
            return null

        val targetSize = defaultTargetSize()

        val targetBitmap = Bitmap.createBitmap(targetSize.widthInt(), targetSize.heightInt(), Bitmap.Config.ARGB_8888)
        val targetCanvas = Canvas(targetBitmap)

        targetCanvas.drawColor(Color.BLACK)

        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        targetCanvas.drawPath(maskPath!!, paint)

        return targetBitmap
    }

    /**
     * Each call allocates a new bitmap with a white background and draws only the outline of
     * strokePath, in the stroke's color and lineWidth, leaving the inside white.
     */
    fun strokeBitmap(stroke: MultiTrackFrameTransformStroke): Bitmap? {
        if (strokePath == null)
            return null

        val targetSize = defaultTargetSize()

        val targetBitmap = Bitmap.createBitmap(targetSize.widthInt(), targetSize.heightInt(), Bitmap.Config.ARGB_8888)
        val targetCanvas = Canvas(targetBitmap)

        targetCanvas.drawColor(Color.WHITE)

        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke.lineWidth.toFloat()
        paint.color = stroke.color.int
        targetCanvas.drawPath(strokePath!!, paint)

        return targetBitmap
    }

    fun refreshMaskPath(targetSize: SizeF) {
        // Works on a copy so that svgPath keeps its original coordinates and can be scaled again
        // to another size.
        svgPath?.let { svgPath ->
            val maskPath = Path(svgPath)

            val maskPathMatrix = Matrix()
            // Treats the SVG outline as a 100-unit square, so at 960 each unit becomes 9.6 pixels.
            maskPathMatrix.postScale(targetSize.width / 100.0f, targetSize.height / 100.0f)
            maskPath.transform(maskPathMatrix)

            this.maskPath = maskPath
        }
    }

    fun refreshStrokePath(targetSize: SizeF) {
        svgPath?.let { svgPath ->
            val maskPath = Path(svgPath)

            val maskPathMatrix = Matrix()
            val targetDrawingSize = SizeF(targetSize.width * 0.8f, targetSize.height * 0.8f)

            maskPathMatrix.postScale(targetDrawingSize.width / 100.0f, targetDrawingSize.height / 100.0f)
            // At 960 the drawing area is 768, which gives a scale of 7.68, and the shift of (960 -
            // 768) / 2 = 96 centers the outline with a 96-pixel margin on each side.
            maskPathMatrix.postTranslate((targetSize.width - targetDrawingSize.width) / 2, (targetSize.height - targetDrawingSize.height) / 2)
            maskPath.transform(maskPathMatrix)

            this.strokePath = maskPath
        }
    }

    fun loadSVGPath(path: String) {
        // Any exception from opening the asset or from parsing sets svgPath to null instead of
        // propagating.
        svgPath = try {
            SVGJBParser.getPathFromInputStream(AssetUtil.open(path))
        } catch (e: Exception) {
            null
        }

        // path and the derived paths change only on success, so a failed load keeps the previous
        // ones.
        if (svgPath != null) {
            this.path = path

            refreshMaskPath(defaultTargetSize())
            refreshStrokePath(defaultTargetSize())
        }
    }

}
