/*
 * Draws a rectangular outline as two stacked strokes: a faint translucent black stroke one pixel
 * wider, with a white stroke of the border width on top of it. Both rectangles are recomputed in
 * view-local coordinates on every layout, inset by the border width, and the paint widths are
 * refreshed at the same time. setBorderLineSize only stores the value, so a new width shows up in
 * the rectangles only after the next layout pass.
 */
package com.pelratec.ui.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.privodex.GlobalResource;

public class TransformLegacyBorderView extends View {

    @SuppressWarnings("unused")
    private static final String TAG = "JBTransformBorderView";

    /**
     * Kept as a float but truncated to int wherever it insets the rectangles or is read back
     * through getBorderLineSize.
     */
    private float borderLineSize;

    private Rect shadowRect;
    private Rect lineRect;

    private Paint shadowPaint;
    private Paint linePaint;

    //***********************************************************
    // region - Constructor
    //***********************************************************

    public TransformLegacyBorderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.shadowRect = new Rect();
        this.lineRect = new Rect();
        this.borderLineSize = GlobalResource.getPxInt(2.0f);
        this.initPaints();
    }

    private void initPaints() {
        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
    }

    //***********************************************************
    // endregion
    //***********************************************************

    //***********************************************************
    // region - Override Method
    //***********************************************************

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // Rectangles start at 0,0 because the canvas in onDraw is in the view's own coordinates;
        // for example, layout(100, 50, 300, 150) gives 0,0,200,100, and an inset of 2 turns that
        // into 2,2,198,98.
        this.shadowRect.set(0, 0, right - left, bottom - top);
        this.lineRect.set(0, 0, right - left, bottom - top);
        this.shadowRect.inset((int) this.borderLineSize, (int) this.borderLineSize);
        this.lineRect.inset((int) this.borderLineSize, (int) this.borderLineSize);
        this.refreshPaints();
    }

    public void refreshPaints() {
        // The shadow is one pixel wider than the line so a thin dark edge shows around the white
        // stroke; alpha 30 of 255 keeps it faint.
        this.shadowPaint.setStrokeWidth(this.borderLineSize + 1);
        this.shadowPaint.setColor(Color.argb(30, 0, 0, 0));
        this.linePaint.setStrokeWidth(this.borderLineSize);
        this.linePaint.setColor(Color.WHITE);
    }

    public void setBorderLineSize(float size) {
        // Neither the rectangles nor the paints are updated here; they pick up the value on the
        // next layout.
        this.borderLineSize = size;
    }

    public int getBorderLineSize() {
        return (int) this.borderLineSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow is drawn first so the white line paints over its middle.
        canvas.drawRect(shadowRect, shadowPaint);
        canvas.drawRect(lineRect, linePaint);
    }

    //***********************************************************
    // endregion
    //***********************************************************
}
