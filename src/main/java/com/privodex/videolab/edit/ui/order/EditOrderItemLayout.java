/*
 * Builds one thumbnail tile for the edit order strip: a square image with a shadow, a photo-type
 * icon at its top left, a duration label at its bottom right, a half-transparent dark overlay, and
 * a border shown when the tile is selected. initViews creates the child views in stacking order
 * and then calls initConstraintSet, which pins them to the parent or to the image. setItemData
 * fills the image, icon, duration and clip identifier from a key-value map. setSelected drives
 * refreshLayout, which resizes the image and swaps the overlay for the border.
 */
package com.privodex.videolab.edit.ui.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Asset;
import com.privodex.lang.time.Time;
import com.privodex.ui.order.ui.OrderItemLayout;

import java.util.HashMap;

public class EditOrderItemLayout extends OrderItemLayout {

    /* Layout */

    private ImageView mImageView;
    private ImageView mSelectedImageView;
    private ImageView mIconImageView;
    private TextView mTimeTextView;
    private View mImageShadowView;
    private View mOverlayBackgroundView;

    /**
     * Holds the constraints for all six children; it is filled and applied once in
     * initConstraintSet, after initImageView has given every child a generated id.
     */
    private ConstraintSet mSet;

    /**
     * Written only from the asset_clip_identifier entry in setItemData, so it reads 0 when no
     * identifier has been supplied.
     */
    protected int mClipIdentifier;
    /**
     * Replaced by the asset_duration entry; the unrounded value is kept here while only the label
     * shows rounded seconds.
     */
    protected Time mDuration;

    /* Init */

    public EditOrderItemLayout(Context context) {
        super(context);
    }

    public EditOrderItemLayout(Context context, String id) {
        super(context, id);
    }

    @Override
    protected void initViews() {
        // Gives getDuration a value before any item data arrives.
        mDuration = Time.zero();

        // The child views must exist and have ids before initConstraintSet can connect them.
        initImageView();
        initConstraintSet();
    }

    private void initImageView() {
        // The image is a square sized by the current selection state. The same LayoutParams object
        // is also given to the shadow view, so the shadow matches the image's size.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(getImageViewLength(),
                getImageViewLength());

        mImageView = new ImageView(getContext());
        mImageView.setId(View.generateViewId());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setLayoutParams(layoutParams);
        // Children are drawn in the order they are added: the image first, then the shadow, icon
        // and time label, then the overlay over all of those, and the selected border on top.
        addView(mImageView);

        mImageShadowView = new View(getContext());
        mImageShadowView.setId(View.generateViewId());
        mImageShadowView.setLayoutParams(layoutParams);
        mImageShadowView.setBackground(getImageShadowDrawable());
        addView(mImageShadowView);

        mIconImageView = new ImageView(getContext());
        mIconImageView.setId(View.generateViewId());
        mIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIconImageView.setImageDrawable(getIconDrawable());
        addView(mIconImageView);

        mTimeTextView = new TextView(getContext());
        mTimeTextView.setId(View.generateViewId());
        mTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTimeTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        addView(mTimeTextView);

        mOverlayBackgroundView = new View(getContext());
        mOverlayBackgroundView.setId(View.generateViewId());
        mOverlayBackgroundView.setBackgroundColor(getOverlayBackgroundColor());
        // At half opacity the overlay dims the tile; refreshLayout removes it for the selected
        // tile.
        mOverlayBackgroundView.setAlpha(0.5f);
        addView(mOverlayBackgroundView);

        // The border square (getPxInt(52)) is larger than either image size (50 or 48), so it
        // frames the image around its edge.
        layoutParams = new ConstraintLayout.LayoutParams(getSelectedImageViewLength(),
                getSelectedImageViewLength());

