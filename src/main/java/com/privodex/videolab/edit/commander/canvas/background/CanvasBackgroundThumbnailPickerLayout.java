/*
 * Builds the horizontal row of color preset thumbnails for the canvas background picker, with one
 * ColorPickerItemLayout for each non-null item in the canvas preset group of mType. initContent
 * fills the inherited content layout, gives each item its size and edge margins, and records each
 * view in mColorItemLayoutList. Preset content loads on mExecutorService, so a view is added
 * before its content is ready. A click scrolls that item to the centre and then notifies
 * mOnEventListener.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.color.ColorPickerItemLayout;
import com.privodex.ui.color.ColorPickerLayoutResource;

public class CanvasBackgroundThumbnailPickerLayout extends CanvasBackgroundScrollItemPickerLayout {

    // Initialize.
    public CanvasBackgroundThumbnailPickerLayout(Context context) {
        // Both short constructors pass null and 0 down to the three-argument one, so every path
        // reaches the superclass with the same arguments.
        this(context, null, 0);
    }

    public CanvasBackgroundThumbnailPickerLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CanvasBackgroundThumbnailPickerLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    protected void initContent(Context context) {

        // Item views may draw beyond the content layout's bounds instead of being clipped.
        mPickerContentLayout.setClipChildren(false);

        final ColorPresetGroup group = ColorPresetData.data().getCanvasPresetGroup(mType);
        int count = group.getItemCount();

        for (int i = 0 ; i < count ; i++) {

            ColorPresetItem colorPresetItem = group.getItem(i);

            // Null items are skipped but still advance i, so the first and last margins follow the
            // group index rather than the position of the added view.
            if (colorPresetItem != null) {

                // Current holder layout.
                ColorPickerItemLayout colorPickerItemLayout = new ColorPickerItemLayout(context);
                colorPickerItemLayout.setType(mType);

                // The size is looked up again for each item from mType and the "canvas" key.
                Size layoutSize = ColorPickerLayoutResource.getItemLayoutSize(mType, "canvas");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutSize.getWidth(), layoutSize.getHeight());

                // Margin for first item.
                if (i == 0) {
                    // With count 3, item 0 gets a 22 start margin, item 1 gets 6, and item 2 gets
                    // a 6 start and 22 end margin. A one-item group matches i == 0 first, so that
                    // item gets no end margin.
                    layoutParams.setMarginStart(GlobalResource.getPxInt(22));
                }
                // Add to the last item.
                else if (i == count - 1) {
                    layoutParams.setMarginStart(GlobalResource.getPxInt(6));
                    layoutParams.setMarginEnd(GlobalResource.getPxInt(22));
                }
                // Generic.
                else {
                    layoutParams.setMarginStart(GlobalResource.getPxInt(6));
                }

                colorPickerItemLayout.setLayoutParams(layoutParams);
                colorPickerItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(mType, "canvas"));
                colorPickerItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_layout_item"));
                colorPickerItemLayout.setColorPresetItem(colorPresetItem);

                // Load color item.
                mExecutorService.submit(() -> {
                    // Loading runs on the executor rather than the calling thread, so the view
                    // already exists when its content arrives.
                    colorPickerItemLayout.loadColorPresetItem(colorPresetItem);
                });

                colorPickerItemLayout.setOnClickListener(v -> {
                    // The view is centred first, and only then is the listener told which preset
                    // was chosen.
                    if (v instanceof ColorPickerItemLayout) {
                        scrollToCenter((ColorPickerItemLayout) v);
                        if (mOnEventListener != null) {
                            mOnEventListener.onColorPresetItemClicked(this, v, colorPresetItem);
                        }
                    }
                });

                // The same wrap-width parameters are set on every pass, so the row widens to fit
                // all items.
                mPickerContentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mPickerContentLayout.addView(colorPickerItemLayout);

                mColorItemLayoutList.add(colorPickerItemLayout);
            }
        }
    }
}
