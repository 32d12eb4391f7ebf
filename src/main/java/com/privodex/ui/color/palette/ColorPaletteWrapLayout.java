/*
 * Lays a drawn palette view beside a close button and turns touches on the palette into colour
 * events. The palette paints two full-size gradients, one over the other. colorAt works out the
 * colour for a touch point from the same HSV layout in arithmetic rather than by reading drawn
 * pixels. Each touch event builds an OptionMap with key "color" and sends it as dragging, or as
 * drag ended on UP or CANCEL, to the single listener.
 */
package com.privodex.ui.color.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;

/**
 * A colour palette to drag over: hue runs left to right, the top half blends from white to the
 * full hue and the bottom half from the full hue to black. Dragging reports the colour under the
 * finger ("color" in the option map), lifting reports the last one, and the close button reports
 * closing.
 */
public class ColorPaletteWrapLayout extends FrameLayout {

    public interface OnEventListener {
        void onColorPaletteClosed(ColorPaletteWrapLayout layout);
        void onColorPaletteDragging(ColorPaletteWrapLayout layout, View view, OptionMap optionMap);
        void onColorPaletteDragEnded(ColorPaletteWrapLayout layout, View view, OptionMap optionMap);
    }

    private OnEventListener mOnEventListener;

    public ColorPaletteWrapLayout(Context context) {
        this(context, null);
    }

    public ColorPaletteWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPaletteWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int margin = GlobalResource.getPxInt(12f);
        int closeSize = GlobalResource.getPxInt(32f);

        PaletteView paletteView = new PaletteView(context);
        LayoutParams paletteParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The end margin leaves room for the close button plus a margin on each side, so the
        // palette never lies under it; in dp that is 12 * 2 + 32 = 56.
        paletteParams.setMargins(margin, margin, margin * 2 + closeSize, margin);
        addView(paletteView, paletteParams);

        ImageView closeButton = new ImageView(context);
        closeButton.setImageDrawable(GlobalResource.getDrawable("uikit2_close_mark"));
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        // The listener is read at click time, so a null or later-set listener is handled.
        closeButton.setOnClickListener(view -> {
            if (mOnEventListener != null) {
                mOnEventListener.onColorPaletteClosed(this);
            }
        });
        // The button is pinned to the end edge and vertically centred, inside the space the
        // palette's end margin leaves.
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize, Gravity.END | Gravity.CENTER_VERTICAL);
        closeParams.setMarginEnd(margin);
        addView(closeButton, closeParams);
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * The colour at a position given as fractions of the palette's width and height.
     */
    static int colorAt(float xFraction, float yFraction) {
        // Fractions are clamped to 0..1, so dragging past an edge reports the nearest edge colour.
        float x = Math.max(0f, Math.min(1f, xFraction));
        float y = Math.max(0f, Math.min(1f, yFraction));
        // Top half: saturation rises from 0 to 1 at value 1, white to full hue. Bottom half: value
        // falls from 1 to 0 at saturation 1, full hue to black. y 0.25 gives saturation 0.5 and
        // value 1; y 0.75 gives saturation 1 and value 0.5; y 0.5 gives the pure hue.
        float saturation = y < 0.5f ? y * 2f : 1f;
        float value = y < 0.5f ? 1f : 1f - (y - 0.5f) * 2f;
        // Hue is x times 360, so both ends of the width give red.
        return Color.HSVToColor(new float[]{x * 360f, saturation, value});
    }

    private class PaletteView extends View {

        private final Paint mHuePaint = new Paint();
        private final Paint mShadePaint = new Paint();

        PaletteView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // Shaders are built here because their end points depend on the size, and onDraw
            // relies on them. Seven stops at 0, 60 ... 360 degrees, spread evenly, bring the hue
            // back to red at the right edge.
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            mHuePaint.setShader(new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP));
            // Over the hue, the top half fades from white to clear and the bottom half darkens
            // from clear to black.
            mShadePaint.setShader(new LinearGradient(0, 0, 0, height,
                    new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Hue first, then the shade gradient on top.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mHuePaint);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mShadePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            OptionMap optionMap = new OptionMap();
            // The colour is computed for every action, DOWN included, so the first touch already
            // reports a dragging colour.
            optionMap.put("color", colorAt(event.getX() / getWidth(), event.getY() / getHeight()));

            if (mOnEventListener != null) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mOnEventListener.onColorPaletteDragEnded(ColorPaletteWrapLayout.this, this, optionMap);
                } else {
                    mOnEventListener.onColorPaletteDragging(ColorPaletteWrapLayout.this, this, optionMap);
                }
            }
            // Always true, so this view keeps the whole drag, including the UP that ends it.
            return true;
        }
    }

}
