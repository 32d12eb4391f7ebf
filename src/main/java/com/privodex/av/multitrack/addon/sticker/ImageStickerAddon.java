/*
 * Takes the sticker's size from the pixel size of the image at the saved file name, and otherwise
 * keeps the inherited 500 by 500. The sticker lasts three seconds on the track by default.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.BitmapFactory;

import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

/**
 * A sticker made from an image file (a picked photo or a downloaded image).
 */
public class ImageStickerAddon extends StickerAddon {

    public ImageStickerAddon(OptionMap options) {
        super(options);
        // mOptions is the "sticker" element's copy for saved data, or the addon's own options
        // otherwise, so the path is read from whichever of the two the superclass chose.
        String path = mOptions.getString(StickerParsableKey.IMAGE_FILE_NAME.toString());
        if (path != null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the image header is read: decodeFile then returns no bitmap and fills outWidth
            // and outHeight, which stay non-positive when the file can't be decoded, hence the > 0
            // check.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth > 0) mSize = new Size(bounds.outWidth, bounds.outHeight);
        }
    }

    public Time getDefaultDuration() { return Time.valueOf(3.0); }

    @Override
    public Size getSize() { return mSize; }
}
