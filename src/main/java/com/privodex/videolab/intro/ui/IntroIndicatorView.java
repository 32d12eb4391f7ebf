package com.privodex.videolab.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Row of page dots, the current page's in white and the others in 40 % white. It measures itself
 * to exactly fit the dots and the spacing between them.
 */
public class IntroIndicatorView extends View {

    private final int pageCount;
    private final int dotSize;
    private final int spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage;

    public IntroIndicatorView(Context context, int pageCount, int dotSize, int spacing) {
        super(context);
        this.pageCount = pageCount;
        this.dotSize = dotSize;
        this.spacing = spacing;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(pageCount * dotSize + Math.max(0, pageCount - 1) * spacing, dotSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(i * (dotSize + spacing) + radius, radius, radius, paint);
        }
    }
}
