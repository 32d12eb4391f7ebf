/*
 * A SeekBar for choosing a speed. Its init override sets fixed values, a thumb and a background
 * drawable, then calls refreshDimmedDrawable to darken part of the track. refreshDimmedDrawable
 * builds a new background bitmap: a 70%-opaque black layer starting at the given fraction of the
 * width, composited with the background image, and then installs it. Each call rebuilds the whole
 * bitmap from the drawable GlobalResource returns, so earlier dimming does not accumulate.
 * getThumbLayoutRect exposes the inherited thumb's bounds.
 */
package com.privodex.videolab.edit.commander.speed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;

///////////////////////////////////////////////////////////////////////////
//
// Speed Seek Bar View
//
///////////////////////////////////////////////////////////////////////////

public class SpeedSeekBar extends SeekBar {

    public SpeedSeekBar(Context context) {
        super(context);
    }

    public SpeedSeekBar(Context context, String publicKey) {
        super(context, publicKey);
    }

    public SpeedSeekBar(Context context, float minValue, float maxValue, float initValue) {
        super(context, minValue, maxValue, initValue);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpeedSeekBar(Context context, String publicKey, float minValue, float maxValue, float initValue) {
        super(context, publicKey, minValue, maxValue, initValue);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr, String publicKey, float minValue, float maxValue, float initValue) {
        super(context, attrs, defStyleAttr, publicKey, minValue, maxValue, initValue);
    }

    @Override
    protected void init(float minValue, float maxValue, float initValue) {
        super.init(minValue, maxValue, initValue);

        // Called after super.init with fixed arguments, whatever minValue, maxValue and initValue
        // the constructor received.
        updateSeekBarValue(0.2f, 20f, 1f);

        setThumb(getSeekBarThumbDrawable());
        setProgressDrawable(getSeekBarProgressDrawable(),getSeekBarBackgroundDrawable());
        // Dims the track from its midpoint rightward at start-up; for example, on a 200px-wide
        // background, columns 100 to 199 are darkened.
        refreshDimmedDrawable(0.5f);
    }

    private Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("bar_but_time");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("av_speed_slider_temp");
    }

    public void refreshDimmedDrawable(float getMax) {
        float maxRate = getMax;

        // Only fractions below 1 do anything; at 1 or above the overlay would start at or past the
        // right edge, so the current background is left unchanged.
        if (maxRate < 1.0f) {

            // The cast requires the background drawable to be a BitmapDrawable; any other type
            // throws ClassCastException.
            Bitmap backgroundBitmap = ((BitmapDrawable) getSeekBarBackgroundDrawable()).getBitmap();

            Bitmap tempBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
            Canvas tempCanvas = new Canvas(tempBitmap);
            // Fills the whole scratch bitmap with black at 70% alpha; this becomes the dim layer.
            tempCanvas.drawColor(Color.argb(0.7f, 0, 0, 0));

            Bitmap resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
            // Pixel offset where dimming starts; a negative fraction shifts the layer left, so it
            // covers the full width.
            float left = backgroundBitmap.getWidth() * maxRate;

            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // dim overlay from the given rate to the right edge
            canvas.drawBitmap(tempBitmap, left , 0, paint);
            // Detaches the scratch canvas from its bitmap once the overlay has been copied into
            // the result.
            tempCanvas.setBitmap(null);

            // DST_ATOP keeps the dim layer only where the background has pixels and draws the
            // background beneath it, so the dark band follows the background's shape and
            // transparent areas stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

            // Installs the composited bitmap as the background drawable, passing null as the
            // progress drawable.
            this.setProgressDrawable(null, new BitmapDrawable(GlobalContext.context().getResources(), resultBitmap));
            canvas.setBitmap(null);
        }
    }

    public Rect getThumbLayoutRect() {
        // Drawable.getBounds may return the drawable's own Rect, so callers should copy it before
        // changing it.
        return thumbDrawable.getBounds();
    }

}
