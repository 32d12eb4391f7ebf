/*
 * Solid-color variant of the scrolling canvas background picker, whose row starts with a dropper
 * button and a palette button followed by one item per preset from the canvas preset group of
 * mType. Each item is added both to the visible row and to the item list, so the base class's
 * selection lookup can find it. Clicking any item centers it in the scroll view and passes its
 * preset item to mOnEventListener when one is set. Selection and refresh also clear the dropper
 * and palette highlights, which depends on initContent having created those two buttons first.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.color.ColorPickerItemLayout;
import com.privodex.ui.color.ColorPickerLayoutResource;

public class CanvasBackgroundSolidPickerLayout extends CanvasBackgroundScrollItemPickerLayout {

    /**
     * Reports SOLID as this picker's background type.
     */
    @Override
    protected ColorPresetItem.Type defaultBackgroundType() { return ColorPresetItem.Type.SOLID; }

    /*
     Constructor
     */
    public CanvasBackgroundSolidPickerLayout(Context context) {
        this(context, null, 0);
    }

    public CanvasBackgroundSolidPickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasBackgroundSolidPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both buttons are created in initContent and read by setSelectedItem and refreshPickerLayout,
     * which therefore rely on initContent having run.
     */
    ColorPickerItemLayout dropperButtonLayout;
    ColorPickerItemLayout paletteItemLayout;
    @Override
    protected void initContent(Context context) {
        // Dropper Layout
        ColorPresetItem colorDropperPresetItem = new ColorPresetItem();
        colorDropperPresetItem.setType(ColorPresetItem.Type.DROPPER);

        // Effectively final copy captured by the click listener below.
        final ColorPresetItem colorDropperPresetItemBlock = colorDropperPresetItem;

        dropperButtonLayout = new ColorPickerItemLayout(context);
        dropperButtonLayout.setType(ColorPresetItem.Type.DROPPER);

        Size dropperItemSize = ColorPickerLayoutResource.getItemLayoutSize(ColorPresetItem.Type.DROPPER);
        dropperButtonLayout.setItemLayoutSize(dropperItemSize);

        LinearLayout.LayoutParams dropperButtonLayoutParams = new LinearLayout.LayoutParams(dropperItemSize.getWidth(), dropperItemSize.getHeight());
        // Only a start margin is set; the dropper gets defaultColorDropperItemMarginStart, not the
        // palette margins.
        dropperButtonLayoutParams.setMarginStart(this.defaultColorDropperItemMarginStart());

        dropperButtonLayout.setThumbnailResourceString(ColorPickerLayoutResource.getThumbnailResourceName(ColorPresetItem.Type.DROPPER));
        dropperButtonLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(ColorPresetItem.Type.DROPPER));
        dropperButtonLayout.setLayoutParams(dropperButtonLayoutParams);
        dropperButtonLayout.setId(GlobalResource.getId("id", "ui_color_picker_dropper_button"));
        // The button carries a DROPPER-typed preset item so that it can be matched like any other
        // entry in mColorItemLayoutList.
        dropperButtonLayout.setColorPresetItem(colorDropperPresetItem);
        // Centers the tapped button, then reports the dropper preset item to the listener if one
        // is set.
        dropperButtonLayout.setOnClickListener((View view) -> {
            this.scrollToCenter((ColorPickerItemLayout) view);
            if (this.mOnEventListener != null) {
                this.mOnEventListener.onColorPresetItemClicked(this, view,
                        colorDropperPresetItemBlock);
            }
        });

        mPickerContentLayout.addView(dropperButtonLayout);
        // Listed as well as shown so the base class's lookup and highlight apply to the dropper
        // too.
        mColorItemLayoutList.add(dropperButtonLayout);

        // Palette Layout
        ColorPresetItem colorPalettePresetItem = new ColorPresetItem();
        colorPalettePresetItem.setType(ColorPresetItem.Type.PALETTE);
        final ColorPresetItem colorPalettePresetItemBlock = colorPalettePresetItem;


        paletteItemLayout = new ColorPickerItemLayout(context);
        paletteItemLayout.setType(ColorPresetItem.Type.PALETTE);

        Size paletteItemSize = ColorPickerLayoutResource.getItemLayoutSize(ColorPresetItem.Type.PALETTE);
        LinearLayout.LayoutParams paletteItemLayoutParams = new LinearLayout.LayoutParams(paletteItemSize.getWidth(), paletteItemSize.getHeight());
        paletteItemLayoutParams.setMarginStart(this.defaultColorPaletteItemMarginStart());

        paletteItemLayout.setThumbnailResourceString(ColorPickerLayoutResource.getThumbnailResourceName(ColorPresetItem.Type.PALETTE));
        paletteItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(ColorPresetItem.Type.PALETTE));
        paletteItemLayout.setLayoutParams(paletteItemLayoutParams);
        paletteItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_palette_button"));
        paletteItemLayout.setColorPresetItem(colorPalettePresetItem);
        // Same click handling as the dropper, reporting the PALETTE-typed preset item instead.
        paletteItemLayout.setOnClickListener((view) -> {
            this.scrollToCenter((ColorPickerItemLayout) view);
            if (this.mOnEventListener != null) {
                this.mOnEventListener.onColorPresetItemClicked(this,
                        view, colorPalettePresetItemBlock);
            }
        });

        mPickerContentLayout.addView(paletteItemLayout);
        mColorItemLayoutList.add(paletteItemLayout);

        // Content Layouts
        ColorPresetGroup colorPresetGroup = ColorPresetData.data().getCanvasPresetGroup(mType);

        // Items returning null from the group are skipped, so the row may hold fewer items than
        // count.
        int count = colorPresetGroup.getItemCount();
        for (int i = 0; i < count; i++) {
            ColorPresetItem colorPresetItem = colorPresetGroup.getItem(i);

            if (colorPresetItem != null) {
                final ColorPresetItem colorPresetItemBlock = colorPresetItem;

                ColorPickerItemLayout colorPickerItemLayout = new ColorPickerItemLayout(context);
                colorPickerItemLayout.setType(mType);

                Size itemSize = ColorPickerLayoutResource.getItemLayoutSize(mType);

                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemSize.getWidth(), itemSize.getHeight());

                // Index 0 gets a start margin of getPxInt(6), the last index gets start 0 and end
                // getPxInt(22), and the others get start 0. With count 1, the i == 0 branch wins,
                // so the single item never receives the end margin of 22.
                if (i == 0) {
                    itemLayoutParams.setMarginStart(GlobalResource.getPxInt(6));
                } else if (i == count - 1) {
                    itemLayoutParams.setMarginStart(GlobalResource.getPxInt(0));
                    itemLayoutParams.setMarginEnd(GlobalResource.getPxInt(22));
                } else {
                    itemLayoutParams.setMarginStart(GlobalResource.getPxInt(0));
                }

                colorPickerItemLayout.setLayoutParams(itemLayoutParams);

                colorPickerItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(mType));
                colorPickerItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_layout_item"));
                colorPickerItemLayout.setColorPresetItem(colorPresetItem);

                ColorPresetItem finalColorPresetItem = colorPresetItem;
                // Loading the preset item is submitted to mExecutorService, so the layout is added
                // to the row without waiting for that load.
                mExecutorService.submit(() -> {
                    colorPickerItemLayout.loadColorPresetItem(finalColorPresetItem);
                });

                colorPickerItemLayout.setOnClickListener((View view) -> {
                    // Only a ColorPickerItemLayout is cast and centered before the preset item is
                    // reported to the listener.
                    if (view instanceof ColorPickerItemLayout) {
                        this.scrollToCenter((ColorPickerItemLayout) view);
                        if (this.mOnEventListener != null) {
                            this.mOnEventListener.onColorPresetItemClicked(this, view, colorPresetItemBlock);
                        }
                    }
                });

                // Set again on every iteration with the same values; if the group yields no items,
                // the row keeps the layout params it had before.
                mPickerContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

                mPickerContentLayout.addView(colorPickerItemLayout);
                mColorItemLayoutList.add(colorPickerItemLayout);
            }
        }
    }

    @Override
    public void setSelectedItem(ColorPresetItem colorPresetItem) {
        // colorPresetItem must be non-null, since its type is read here; the dropper and palette
        // buttons are cleared unless the new item has their own type, before the base class moves
        // the highlight.
        if (colorPresetItem.getType() != ColorPresetItem.Type.DROPPER)
            dropperButtonLayout.setSelected(false);
        if (colorPresetItem.getType() != ColorPresetItem.Type.PALETTE)
            paletteItemLayout.setSelected(false);

        super.setSelectedItem(colorPresetItem);
    }

    @Override
    public void refreshPickerLayout() {
        // Unlike the base version, this clears the dropper highlight and centers on the selected
        // layout without first scrolling back to the start.
        dropperButtonLayout.setSelected(false);

        if (mSelectedItemLayout != null) {
            scrollToCenter(mSelectedItemLayout, false);
        }
    }
}
