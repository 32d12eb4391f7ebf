/*
 * Thin subclass of StickerGiphyBaseLayout that forwards the three standard Android view
 * constructors unchanged and adds no behaviour of its own.
 */
package com.privodex.videolab.edit.commander.design.sticker;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.function.sticker.ui.StickerGiphyBaseLayout;

public class StickerGiphyListLayout extends StickerGiphyBaseLayout {

    public StickerGiphyListLayout(Context context) {
        super(context);
    }

    public StickerGiphyListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerGiphyListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
