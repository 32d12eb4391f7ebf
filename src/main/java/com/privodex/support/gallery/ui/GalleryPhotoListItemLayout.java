/*
 * An item view that shows a picture inside a gray base layout centred in the cell. The base layout
 * either fills the cell or is shrunk to the bitmap's aspect ratio, depending on setFill and
 * setBitmapSize. The view owns the bitmap given to setBitmap and recycles it when that bitmap is
 * replaced or cleared, or when recycleBitmap is called. A half-transparent overlay shows while the
 * item is pressed or selected. bounds records the base layout's rectangle after each layout.
 */
package com.privodex.support.gallery.ui;

import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.pelratec.control.ui.ControlBaseLayout;

import java.util.List;

@SuppressLint("ViewConstructor")
public class GalleryPhotoListItemLayout extends ViewGroup {

    public int debugTag;

    private static final String TAG = "PhotoItemLayout";

    private ControlBaseLayout baseLayout;

    private Rect bounds = new Rect();

    private int bitmapWidth;
    private int bitmapHeight;

    private boolean pictureFill;

    private Bitmap pictureBitmap;
    /**
     * May be null; isBitmapLoaded treats null as not loaded.
     */
    private Boolean pictureBitmapLoaded;

    private ImageView pictureImageView;

    private View overlayView;


    public GalleryPhotoListItemLayout(Context context) {
        super(context);

        baseLayout = new ControlBaseLayout(context);
        // The gray shows wherever the picture has no bitmap; the picture is centre-cropped inside
        // the base layout.
        baseLayout.setBackgroundColor(0xFFE5E5E5);
        baseLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
        addView(baseLayout);

        pictureImageView = new ImageView(context);
        pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        baseLayout.addView(pictureImageView);

        overlayView = new View(context);
        // Integer.MIN_VALUE is 0x80000000, which is black at about half alpha.
        overlayView.setBackgroundColor(Integer.MIN_VALUE);
        overlayView.setVisibility(View.INVISIBLE);
        baseLayout.addView(overlayView);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes this view's own size from the specs first, because measureBaseLayout derives the
        // child's size from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureBaseLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutBaseLayout();
    }

    /**
     * Re-sizes and re-places the base layout against the current measured size without a full
     * layout pass, for example after setFill or setBitmapSize.
     */
    public void refreshBaseLayout() {
        measureBaseLayout();
        layoutBaseLayout();
    }

    public void measureBaseLayout() {

        // Fills the whole cell when fill is set or the bitmap size is unknown, which also avoids
        // dividing by zero below.
        if (pictureFill || bitmapWidth == 0 || bitmapHeight == 0) {
            baseLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        else {
            // Landscape keeps the full width and scales the height, so a 300x300 cell with a
            // 400x200 bitmap gives 300x150. Otherwise the full height is kept: 200x400 gives
            // 150x300. Integer division truncates.
            if (bitmapWidth > bitmapHeight) {
                baseLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredWidth() * bitmapHeight / bitmapWidth, MeasureSpec.EXACTLY));
            }
            else {
                baseLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredHeight() * bitmapWidth / bitmapHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

        }

    }

    public void layoutBaseLayout() {

        // Centres the base layout; in the 300x150 case, top is (300-150)/2 = 75.
        int left = (getMeasuredWidth() - baseLayout.getMeasuredWidth()) / 2;
        int top = (getMeasuredHeight() - baseLayout.getMeasuredHeight()) / 2;
        baseLayout.layout(left, top, left + baseLayout.getMeasuredWidth(), top + baseLayout.getMeasuredHeight());

        // Set Bounds.
        bounds.set(left, top, left + baseLayout.getMeasuredWidth(), top + baseLayout.getMeasuredHeight());

    }

    public void clearBitmap() {
        // Recycles the held bitmap, empties the image view and marks it not loaded.
        this.setBitmap(null, false);
    }

    public void recycleBitmap() {
        if (pictureBitmap != null) {
            pictureBitmap.recycle();
        }
        pictureBitmap = null;

    }

    public ImageView getPictureImageView() {
        return pictureImageView;
    }

    public boolean getFill() {
        return pictureFill;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public boolean isBitmapLoaded() { return Boolean.TRUE.equals(pictureBitmapLoaded); }

    public void setFill(boolean fill) {
        pictureFill = fill;
    }

    public void setBitmapSize(int width, int height) {
        this.bitmapWidth = width;
        this.bitmapHeight = height;
    }

    /**
     * The previously held bitmap is recycled before the new one is set. Passing the currently held
     * bitmap again keeps it without recycling.
     */
    public void setBitmap(Bitmap bitmap, Boolean bitmapLoaded) {
        if (bitmap != pictureBitmap) {
            recycleBitmap();
        }
        pictureImageView.setImageBitmap(bitmap);
        this.pictureBitmap = bitmap;
        this.pictureBitmapLoaded = bitmapLoaded;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Releasing the press hides the overlay only when the item is not selected, so selection
        // keeps it visible.
        if (pressed) {
            overlayView.setVisibility(View.VISIBLE);
        }
        else {
            if (!isSelected()) {
                overlayView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            overlayView.setVisibility(View.VISIBLE);
        }
        else {
            // Deselecting hides the overlay even while the item is still pressed.
            overlayView.setVisibility(View.INVISIBLE);
        }

    }

    public void showPictureImageView() {

        // Resetting alpha to 0 first makes each call replay the fade-in to 1 over 0.2.
        pictureImageView.setAlpha(0f);

        GlobalAnimator.animateView(pictureImageView, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> list)
            {
                list.add(GlobalAnimator.getAlphaHolder(1f));
            }
        });

    }

}
