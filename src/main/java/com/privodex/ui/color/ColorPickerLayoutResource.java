/*
 * Static lookups for colour picker items' pixel size and drawable names. Only the optional key
 * "canvas" changes the size and the overlay, and the type decides only the dropper or palette
 * icon.
 */
package com.privodex.ui.color;

import android.util.Size;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;

/**
 * Sizes and drawable names of the colour picker items. Dropper and palette are round buttons;
 * preset items are round swatches, or rounded squares in the "canvas" thumbnail pickers.
 */
public class ColorPickerLayoutResource {

    private static final String KEY_CANVAS = "canvas";

    public static Size getItemLayoutSize(ColorPresetItem.Type type) {
        return getItemLayoutSize(type, null);
    }

    public static Size getItemLayoutSize(ColorPresetItem.Type type, String key) {
        // The side is getPxInt(56f) for the canvas key and getPxInt(40f) otherwise; a null key
        // counts as not canvas because equals is called on the constant.
        int length = GlobalResource.getPxInt(KEY_CANVAS.equals(key) ? 56f : 40f);
        return new Size(length, length);
    }

    /**
     * The drawable laid over an item while it is selected.
     */
    public static String getSelectedResource(ColorPresetItem.Type type) {
        return getSelectedResource(type, null);
    }

    public static String getSelectedResource(ColorPresetItem.Type type, String key) {
        // The rectangular overlay goes with the canvas key's square items; every other key gets
        // the round one.
        return KEY_CANVAS.equals(key) ? "uikit2_color_picker_selected_rect" : "uikit2_color_picker_selected_circle";
    }

    /**
     * The icon of the dropper and palette buttons.
     */
    public static String getThumbnailResourceName(ColorPresetItem.Type type) {
        // Any type other than DROPPER gets the palette icon.
        return type == ColorPresetItem.Type.DROPPER ? "uikit2_color_picker_dropper" : "uikit2_color_picker_palette";
    }

}
