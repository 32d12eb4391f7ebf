/*
 * Maps a canvas background preset type to the drawable shown on its type button, with one fixed
 * drawable name per case. VIDEO builds an animation from numbered frames instead, and any other
 * type falls back to the plain color drawable.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;

public class CanvasBackgroundTypeResource {

    public static Drawable getButtonDrawable(ColorPresetItem.Type type) {
        // A null type throws NullPointerException here, because a switch on an enum cannot take
        // null.
        switch (type) {
            case GLASS:
                return GlobalResource.getDrawable("canvas_background_blur");
            case VERTICAL:
                return GlobalResource.getDrawable("canvas_background_gradation");
            case VIDEO:
                // The "%02d" pattern gives two-digit frame names, and 40 and 50 are passed through
                // to getAnimationDrawable unchanged.
                return GlobalResource.getAnimationDrawable("canvas_background_moving_%02d", 40, 50);
            case PATTERN:
                return GlobalResource.getDrawable("canvas_background_pattern");
            case TEXTURE:
                return GlobalResource.getDrawable("canvas_background_texture");
            default:
                return GlobalResource.getDrawable("canvas_background_color");
        }
    }

}
