/*
 * Shows an interactive crop box over a video frame: it dims the view, keeps the box area clear,
 * draws handles, and while the box is held it adds thirds grid lines and the box size. The box is
 * stored in source-frame pixels in originalRect, and every change goes through setOriginalRect.
 * That method recomputes the view-pixel targetRect from targetRatio and the content offset, and
 * targetRect is what drawing and hit testing use. init must run first: it builds the mapping,
 * paints, drawables and scale detector, then leaves the tool on the free ratio with a default
 * square. Events passed to onTouchAction are hit-tested on down and then become body or edge
 * drags, while pinches reach scaleRect through ScaleListener. A fixed ratio chosen with
 * setSelectedCropRatio refits the box, and clippingRect keeps that ratio afterwards.
 */
package com.privodex.videolab.edit.commander.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.videolab.R;

public class CropLayout extends View {

    /**
     * Handle under the finger: the four corners plus the centres of the top, left, right and
     * bottom sides. Side handles are only hit-tested and drawn for the free ratio.
     */
    private enum EdgePosition {
        LT,
        TC,
        RT,
        LC,
        RC,
        LB,
        BC,
        RB
    }

    private final String TAG = "CropImageView";
    private final int DEFAULT_STROKE_WIDTH = 2;
    private final int DEFAULT_ALPHA = 100;

    private int defaultOutsideStrokeWidth;
    private int defaultInsideStrokeWidth;

    private Paint viewPaint;
    private Paint edgePaint;
    private Paint cropPaint;
    private Paint cropInsidePaint;
    private Paint cropOutsidePaint;
    private Paint bitmapPaint;

    private Drawable cornerLeftTop;
    private Drawable cornerLeftBottom;
    private Drawable cornerRightTop;
    private Drawable cornerRightBottom;
    private Drawable vertical;
    private Drawable horizontal;

    private Paint maskPaint;

    private Paint sizePaint;

    private boolean release = false;

    private ScaleListener mScaleListener;
    private ScaleGestureDetector mScaleDetector;

    private EdgePosition selectedEdge = null;
    private boolean isTouchedRect = false;
    private boolean isTouchDown = false;
    private boolean isMultiTouchDown = false;

    private float startCenterY;
    private float startCenterX;

    /**
     * Half the touch-button dimensions, so each hit box reaches this far on both sides of its
     * handle point.
     */
    private int edgeTouchBoundSmallSize;
    private int edgeTouchBoundLargeSize;

    /**
     * Crop box in source-frame pixels, from 0 to originalSize. This is the authoritative state;
     * targetRect is always recomputed from it.
     */
    private RectF originalRect = new RectF();
    private Size originalSize = new Size();

    /**
     * On-screen size of the content area, truncated to whole pixels; dividing it by originalSize
     * gives targetRatio.
     */
    private Size previewSize = new Size();

    /**
     * Aspect ratio as x:y, where (0,0) means free. The ratio-fixing code divides by these
     * components only when the tag is not free.
     */
    private PointF cropRatio;

    /**
     * Accumulated pinch factor for the current gesture. onScaleBegin resets it to 1, and each
     * per-event factor from the detector is multiplied into it.
     */
    private float cropScale;

    /**
     * Crop size in source pixels at pinch start. Scaling always multiplies these values rather
     * than the current size, so truncation to whole pixels does not compound across events.
     */
    private float scaleStartWidth;
    private float scaleStartHeight;

    /**
     * Crop box in view pixels, derived from originalRect; drawing and touch hit boxes are built
     * from it.
     */
    private RectF targetRect = new RectF();
    /**
     * View pixels per source pixel on each axis; e.g. a 1920x1080 frame shown in 960x540 gives 0.5
     * x 0.5.
     */
    private SizeF targetRatio = new SizeF();

    /**
     * Where the frame content sits inside this view. Its left and top are added when mapping to
     * view pixels and subtracted when mapping back.
     */
    private RectF parentContentRect = new RectF();

    private Context context;

    private int edgeRectSmallSize = GR.dimenInt(R.dimen.av_crop_layout_edge_rect_short);
    private int edgeRectLargeSize = GR.dimenInt(R.dimen.av_crop_layout_edge_rect_long);
    private int centerRectLargeSize = GR.dimenInt(R.dimen.av_crop_layout_center_rect_large);

    /**
     * Stays false until init runs; onDraw draws nothing before that.
     */
    private boolean isViewSet = false;
    /**
     * -1 matches no ratio tag, so the first setSelectedCropRatio call is never skipped by its
     * same-tag check.
     */
    private int tag = -1;

