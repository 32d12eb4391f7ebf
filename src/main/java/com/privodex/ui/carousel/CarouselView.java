/*
 * Lays out one carousel item: an image box sized to hold firstImageRatio inside a share of the
 * content area, with an auto-resizing text label just below the part the image actually covers.
 * All four bound rectangles are computed lazily and cached for good; the constructor already fills
 * them through newTextView, so they reflect the constructor's imageSize and never the bitmap later
 * given to setImageBitmap. Once a bitmap is set, onMeasure reports the cached overall size instead
 * of following the parent's specs. release, or finalize if release never ran, recycles the bitmap,
 * so it must not be drawn afterwards.
 */
package com.privodex.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.ui.text.TextAutoResizeView;

public class CarouselView extends ViewGroup {

    private final String TAG = "CarouselView";

    /**
     * Cached bounds in this view's own coordinates, filled on first request and never cleared.
     */
    private RectF layoutBounds = null;
    private RectF imageViewBounds = null;
    private RectF drawableBounds = null;
    private RectF textViewBounds = null;

    public ImageView imageView;
    public TextAutoResizeView textView;

    /**
     * Set by release so finalize does not release twice.
     */
    private boolean release = false;

    /**
     * Height over width of the image box, since getImageViewSize multiplies the width by it to get
     * the height.
     */
    private float firstImageRatio;
    /**
     * Must be non-null at construction, since newTextView computes the drawable bounds from it;
     * setImageBitmap replaces it with the bitmap's size.
     */
    private Size imageSize;

    private Bitmap bitmap;

    public CarouselView(Context context, float firstImageRatio, Size imageSize) {
        super(context);

        this.firstImageRatio = firstImageRatio;
        this.imageSize = imageSize;

        newImageView();
        newTextView();
    }