        mSelectedImageView = new ImageView(getContext());
        mSelectedImageView.setId(View.generateViewId());
        mSelectedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSelectedImageView.setImageDrawable(getSelectedImageDrawable());
        mSelectedImageView.setLayoutParams(layoutParams);
        // INVISIBLE keeps the border laid out, so toggling it in refreshLayout only changes what
        // is drawn.
        mSelectedImageView.setVisibility(View.INVISIBLE);
        addView(mSelectedImageView);

    }

    @Override
    protected void initConstraintSet() {
        mSet = new ConstraintSet();
        // Cloning copies each child's current layout params, including the sizes set in
        // initImageView, so applyTo keeps them while adding the connections below.
        mSet.clone(this);

        // Image
        mSet.connect(mImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // Connecting both opposite sides to the parent centres the fixed-size image in the tile;
        // the shadow and the border below are centred the same way.
        mSet.connect(mImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Image Shadow
        mSet.connect(mImageShadowView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mImageShadowView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mImageShadowView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mImageShadowView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Icon Image
        mSet.connect(mIconImageView.getId(), ConstraintSet.START, mImageView.getId(), ConstraintSet.START, getIconImageViewLeftMargin());
        // The icon and time label hang off the image's corners rather than the parent's, so they
        // follow the image when refreshLayout resizes it.
        mSet.connect(mIconImageView.getId(), ConstraintSet.TOP, mImageView.getId(), ConstraintSet.TOP, getIconImageViewTopMargin());
        mSet.constrainWidth(mIconImageView.getId(), getIconImageViewWidth());
        mSet.constrainHeight(mIconImageView.getId(), getIconImageViewHeight());
        // Time Text
        mSet.connect(mTimeTextView.getId(), ConstraintSet.END, mImageView.getId(), ConstraintSet.END, getTimeTextViewRightMargin());
        mSet.connect(mTimeTextView.getId(), ConstraintSet.BOTTOM, mImageView.getId(), ConstraintSet.BOTTOM, geTimeTextViewBottomMargin());
        mSet.constrainWidth(mTimeTextView.getId(), ConstraintSet.WRAP_CONTENT);
        mSet.constrainHeight(mTimeTextView.getId(), ConstraintSet.WRAP_CONTENT);
        // Overlay
        mSet.connect(mOverlayBackgroundView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mOverlayBackgroundView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mOverlayBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mOverlayBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Selected Image
        mSet.connect(mSelectedImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mSelectedImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mSelectedImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mSelectedImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        mSet.applyTo(this);
    }

    /* Refresh */

    protected void refreshLayout() {
        // Both the image size and whether the border or the overlay shows follow isSelected(),
        // which is read here and again in getImageViewLength.
        boolean isSelected = isSelected();

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                mImageView.getLayoutParams();
        layoutParams.width = getImageViewLength();
        layoutParams.height = getImageViewLength();

        mImageView.setLayoutParams(layoutParams);
        mImageShadowView.setLayoutParams(layoutParams);

        // Selected Image
        if (isSelected) {
            // A selected tile shows the border and drops the overlay, so it appears at full
            // brightness; other tiles keep the dimming overlay and an invisible border.
            mSelectedImageView.setVisibility(View.VISIBLE);
            mOverlayBackgroundView.setVisibility(View.GONE);
        } else {
            mSelectedImageView.setVisibility(View.INVISIBLE);
            mOverlayBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super must store the flag first, because refreshLayout and getImageViewLength both read
        // isSelected().
        super.setSelected(selected);

        refreshLayout();
    }

    /* Set Item Data */

    @Override
    public void setItemData(HashMap<String, Object> itemData) {
        // Each key is optional and handled on its own, so a map may update only some parts of the
        // tile. A null map only reaches super.
        super.setItemData(itemData);

        boolean isItemData = false;
        if (itemData != null) {
            isItemData = true;
        }

        if (isItemData) {
            if (itemData.containsKey("asset_thumbnail_uri")) {
                String imageUri = (String) itemData.get("asset_thumbnail_uri"); // from Files
                // decodeFile in getThumbnailImage yields null when the path cannot be decoded, and
                // setImageBitmap(null) then clears the image.
                Bitmap bitmap = getThumbnailImage(imageUri);
                mImageView.setImageBitmap(bitmap);
            }

            if (itemData.containsKey("asset_type")) {
                Asset.Type type = (Asset.Type) itemData.get("asset_type");

                if (type != null) {
                    // Video assets hide the photo icon. Any other type keeps it, and blank types
                    // also get a black background behind the image.
                    if (type == Asset.Type.VIDEO) {
                        mIconImageView.setVisibility(View.GONE);
                    } else {
                        if (type.isBlankType()) {
                            mImageView.setBackgroundColor(Color.BLACK);
                        }
                    }
                }

            }

            if (itemData.containsKey("asset_duration")) {
                mDuration = (Time) itemData.get("asset_duration");
                // Only the label is rounded. For example, 4.6 seconds rounds to 5 and is formatted
                // as a new Time, while mDuration keeps 4.6.
                double duration = Math.round(mDuration.getSeconds());
                Time time = new Time(duration);
                mTimeTextView.setText(time.toTimeString(Time.TimeStringType.TIME_FORMAT));
            }

            if (itemData.containsKey("asset_clip_identifier")) {
                // The map value is cast to Integer and unboxed; any other boxed type throws
                // ClassCastException.
                mClipIdentifier = (int) itemData.get("asset_clip_identifier");
            }

        }

    }

    public int getClipIdentifier() {
        return  mClipIdentifier;
    }

    public Time getDuration() {
        return mDuration;
    }

    /* Image */

    private Bitmap getThumbnailImage(String path) {
        Bitmap bitmap = null;

        // Default Options decode the file at full size, and a null result passes straight through
        // to the caller.
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /* Dimension */

    /** Only Square */

    private int getImageViewLength() {
        // The same value serves as both width and height. initImageView and refreshLayout both
        // call it, so the tile's size tracks isSelected() at each call.
        if (isSelected()) {
            return GlobalResource.getPxInt(50);
        } else  {
            return GlobalResource.getPxInt(48);
        }
    }

    private int getSelectedImageViewLength() {
        return GlobalResource.getPxInt(52);
    }

    private int getIconImageViewWidth() {
        return GlobalResource.getPxInt(10);
    }

    private int getIconImageViewHeight() {
        return GlobalResource.getPxInt(10);
    }

    private int getIconImageViewTopMargin() {
        return GlobalResource.getPxInt(2);
    }

    private int getIconImageViewLeftMargin() {
        return GlobalResource.getPxInt(2);
    }

    private Drawable getIconDrawable() {
        return GlobalResource.getDrawable("clip_thumb_photo");
    }

    private int getTimeTextViewRightMargin() {
        return GlobalResource.getPxInt(2);
    }

    private int geTimeTextViewBottomMargin() {
        return GlobalResource.getPxInt(1);
    }

    private int getOverlayBackgroundColor() {
        // This is the overlay colour only; its 0.5 alpha is set separately on the view in
        // initImageView.
        return Color.parseColor("#24262A");
    }

    private Drawable getSelectedImageDrawable() {
        return GlobalResource.getDrawable("clip_thumb_border");
    }

    private Drawable getImageShadowDrawable() {
        return GlobalResource.getDrawable("clip_thumb_shadow");
    }

}