    public CropLayout(Context context) {
        super(context);

        this.context = context;

        defaultOutsideStrokeWidth = (int) context.getResources().getDimension(R.dimen.av_crop_layout_outside_stroke_width);
        defaultInsideStrokeWidth = (int) context.getResources().getDimension(R.dimen.av_crop_layout_inside_stroke_width);

        edgeTouchBoundSmallSize = (int) context.getResources().getDimension(R.dimen.av_adjust_crop_button_edge_short) / 2;
        edgeTouchBoundLargeSize = (int) context.getResources().getDimension(R.dimen.av_adjust_crop_button_edge_long) / 2;

        cropScale = 1;

        // Gives the view its own layer, so the CLEAR-mode mask in onDraw erases this view's dim
        // fill rather than what lies beneath it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Must be called before any event reaches onTouchAction, which uses the scale detector created
     * here. Each call rebuilds the mapping from the given content rect and frame size, then resets
     * the crop box to the default square.
     */
    public void init(RectF contentRect, int width, int height) {
        parentContentRect.set(contentRect);
        originalSize.set(width, height);
        previewSize.set((int) contentRect.width(), (int) contentRect.height());
        // e.g. a 960x540 content rect for a 1920x1080 frame gives 0.5 on both axes.
        targetRatio.set((float) previewSize.width / originalSize.width, (float) previewSize.height / originalSize.height);

        viewPaint = new Paint();
        viewPaint.setAntiAlias(true);
        viewPaint.setStyle(Paint.Style.FILL);
        viewPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        viewPaint.setColor(Color.BLACK);
        viewPaint.setAlpha(DEFAULT_ALPHA);

        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setStyle(Paint.Style.FILL);
        edgePaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cropPaint = new Paint();
        cropPaint.setAntiAlias(true);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        cropPaint.setColor(Color.WHITE);

        cropInsidePaint = new Paint();
        cropInsidePaint.setAntiAlias(true);
        cropInsidePaint.setStyle(Paint.Style.STROKE);
        cropInsidePaint.setStrokeWidth(defaultInsideStrokeWidth);
        cropInsidePaint.setColor(Color.WHITE);

        cropOutsidePaint = new Paint();
        cropOutsidePaint.setAntiAlias(true);
        cropOutsidePaint.setStyle(Paint.Style.STROKE);
        cropOutsidePaint.setStrokeWidth(defaultOutsideStrokeWidth);
        cropOutsidePaint.setColor(Color.WHITE);

        sizePaint = new Paint();
        sizePaint.setAntiAlias(true);
        float strokeTextSize = (int) context.getResources().getDimension(R.dimen.av_crop_layout_value_text_size);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, strokeTextSize, context.getResources().getDisplayMetrics());
        sizePaint.setTextSize(textSize);
        sizePaint.setColor(Color.WHITE);

        cornerLeftTop = GlobalResource.getDrawable("crop_button_left_top");
        cornerLeftBottom = GlobalResource.getDrawable("crop_button_left_bottom");
        cornerRightTop = GlobalResource.getDrawable("crop_button_right_top");
        cornerRightBottom = GlobalResource.getDrawable("crop_button_right_bottom");
        vertical = GlobalResource.getDrawable("crop_button_vertical");
        horizontal = GlobalResource.getDrawable("crop_button_horizon");

        bitmapPaint = new Paint();

        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);

        isViewSet = true;

        // With tag 0 no ratio fitting happens, so the square set next is what the user sees first.
        setSelectedCropRatio(0);

        setDefaultCropRect();

