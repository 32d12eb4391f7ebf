/*
 * Holds one colour picker entry as three stacked children: a centre-cropped thumbnail, a selection
 * overlay shown only while selected, and a small centred spinner for downloads. Callers set the
 * item and type, size the thumbnail through setItemLayoutSize and pass drawable names looked up
 * elsewhere. loadColorPresetItem builds the thumbnail drawable on the calling thread and posts
 * only the view update. runProgress and refreshDownloadViews switch the download look, dimming the
 * thumbnail while the spinner runs.
 */
package com.privodex.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.util.AssetUtil;

/**
 * One item of a colour picker row: a thumbnail (a solid colour's swatch, a preset's image or the
 * dropper / palette icon), a selection overlay, and a spinner while the item's source downloads.
 */
public class ColorPickerItemLayout extends FrameLayout {

    /**
     * Type and item are only held for callers to read back; nothing here uses them for drawing.
     */
    private ColorPresetItem.Type mType;
    private ColorPresetItem mColorPresetItem;

    private final ImageView mThumbnailView;
    private final ImageView mSelectedView;
    private final ProgressBar mProgressView;

    public ColorPickerItemLayout(Context context) {
        super(context);

        mThumbnailView = new ImageView(context);
        mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fills the item until setItemLayoutSize swaps in a fixed, centred size.
        addView(mThumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mSelectedView = new ImageView(context);
        // INVISIBLE rather than GONE, so it keeps its place and setSelected only flips visibility.
        mSelectedView.setVisibility(INVISIBLE);
        addView(mSelectedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A fixed square, getPxInt(20f) on each side, centred over the thumbnail and hidden until
        // runProgress.
        int progressSize = GlobalResource.getPxInt(20f);
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, new LayoutParams(progressSize, progressSize, Gravity.CENTER));
    }

    public void setType(ColorPresetItem.Type type) {
        mType = type;
    }

    public ColorPresetItem.Type getType() {
        return mType;
    }

    public void setColorPresetItem(ColorPresetItem colorPresetItem) {
        mColorPresetItem = colorPresetItem;
    }

    public ColorPresetItem getColorPresetItem() {
        return mColorPresetItem;
    }

    /**
     * The thumbnail's own size inside the item.
     */
    public void setItemLayoutSize(Size size) {
        // Replaces only the thumbnail's params, so the overlay and spinner still fill or centre in
        // the whole item while the thumbnail shrinks.
        mThumbnailView.setLayoutParams(new LayoutParams(size.getWidth(), size.getHeight(), Gravity.CENTER));
    }

    public void setThumbnailResourceString(String resourceName) {
        mThumbnailView.setImageDrawable(GlobalResource.getDrawable(resourceName));
    }

    public void setSelectedResourceString(String resourceName) {
        mSelectedView.setImageDrawable(GlobalResource.getDrawable(resourceName));
    }

    /**
     * Builds the thumbnail (may run off the main thread) and shows it on the main thread: a round
     * swatch of the colour ("#RRGGBB") for SOLID items, otherwise the item's source image from the
     * assets.
     */
    public void loadColorPresetItem(ColorPresetItem colorPresetItem) {
        Drawable drawable;
        // SOLID items need no asset; an unparsable colour string makes Color.parseColor throw
        // IllegalArgumentException before anything is posted.
        if (colorPresetItem.getType() == ColorPresetItem.Type.SOLID) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(Color.parseColor(colorPresetItem.getColorString()));
            drawable = swatch;
        } else {
            // Every other type loads its image from the assets by source name.
            drawable = new BitmapDrawable(getResources(), AssetUtil.getBitmap(colorPresetItem.getSourceName()));
        }
        // Only this view update is posted; post queues it to the main thread even when the caller
        // is already there.
        post(() -> mThumbnailView.setImageDrawable(drawable));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mSelectedView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    //--------------------------------------------------
    // Download
    //--------------------------------------------------

    public void runProgress() {
        mProgressView.setVisibility(VISIBLE);
        // The thumbnail is dimmed to half while the spinner shows; refreshDownloadViews restores
        // it.
        mThumbnailView.setAlpha(0.5f);
    }

    public boolean isProgressShown() {
        return mProgressView.getVisibility() == VISIBLE;
    }

    /**
     * The download ended (completed or not): the spinner goes away.
     */
    public void refreshDownloadViews(boolean completed) {
        // Both outcomes reset the look the same way: spinner hidden, thumbnail at full alpha.
        mProgressView.setVisibility(GONE);
        mThumbnailView.setAlpha(1f);
    }

}