    public void release() {

        release = true;

        removeAllViews();

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected void finalize() throws Throwable {

        if (!release) {
            release();
        }

        super.finalize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With a bitmap, the size is fixed by the cached bounds and the measure specs are ignored.
        if (bitmap != null) {
            RectF viewBounds = getViewBounds();
            setMeasuredDimension((int)viewBounds.width(), (int)viewBounds.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed only when bounds change; the image box sits at the origin and the
        // text under the drawn image.
        if (changed && imageSize != null) {

            RectF rectF;

            rectF = getImageViewBounds();
            if (rectF != null) {
                imageView.layout((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
            }

            rectF = getTextViewBounds();
            if (rectF != null) {
                textView.layout((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
            }
        }
    }

    private void newImageView() {

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(imageView);
    }

    private void newTextView() {

        RectF rectF = getTextViewBounds();

        textView = new TextAutoResizeView(getContext());
        // Measured once, exactly to its cached bounds, before any layout.
        textView.measure(MeasureSpec.makeMeasureSpec((int)rectF.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)rectF.height(), MeasureSpec.EXACTLY));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.INVISIBLE);

        addView(textView);
    }

    /**
     * The bitmap must be non-null; its size replaces imageSize, but bounds already cached are not
     * recomputed, and the label becomes visible only now.
     */
    public void setImageBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;

        imageSize = new Size(bitmap.getWidth(), bitmap.getHeight());

        RectF viewBounds =  getViewBounds();

        setMeasuredDimension((int)viewBounds.width(), (int)viewBounds.height());

        imageView.setImageBitmap(bitmap);

        textView.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {

        // Upper-cases with the default locale; null text throws.
        textView.setText(text.toUpperCase());
    }

    //
    // bounds
    //

    private float getMaxImageWidth() {
        // Tablets allow half the content width, other screens 65 percent.
        return GlobalFeature.getScreenType().isTablet() ? GlobalFeature.getContentSize().width * 0.5f : GlobalFeature.getContentSize().width * 0.65f;
    }

    private float getMaxImageHeight() {
        // Tablets allow half the content height, other screens 55 percent.
        return GlobalFeature.getScreenType().isTablet() ? GlobalFeature.getContentSize().height * 0.5f : GlobalFeature.getContentSize().height * 0.55f;
    }

    private SizeF getImageViewSize() {

        SizeF imageViewSize = new SizeF();

        // Picks whichever side binds: with 650 by 1100 allowed and ratio 1.5, 1100/650 is about
        // 1.69, above 1.5, so the box is 650 by 975; with ratio 2 the height binds instead, giving
        // 550 by 1100.
        if (getMaxImageHeight() / getMaxImageWidth() > this.firstImageRatio) {
            imageViewSize.set(getMaxImageWidth(), getMaxImageWidth() * this.firstImageRatio);
        } else {
            imageViewSize.set(getMaxImageHeight() / this.firstImageRatio, getMaxImageHeight());
        }

        return imageViewSize;
    }

    private SizeF getDisplayedDrawableSize(RectF frame) {

        SizeF displayedDrawableSize = new SizeF();

        // Fits the image inside the frame keeping its aspect, as FIT_CENTER does: a 400 by 300
        // image in a 650 by 975 frame is width-bound, scale 1.625, showing 650 by 487.5.
        if (frame.height() / frame.width() > (float)imageSize.height / (float)imageSize.width) {
            float scale = frame.width() / (float)imageSize.width;
            displayedDrawableSize.set(frame.width(), imageSize.height * scale);
        } else {
            float scale = frame.height() / (float)imageSize.height;
            displayedDrawableSize.set(imageSize.width * scale, frame.height());
        }

        return displayedDrawableSize;
    }

    private float getTextMarginTop() {
        return GlobalResource.getPx(5.0f);
    }

    private float getTextViewHeight() {
        return GlobalResource.getPx(30.0f);
    }

    //
    // bounds
    //

    public RectF getViewBounds() {

        if (layoutBounds == null) {
            RectF imageViewBounds = getImageViewBounds();
            // Adds the text height and two text margins to the image box height.
            float height = imageViewBounds.height() + getTextViewHeight() + getTextMarginTop() * 2.0f;
            layoutBounds = new RectF(0.0f, 0.0f, imageViewBounds.width(), height);
        }

        return layoutBounds;
    }

    public RectF getImageViewBounds() {

        if (imageViewBounds == null) {
            SizeF imageViewSize = getImageViewSize();
            imageViewBounds = new RectF(0.0f, 0.0f, imageViewSize.width, imageViewSize.height);
        }

        return imageViewBounds;
    }

    public RectF getDrawableBounds() {

        if (drawableBounds == null) {
            RectF frame = getImageViewBounds();
            float centerX = frame.centerX();
            float centerY = frame.centerY();
            SizeF drawableSize = getDisplayedDrawableSize(frame);

            // Centered in the image box; in the example above the drawn image spans y 243.75 to
            // 731.25 of the 975 high box.
            drawableBounds = new RectF(centerX - drawableSize.width / 2, centerY - drawableSize.height / 2, centerX + drawableSize.width / 2, centerY + drawableSize.height / 2);
        }

        return drawableBounds;
    }

    public Rect getDisplayedDrawableBounds() {

        // Maps the drawn image to screen coordinates, centered on the center of the image view's
        // visible area on screen, with the cached drawable size multiplied by this view's scaleX
        // and scaleY.
        Rect carouselGlobalBounds = new Rect();
        imageView.getGlobalVisibleRect(carouselGlobalBounds);
        float centerX = carouselGlobalBounds.centerX();
        float centerY = carouselGlobalBounds.centerY();

        RectF drawableBounds = getDrawableBounds();

        float scaleX = this.getScaleX();
        float scaleY = this.getScaleY();

        Rect displayedRect = new Rect((int)(centerX - drawableBounds.width() * scaleX / 2),
                                            (int)(centerY - drawableBounds.height() * scaleY / 2),
                                            (int)(centerX + drawableBounds.width() * scaleX / 2),
                                            (int)(centerY + drawableBounds.height() * scaleY / 2));

        return displayedRect;
    }

    public RectF getTextViewBounds() {

        if (textViewBounds == null) {
            RectF bounds = getViewBounds();
            RectF drawableBounds = getDrawableBounds();
            float marginTop = getTextMarginTop();

            // The label spans the full width and starts one margin below the drawn image's bottom,
            // not the box's bottom, so in the example it starts at 731.25 plus the margin.
            textViewBounds = new RectF(bounds.left, drawableBounds.bottom + marginTop, bounds.right, drawableBounds.bottom + marginTop + getTextViewHeight());
        }

        return textViewBounds;
    }
}