        invalidate();
    }

    private void refreshTargetRectFromOriginalRect() {
        targetRect.set(getTargetRectFromOriginalRect());
    }

    /**
     * Reset crop area to a centered square of 90% of the shorter side.
     */
    private void setDefaultCropRect() {
        // e.g. for 1920x1080 the side is 0.9 x 1080 = 972, centred at (960, 540), giving left 474,
        // top 54, right 1446, bottom 1026.
        float outset = originalSize.min() * 0.9f;

        float centerX = originalSize.width / 2.0f;
        float centerY = originalSize.height / 2.0f;

        setOriginalRect(
                centerX - outset / 2.0f,
                centerY - outset / 2.0f,
                centerX + outset / 2.0f,
                centerY + outset / 2.0f);

        invalidate();
    }

    /**
     * Original rect of crop area.
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private void setOriginalRect(float left, float top, float right, float bottom) {

        originalRect.set(left, top, right, bottom);

        refreshTargetRectFromOriginalRect();

    }

    /**
     * Original rect of crop area.
     *
     * @param rect
     */
    private void setOriginalRect(RectF rect) {
        originalRect.set(rect);

        refreshTargetRectFromOriginalRect();
    }

    /**
     * Target rect to preview to user.
     *
     * @return target rect
     */
    private RectF getTargetRectFromOriginalRect() {
        // Scales each source coordinate to view pixels and adds the content origin; e.g. with
        // ratio 0.5 and content left 100, source left 474 maps to 474 x 0.5 + 100 = 337.
        RectF targetRect = new RectF();
        targetRect.left = (originalRect.left * targetRatio.width) + parentContentRect.left;
        targetRect.top = (originalRect.top * targetRatio.height) + parentContentRect.top;
        targetRect.right = (originalRect.right * targetRatio.width) + parentContentRect.left;
        targetRect.bottom = (originalRect.bottom * targetRatio.height) + parentContentRect.top;
        return targetRect;
    }

    /**
     * Original rect of crop area.
     *
     * @return original rect
     */
    public RectF getOriginalRect() {
        // Returns a new RectF, so callers cannot alter the internal box.
        return new RectF(originalRect);
    }

    /**
     * Crop rect with top left corner(0,0).
     *
     * @return target rect
     */
    public RectF getCropRect() {
        // Subtracts the content origin from the view-space box, so the result is in preview pixels
        // relative to the content, not in source pixels.
        RectF cropRect = new RectF(targetRect);
        cropRect.offset(-parentContentRect.left, -parentContentRect.top);
        return cropRect;
    }

    /**
     * Return minimum size of crop area adjusted to crop ratio.
     *
     * @return minimum size = 20px
     */
    public SizeF getLimitSize() {
        // Free ratio gives (0,0), which in clippingMinimumSize only stops an edge from crossing
        // its opposite. Otherwise width is 20 divided by one targetRatio axis and height is 20
        // scaled by the ratio; e.g. 16:9 with targetRatio 0.5 gives 40 x 11.25.
        SizeF limitSize = new SizeF();

        if (cropRatio.x != 0) {
            if (cropRatio.x > cropRatio.y) {
                limitSize.width = 20 / targetRatio.width;
                limitSize.height = 20 * cropRatio.y / cropRatio.x;
            } else {
                limitSize.width = 20 / targetRatio.height;
                limitSize.height = 20 * cropRatio.x / cropRatio.y;
            }
        } else {
            limitSize.width = 0;
            limitSize.height = 0;
        }

        return limitSize;
    }

    /**
     * Crop ratio tag.
     *
     * @return selected crop ratio tag
     */
    public int getSelectedCropRatioTag() {
        return this.tag;
    }

    /**
     * Set touched bound based on Action down.
     *
     * @param x action down x value
     * @param y action down y value
     */
    private void setTouchedBounds(float x, float y) {
        // Hit boxes are built in view pixels around each handle point. Corner boxes are squares
        // twice edgeTouchBoundSmallSize wide, and side boxes stretch twice edgeTouchBoundLargeSize
        // along their edge.
        float[] edges = new float[]{
                targetRect.left,
                targetRect.top,
                targetRect.right,
                targetRect.bottom,
                targetRect.centerX(),
                targetRect.centerY()
        };

        Rect LT = new Rect((int) (edges[0] - edgeTouchBoundSmallSize), (int) (edges[1] - edgeTouchBoundSmallSize), (int) (edges[0] + edgeTouchBoundSmallSize), (int) (edges[1] + edgeTouchBoundSmallSize));
        Rect LC = new Rect((int) (edges[0] - edgeTouchBoundSmallSize), (int) (edges[5] - edgeTouchBoundLargeSize), (int) (edges[0] + edgeTouchBoundSmallSize), (int) (edges[5] + edgeTouchBoundLargeSize));
        Rect LB = new Rect((int) (edges[0] - edgeTouchBoundSmallSize), (int) (edges[3] - edgeTouchBoundSmallSize), (int) (edges[0] + edgeTouchBoundSmallSize), (int) (edges[3] + edgeTouchBoundSmallSize));
        Rect TC = new Rect((int) (edges[4] - edgeTouchBoundLargeSize), (int) (edges[1] - edgeTouchBoundSmallSize), (int) (edges[4] + edgeTouchBoundLargeSize), (int) (edges[1] + edgeTouchBoundSmallSize));
        Rect RT = new Rect((int) (edges[2] - edgeTouchBoundSmallSize), (int) (edges[1] - edgeTouchBoundSmallSize), (int) (edges[2] + edgeTouchBoundSmallSize), (int) (edges[1] + edgeTouchBoundSmallSize));
        Rect RC = new Rect((int) (edges[2] - edgeTouchBoundSmallSize), (int) (edges[5] - edgeTouchBoundLargeSize), (int) (edges[2] + edgeTouchBoundSmallSize), (int) (edges[5] + edgeTouchBoundLargeSize));
        Rect RB = new Rect((int) (edges[2] - edgeTouchBoundSmallSize), (int) (edges[3] - edgeTouchBoundSmallSize), (int) (edges[2] + edgeTouchBoundSmallSize), (int) (edges[3] + edgeTouchBoundSmallSize));
        Rect BC = new Rect((int) (edges[4] - edgeTouchBoundLargeSize), (int) (edges[3] - edgeTouchBoundSmallSize), (int) (edges[4] + edgeTouchBoundLargeSize), (int) (edges[3] + edgeTouchBoundSmallSize));
        // The body box is the crop box shrunk by half of edgeTouchBoundSmallSize on each side, so
        // it overlaps the inner half of each corner box.
        Rect C = new Rect((int) edges[0] + edgeTouchBoundSmallSize / 2, (int) edges[1] + edgeTouchBoundSmallSize / 2, (int) edges[2] - edgeTouchBoundSmallSize / 2, (int) edges[3] - edgeTouchBoundSmallSize / 2);

        RectF targetRect = new RectF(this.targetRect);

        int touchX = (int) x;
        int touchY = (int) y;
        // Test order sets priority: the body first, then the corners, then side centres only for
        // the free ratio. These flags are only set here, never cleared, so they rely on the reset
        // done at ACTION_UP or ACTION_CANCEL.
        if (C.contains(touchX, touchY)) {
            isTouchedRect = true;
            targetRect.set(C);
        } else if (LT.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.LT;
            targetRect.set(LT);
        } else if (LB.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.LB;
            targetRect.set(LB);
        } else if (RT.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.RT;
            targetRect.set(RT);
        } else if (RB.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.RB;
            targetRect.set(RB);
        } else if (isFreeRatio() && RC.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.RC;
            targetRect.set(RC);
        } else if (isFreeRatio() && LC.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.LC;
            targetRect.set(LC);
        } else if (isFreeRatio() && TC.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.TC;
            targetRect.set(TC);
        } else if (isFreeRatio() && BC.contains(touchX, touchY)) {
            selectedEdge = EdgePosition.BC;
            targetRect.set(BC);
        }

        // Offset from the finger to the centre of the hit box, or to the whole box's centre if
        // nothing was hit. dragAction adds it back, so a handle follows the finger without jumping
        // to it; e.g. touching 6 px right of a corner stores -6.
        startCenterX = targetRect.centerX() - x;
        startCenterY = targetRect.centerY() - y;

    }

    /**
     * Select crop ratio from predefined crop ratio.
     *
     * @param tag : crop ratio tag
     */
    public void setSelectedCropRatio(int tag) {

        // Reselecting the current tag returns at once, so the box is not refitted.
        if (this.tag == tag) {
            return;
        }

        if (cropRatio == null) {
            cropRatio = new PointF();
        }

        this.tag = tag;

        // A tag outside 0 to 11 is still stored but leaves cropRatio as it was.
        switch (tag) {

            case 0: // free

                cropRatio.set(0, 0);

                break;

            case 1: // 1_1

                cropRatio.set(1, 1);

                break;

            case 2: // 2_3

                cropRatio.set(2, 3);

                break;

            case 3: // 3_2

                cropRatio.set(3, 2);

                break;

            case 4: // 3_4

                cropRatio.set(3, 4);

                break;

            case 5: // 4_3

                cropRatio.set(4, 3);

                break;

            case 6: // 4_5

                cropRatio.set(4, 5);

                break;

            case 7: // 1_1.618

                cropRatio.set(1, 1.618f);

                break;

            case 8: // 1.618_1

                cropRatio.set(1.618f, 1);

                break;

            case 9: // 9_16

                cropRatio.set(9, 16);

                break;

            case 10: // 16_9

                cropRatio.set(16, 9);

                break;

            case 11: // original

                // Uses the frame's own proportions, e.g. 1920:1080.
                cropRatio.set(originalSize.width, originalSize.height);

                break;

        }

        // The free ratio keeps the current box; any fixed ratio refits it.
        if (!isFreeRatio()) {
            setCropRatio();
        }

        invalidate();
    }

    /**
     * Set default crop rect with crop ratio.
     */
    private void setCropRatio() {

        if (cropRatio.x == 0 && cropRatio.y == 0) {

            return;

        }

        // Starts from the current box's centre and fits the ratio to its longer side. For a
        // 972x972 square at 16:9, the else branch gives height 972 and width 1728.
        float centerX = originalRect.centerX();
        float centerY = originalRect.centerY();

        float width = 0;
        float height = 0;

        if (originalRect.width() > originalRect.height()) {

            width = originalRect.width();
            height = width * cropRatio.y / cropRatio.x;

        } else {

            height = originalRect.height();
            width = height * cropRatio.x / cropRatio.y;

        }

        SizeF limitSize = getLimitSize();

        // Shrinks both sides by 10% per step while they stay at or above the limit size and the
        // box reaches into the outer 10% band of the frame. On 1920x1080 at centre (960, 540),
        // 1728x972 has top 54 <= 108, so it shrinks twice to 1399.68x787.32, whose edges clear
        // both bands, and the loop breaks.
        while (!(limitSize.width > width || limitSize.height > height)) {

            // On a zero side the sizes are recomputed from the current box and the loop ends
            // without further shrinking.
            if (width == 0 || height == 0) {

                centerX = originalRect.centerX();
                centerY = originalRect.centerY();

                if (originalRect.width() > originalRect.height()) {

                    width = originalRect.width();
                    height = width * cropRatio.y / cropRatio.x;

                } else {

                    height = originalRect.height();
                    width = height * cropRatio.x / cropRatio.y;

                }

                break;

            }

            float top = centerY - height / 2.0f;
            float bottom = top + height;

            if (bottom >= originalSize.height * 0.9f || top <= originalSize.height * 0.1f) {

                height *= 0.9f;
                width *= 0.9f;

                continue;

            }

            float left = centerX - width / 2.0f;
            float right = left + width;

            if (right >= originalSize.width * 0.9f || left <= originalSize.width * 0.1f) {
                width *= 0.9f;
                height *= 0.9f;

                continue;
            } else {
                break;
            }
        }

        // If the fitted box is still larger than the frame, it is refit to the full width for a
        // landscape or square ratio, or to the full height otherwise; e.g. 16:9 on 1920x1080
        // becomes 1920x1080.
        if (originalSize.width < width || originalSize.height < height) {
            if (cropRatio.x >= cropRatio.y) {
                width = originalSize.width;
                height = width * (cropRatio.y / cropRatio.x);
            } else {
                height = originalSize.height;
                width = height * (cropRatio.x / cropRatio.y);
            }
        }

        float left = centerX - width / 2.0f;
        float top = centerY - height / 2.0f;
        float right = centerX + width / 2.0f;
        float bottom = centerY + height / 2.0f;

        // The box is centred on the old centre and can still cross a frame edge at this point.
        setOriginalRect(left, top, right, bottom);

        float targetCenterX = getTargetRectFromOriginalRect().centerX();
        float targetCenterY = getTargetRectFromOriginalRect().centerY();

        // Simulates a body drag to the box's own centre. When the body hit box contains that
        // centre, the offset is about zero and dragRectTo slides the box back inside the frame
        // without resizing. The touch state is then cleared so no drag stays active.
        setTouchedBounds(targetCenterX, targetCenterY);
        dragAction(targetCenterX, targetCenterY);

        selectedEdge = null;
        isTouchedRect = false;
        startCenterX = 0;
        startCenterY = 0;

        invalidate();

    }

    /**
     * Free crop ratio check.
     * If tag is 0, it is free ratio
     *
     * @return whether it is free. if free : true
     */
    public boolean isFreeRatio() {
        return tag == 0;
    }

    /**
     * Scale crop rect.
     *
     * @param factor : scale factor
     */
    private void scaleRect(float factor) {

        // Sizes are the pinch-start size times the accumulated factor, truncated to whole source
        // pixels, then raised to the limit size; e.g. 800 x 1.1 gives 880.
        int scaleWidth = (int) (scaleStartWidth * factor);
        int scaleHeight = (int) (scaleStartHeight * factor);

        float centerX = originalRect.centerX();
        float centerY = originalRect.centerY();

        SizeF limitSize = getLimitSize();

        if (scaleWidth < limitSize.width) {
            scaleWidth = (int) limitSize.width;
        }

        if (scaleHeight < limitSize.height) {
            scaleHeight = (int) limitSize.height;
        }

        // Centred on the current centre. Each side past the frame is cut off on its own, which can
        // break the ratio until clippingRect restores it about the centre.
        RectF cropRect = new RectF(centerX - scaleWidth / 2.0f, centerY - scaleHeight / 2.0f,
                centerX + scaleWidth / 2.0f, centerY + scaleHeight / 2.0f);

        if (cropRect.left < 0) {
            cropRect.left = 0;
        }

        if (cropRect.right > originalSize.width) {
            cropRect.right = originalSize.width;
        }

        if (cropRect.top < 0) {
            cropRect.top = 0;
        }

        if (cropRect.bottom > originalSize.height) {
            cropRect.bottom = originalSize.height;
        }

        RectF clipped = clippingRect(cropRatio, cropRect, true);

        // When the result exactly fills the frame, the factor is not stored, so pinching further
        // outward at full frame does not keep raising cropScale.
        if (clipped.width() != originalSize.width || clipped.height() != originalSize.height) {
            cropScale = factor;
        }

        setOriginalRect(clipped.left, clipped.top, clipped.right, clipped.bottom);

    }

    /**
     * Adjust rect to crop ratio.
     *
     * @param ratio : crop ratio point
     * @param rect  : current crop rect
     * @return target clipped rect
     */
    private RectF clippingRect(PointF ratio, RectF rect, boolean isScaleMode) {
        // Only fixed ratios change the rect, in place; the free ratio returns it untouched. The
        // side that exceeds the ratio is shortened: 800x600 at 16:9 has 0.75 > 0.5625, so height
        // becomes 450. Scale mode keeps the centre, while edge mode keeps the edge opposite the
        // dragged corner, needs selectedEdge set, and leaves side-handle drags unchanged.
        if (!isFreeRatio()) {
            if (rect.height() / rect.width() > ratio.y / ratio.x) {
                float targetHeight = rect.width() * ratio.y / ratio.x;
                if (isScaleMode) {
                    float centerY = rect.centerY();
                    rect.top = centerY - targetHeight / 2.0f;
                    rect.bottom = centerY + targetHeight / 2.0f;
                } else {
                    switch (selectedEdge) {
                        case RT:
                        case LT:
                            rect.top = rect.bottom - targetHeight;
                            break;

                        case RB:
                        case LB:
                            rect.bottom = rect.top + targetHeight;
                            break;
                    }
                }

            } else {
                float targetWidth = rect.height() * ratio.x / ratio.y;
                if (isScaleMode) {
                    float centerX = rect.centerX();
                    rect.left = centerX - targetWidth / 2.0f;
                    rect.right = centerX + targetWidth / 2.0f;
                } else {
                    switch (selectedEdge) {
                        case RB:
                        case RT:
                            rect.right = rect.left + targetWidth;
                            break;

                        case LB:
                        case LT:
                            rect.left = rect.right - targetWidth;
                            break;
                    }
                }
            }
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!isViewSet) {

            return;

        }

        canvas.save();
        // Dims the whole view to about half opacity; the CLEAR mask then wipes the dim inside the
        // crop box so the content shows through.
        canvas.drawColor(Color.argb(127, 0, 0, 0));
        canvas.drawRect(targetRect, maskPaint);
        canvas.restore();

        canvas.save();

        float outsideStrokeWidth = cropOutsidePaint.getStrokeWidth();
        cropOutsidePaint.setStrokeWidth(cropOutsidePaint.getStrokeWidth());
        canvas.drawRect(targetRect, cropOutsidePaint);
        cropOutsidePaint.setStrokeWidth(outsideStrokeWidth);

        drawEdgePoint(canvas, 1.0f);

        // The grid and size label appear only while a finger holds a handle or the body, or while
        // a pinch is active; ACTION_UP clears these flags.
        if (isTouchDown && (selectedEdge != null || isTouchedRect || isMultiTouchDown)) {

            drawGridLine(canvas, 1.0f);
            drawSizeText(canvas, 1.0f);

        }

        canvas.restore();

    }

    /**
     * Draw size of crop rect.
     *
     * @param canvas
     * @param factor
     */
    private void drawSizeText(Canvas canvas, float factor) {
        // The label shows the source-frame size, truncated, centred in the view-space box; e.g.
        // 1399.68x787.32 reads 1399x787. factor shrinks the text and shadow, and the text size is
        // restored afterwards.
        float width = originalRect.width();
        float height = originalRect.height();
        float textSize = sizePaint.getTextSize();
        sizePaint.setTextSize(textSize / factor);
        String sizeString = (int) width + "x" + (int) height;
        Rect textBound = new Rect();
        sizePaint.getTextBounds(sizeString, 0, sizeString.length(), textBound);
        sizePaint.setShadowLayer(1.5f / factor, 0, 0, Color.BLACK);
        canvas.drawText(sizeString, targetRect.centerX() - textBound.width() / 2, targetRect.centerY() + textBound.height() / 2, sizePaint);
        sizePaint.setTextSize(textSize);

    }

    /**
     * Process events attached over crop area.
     *
     * @param v     : touched view
     * @param event : touch event
     * @return true if treated
     */
    public boolean onTouchAction(View v, MotionEvent event) {
        int eventCount = event.getPointerCount();
        // Single-finger handling runs only while no pinch is in progress. ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match no case here and go straight to the detector.
        if (!mScaleDetector.isInProgress()) {

            float psx = event.getX();
            float psy = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    isTouchDown = true;

                    setTouchedBounds(psx, psy);

                    break;

                case MotionEvent.ACTION_MOVE:

                    // One pointer drags; with two or more, the move only feeds the scale detector.
                    // Returning here keeps the event from reaching the detector a second time
                    // below.
                    if (eventCount == 1) {

                        dragAction(psx, psy);

                        invalidate();

                    }

                    mScaleDetector.onTouchEvent(event);

                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Clears the hit result and drag offset so the grid disappears and the next
                    // move without a new down does nothing.
                    selectedEdge = null;
                    isTouchedRect = false;
                    isTouchDown = isMultiTouchDown = false;

                    startCenterY = 0;
                    startCenterX = 0;

                    invalidate();

                    break;

            }

        } else {

            // During a pinch only ACTION_UP resets the touch state; all other actions just go to
            // the detector.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                selectedEdge = null;
                isTouchedRect = false;
                isTouchDown = isMultiTouchDown = false;

                startCenterY = 0;
                startCenterX = 0;

                invalidate();

            }

        }

        mScaleDetector.onTouchEvent(event);

        // Always returns true, so every event counts as handled.
        return true;
    }

    /**
     * Select and drag action.
     *
     * @param x : touched x
     * @param y : touched y
     */
    private void dragAction(float x, float y) {

        // Adds the offset stored at touch down to turn the finger position into the new box centre
        // or handle point. The body takes precedence, and with neither set, moves are ignored.
        if (isTouchedRect) {

            dragRectTo(x + startCenterX, y + startCenterY);

        } else if (selectedEdge != null) {

            dragEdgeTo(x + startCenterX, y + startCenterY);

        }

    }

    /**
     * Drag crop area.
     *
     * @param x : touched x of moved in target rect.
     * @param y : touched y of moved in target rect.
     */
    private void dragRectTo(float x, float y) {
        // Inverse of getTargetRectFromOriginalRect; e.g. with ratio 0.5 and content left 100, x
        // 600 maps to (600 - 100) / 0.5 = 1000 source pixels.
        float tempX = (x - parentContentRect.left) / targetRatio.width;
        float tempY = (y - parentContentRect.top) / targetRatio.height;

        float width = originalRect.width();
        float height = originalRect.height();

        float left = tempX - width / 2.0f;
        float top = tempY - height / 2.0f;
        float right = tempX + width / 2.0f;
        float bottom = tempY + height / 2.0f;

        // The size is kept and the box slides back inside the frame on each axis. e.g. width 972
        // centred at 1500 on a 1920-wide frame gives right 1986, so right becomes 1920 and left
        // becomes 948.
        if (left < 0) {
            left = 0;
            right = 0 + width;
        } else if (right > originalSize.width) {
            right = originalSize.width;
            left = right - width;
        }

        if (top < 0) {
            top = 0;
            bottom = 0 + height;
        } else if (bottom > originalSize.height) {
            bottom = originalSize.height;
            top = bottom - height;
        }

        setOriginalRect(left, top, right, bottom);

    }

    /**
     * Drag crop rect edge.
     *
     * @param x : touched x of moved in target rect.
     * @param y : touched y of moved in target rect.
     */
    private void dragEdgeTo(float x, float y) {

        // Uses the same inverse mapping as dragRectTo. The point is then clamped to the frame, so
        // no edge can leave it.
        float tempX = (x - parentContentRect.left) / targetRatio.width;
        float tempY = (y - parentContentRect.top) / targetRatio.height;

        RectF clippedRect = new RectF(originalRect);

        if (tempX < 0) {
            tempX = 0;
        } else if (tempX > originalSize.width) {
            tempX = originalSize.width;
        }
        if (tempY < 0) {
            tempY = 0;
        } else if (tempY > originalSize.height) {
            tempY = originalSize.height;
        }

        // Pulls the point back so the moved edges stay at least the limit size from the opposite
        // edges.
        Point touchPoint = clippingMinimumSize((int) tempX, (int) tempY, clippedRect);
        int x2 = touchPoint.x;
        int y2 = touchPoint.y;

        switch (selectedEdge) {
            case LT:
                clippedRect.left = x2;
                clippedRect.top = y2;
                break;

            case TC:
                clippedRect.top = y2;
                break;

            case RC:
                clippedRect.right = x2;
                break;

            case LB:
                clippedRect.left = x2;
                clippedRect.bottom = y2;
                break;

            case BC:
                clippedRect.bottom = y2;
                break;

            case RB:
                clippedRect.right = x2;
                clippedRect.bottom = y2;
                break;

            case RT:
                clippedRect.right = x2;
                clippedRect.top = y2;
                break;

            case LC:
                clippedRect.left = x2;
                break;

        }

        // For a fixed ratio, a corner drag then shortens one side to restore the ratio, anchored
        // at the opposite edge.
        if (!isFreeRatio()) {
            clippedRect = clippingRect(cropRatio, clippedRect, false);
        }

        setOriginalRect(clippedRect.left, clippedRect.top, clippedRect.right, clippedRect.bottom);

    }

    /**
     * Not to drag under min limit of size.
     *
     * @param x            : touched x to move
     * @param y            : touched y to move
     * @param originalRect : original crop rect
     * @return targetPoint with minimum size limited.
     */
    private Point clippingMinimumSize(int x, int y, RectF originalRect) {
        // Each case compares the distance from the fixed opposite edge with the minimum and pulls
        // the point back. e.g. RB with left 100, minWidth 40 and x 120 gives x 140. With the free
        // ratio's zero limit, this only stops an edge from passing its opposite.
        SizeF minSize = getLimitSize();
        float minWidth = minSize.width;
        float minHeight = minSize.height;

        switch (selectedEdge) {
            case LT:
                if (minWidth > originalRect.right - x) {
                    x = (int) (originalRect.right - minWidth);
                }
                if (minHeight > originalRect.bottom - y) {
                    y = (int) (originalRect.bottom - minHeight);
                }
                break;

            case TC:
                if (minHeight > originalRect.bottom - y) {
                    y = (int) (originalRect.bottom - minHeight);
                }
                break;

            case RC:
                if (minWidth > x - originalRect.left) {
                    x = (int) (originalRect.left + minWidth);
                }
                break;

            case LB:
                if (minWidth > originalRect.right - x) {
                    x = (int) (originalRect.right - minWidth);
                }
                if (minHeight > y - originalRect.top) {
                    y = (int) (originalRect.top + minHeight);
                }
                break;

            case BC:
                if (minHeight > y - originalRect.top) {
                    y = (int) (originalRect.top + minHeight);
                }
                break;

            case RB:
                if (minWidth > x - originalRect.left) {
                    x = (int) (originalRect.left + minWidth);
                }
                if (minHeight > y - originalRect.top) {
                    y = (int) (originalRect.top + minHeight);
                }
                break;

            case RT:
                if (minWidth > x - originalRect.left) {
                    x = (int) (originalRect.left + minWidth);
                }
                if (minHeight > originalRect.bottom - y) {
                    y = (int) (originalRect.bottom - minHeight);
                }
                break;

            case LC:
                if (minWidth > originalRect.right - x) {
                    x = (int) (originalRect.right - minWidth);
                }
                break;
        }

        return new Point(x, y);
    }

    /**
     * Draw handles over corners and, for free ratio, over side centers.
     *
     * @param canvas : canvas
     * @param factor : canvas factor
     */
    private void drawEdgePoint(Canvas canvas, float factor) {

        float left = targetRect.left;
        float top = targetRect.top;
        float right = targetRect.right;
        float bottom = targetRect.bottom;

        // Corner art reaches smallSize outside the box and longSize inside along each edge. Side
        // bars extend centerRectLargeSize either side of each edge midpoint. factor shrinks all of
        // these, and onDraw passes 1.
        float smallSize = (edgeRectSmallSize / factor);
        float longSize = (edgeRectLargeSize / factor);
        float halfLongSize = centerRectLargeSize / factor;

        int edgeLeft = (int) (left - smallSize);
        int edgeRight = (int) (left + longSize);

        int edgeTop = (int) (top - smallSize);
        int edgeBottom = (int) (top + longSize);

        int edgeLeft2 = (int) (right - longSize);
        int edgeRight2 = (int) (right + smallSize);

        int edgeTop2 = (int) (bottom - longSize);
        int edgeBottom2 = (int) (bottom + smallSize);

        cornerLeftTop.setBounds(edgeLeft, edgeTop, edgeRight, edgeBottom);
        cornerLeftTop.draw(canvas);

        cornerRightTop.setBounds(edgeLeft2, edgeTop, edgeRight2, edgeBottom);
        cornerRightTop.draw(canvas);

        cornerLeftBottom.setBounds(edgeLeft, edgeTop2, edgeRight, edgeBottom2);
        cornerLeftBottom.draw(canvas);

        cornerRightBottom.setBounds(edgeLeft2, edgeTop2, edgeRight2, edgeBottom2);
        cornerRightBottom.draw(canvas);

        // Side bars are drawn only for the free ratio, matching the side hit boxes in
        // setTouchedBounds.
        if (isFreeRatio()) {

            float width = targetRect.width();
            float height = targetRect.height();

            float centerLeft = left + width / 2.0f;
            float centerTop = top + height / 2.0f;

            vertical.setBounds(edgeLeft, (int) (centerTop - halfLongSize), (int) (left + smallSize), (int) (centerTop + halfLongSize));
            vertical.draw(canvas);

            vertical.setBounds((int) (right - smallSize), (int) (centerTop - halfLongSize), edgeRight2, (int) (centerTop + halfLongSize));
            vertical.draw(canvas);

            horizontal.setBounds((int) (centerLeft - halfLongSize), edgeTop, (int) (centerLeft + halfLongSize), (int) (top + smallSize));
            horizontal.draw(canvas);

            horizontal.setBounds((int) (centerLeft - halfLongSize), (int) (bottom - smallSize), (int) (centerLeft + halfLongSize), edgeBottom2);
            horizontal.draw(canvas);

        }

    }

    /**
     * Draw grid line
     *
     * @param canvas : canvas
     * @param factor : canvas factor
     */
    private void drawGridLine(Canvas canvas, float factor) {

        float width = targetRect.width();
        float height = targetRect.height();

        float left = targetRect.left;
        float top = targetRect.top;
        float right = targetRect.right;
        float bottom = targetRect.bottom;

        float strokeWidth = cropInsidePaint.getStrokeWidth();

        cropInsidePaint.setStrokeWidth(cropInsidePaint.getStrokeWidth() / factor);

        // Rule-of-thirds lines. The paint's stroke width is divided by factor while drawing and
        // restored afterwards.
        float gridLeft = left + width * 0.3333f;
        canvas.drawLine(gridLeft, top, gridLeft, bottom, cropInsidePaint);

        float gridRight = left + width * 0.6666f;
        canvas.drawLine(gridRight, top, gridRight, bottom, cropInsidePaint);

        float gridTop = top + 0.3333f * height;
        canvas.drawLine(left, gridTop, right, gridTop, cropInsidePaint);

        float gridBottom = top + height * 0.6666f;
        canvas.drawLine(left, gridBottom, right, gridBottom, cropInsidePaint);

        cropInsidePaint.setStrokeWidth(strokeWidth);

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Drops any single-finger drag so moves stop resizing edges. It also sets the touch
            // flags so onDraw shows the grid during the pinch.
            selectedEdge = null;
            isTouchedRect = false;
            isTouchDown = isMultiTouchDown = true;
            startCenterX = startCenterY = 0;
            cropScale = 1;

            scaleStartWidth = originalRect.width();
            scaleStartHeight = originalRect.height();

            // A zero side is replaced by 1, so scaling always has a non-zero base to multiply.
            if (scaleStartWidth == 0) {
                scaleStartWidth = 1;
            }

            if (scaleStartHeight == 0) {
                scaleStartHeight = 1;
            }

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the change since the previous event, so multiplying it into
            // cropScale gives the total since pinch start; e.g. 1.1 then 1.1 gives 1.21.
            float scale = cropScale * detector.getScaleFactor();

            scaleRect(scale);

            invalidate();

            return true;
        }
    }

}
