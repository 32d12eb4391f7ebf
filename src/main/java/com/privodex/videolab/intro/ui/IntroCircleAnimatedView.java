/*
 * View that paints one anti-aliased, translucent white disc centred in its bounds. Its size
 * follows whatever scale the view is given.
 */
package com.privodex.videolab.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Soft white disc behind the start button; the intro pulses its alpha and scale.
 */
public class IntroCircleAnimatedView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IntroCircleAnimatedView(Context context) {
        super(context);
        // About 30 % white.
        paint.setColor(0x4DFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side. For example, a 100×80 view draws a disc of radius
        // 40 centred at (50,40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
