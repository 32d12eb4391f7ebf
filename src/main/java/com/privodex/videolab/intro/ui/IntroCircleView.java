/*
 * View that draws a white outlined circle with a chevron arrow. Every measure is taken from the
 * view's shorter side at draw time, so it scales with its size.
 */
package com.privodex.videolab.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The intro's start button: a white ring filling the view, with a right-pointing arrow in it.
 */
public class IntroCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IntroCircleView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // For example, a 96 px view gives a 4 px stroke, a radius of 44 and an arm of 12.
        float stroke = size / 24f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on its radius, so taking off a whole stroke leaves half a stroke of
        // gap at the view's edge.
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint);
        float arm = size / 8f;
        // The two lines meet at (cx + arm/2, cy). For example, with arm 12 they run from (cx−6,
        // cy−12) to (cx+6, cy) and back to (cx−6, cy+12).
        canvas.drawLine(cx - arm / 2f, cy - arm, cx + arm / 2f, cy, paint);
        canvas.drawLine(cx + arm / 2f, cy, cx - arm / 2f, cy + arm, paint);
    }
}
