/*
 * Builds a vertical stack of an opacity bar, a hue bar and a row of colour swatches, then turns
 * touches on them into callbacks on two listeners that are set later. Each bar gets its own
 * BarListener, and a flag in that listener decides whether its events go to the opacity callbacks
 * or the hue callbacks. One touch listener on the palette row maps each finger position to a
 * colour through getPaletteColor. It uses mPaletteDragged across DOWN, MOVE and UP to tell a tap
 * from a drag. setAddon fills the bars from a sticker and decides whether the hue bar or the
 * palette is shown. While a listener is null, its events are dropped.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.SeekBar;

/**
 * The sticker editor's adjust page: an opacity bar (0 to 1), a hue bar (0 to 360 degrees) and a
 * palette of colours. A tap on the palette picks a colour; dragging along it reports each colour
 * passed and the one it ends on.
 */
public class StickerEditAdjustLayout extends LinearLayout {

    public interface OnAdjustSeekBarListener {
        /**
         * changing is true until the finger lifts; defaultValue is true when the bar was reset.
         */
        void adjustOpacitySeekBarChanged(SeekBar seekBar, float value, boolean changing, boolean defaultValue);

        /**
         * This layout always passes false for changing here, and it never forwards
         * enabledFirstTap.
         */
        void adjustOpacityStopTracking(SeekBar seekBar, boolean changing);

        void adjustHueSeekBarChanged(SeekBar seekBar, float value, boolean changing, boolean defaultValue);

        void adjustHueStopTracking(SeekBar seekBar, boolean changing);
    }

    public interface OnAdjustColorPickerListener {
        /**
         * Sent when the finger lifts with no MOVE event since it went down, carrying the colour
         * under the lift point.
         */
        void adjustColorPickerClicked(StickerEditAdjustLayout layout, String hexColor);

        /**
         * Sent on every MOVE event with the colour under the finger at that moment, so the same
         * colour can arrive many times in a row.
         */
        void adjustColorPaletteItemDragging(StickerEditAdjustLayout layout, String hexColor);

        void adjustColorPaletteItemDragEnded(StickerEditAdjustLayout layout, String hexColor);
    }

    /** The palette, left to right. */
    public static final String[] PALETTE = {
            "#FFFFFF", "#000000", "#FF3B30", "#FF9500", "#FFCC00", "#4CD964", "#5AC8FA", "#007AFF", "#5856D6", "#FF2D55"
    };

    private final SeekBar mOpacitySeekBar;
    private final SeekBar mHueSeekBar;
    private final LinearLayout mPaletteLayout;
    private OnAdjustSeekBarListener mSeekBarListener;
    private OnAdjustColorPickerListener mColorPickerListener;
    /**
     * Cleared on DOWN and set by any MOVE. UP reads it to choose between a click and a drag end,
     * so it only has meaning within one gesture.
     */
    private boolean mPaletteDragged;

    public StickerEditAdjustLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Both bars share this height.
        int barHeight = GlobalResource.getPxInt(36);

        mOpacitySeekBar = new SeekBar(context, 0f, 1f, 1f);
        // true sends this bar's events to the opacity callbacks; the hue bar below gets false.
        mOpacitySeekBar.setOnEventListener(new BarListener(true));
        addView(mOpacitySeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        mHueSeekBar = new SeekBar(context, 0f, 360f, 0f);
        mHueSeekBar.setOnEventListener(new BarListener(false));
        addView(mHueSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        mPaletteLayout = new LinearLayout(context);
        mPaletteLayout.setOrientation(HORIZONTAL);
        for (String hex : PALETTE) {
            View colorView = new View(context);
            colorView.setBackgroundColor(Color.parseColor(hex));
            // A width of 0 with weight 1 gives every swatch an equal share of the row.
            // getPaletteColor depends on that, because it maps x to an index by simple division.
            mPaletteLayout.addView(colorView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The listener sits on the row rather than on each swatch, so one gesture can sweep across
        // several colours.
        mPaletteLayout.setOnTouchListener(this::onPaletteTouch);
        addView(mPaletteLayout, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(28)));
    }

    public void setAdjustSeekBarListener(OnAdjustSeekBarListener listener) {
        mSeekBarListener = listener;
    }

    public void setColorPickerListener(OnAdjustColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Shows the sticker's opacity and hue; the hue bar shows only for stickers coloured by hue,
     * the palette only for the others.
     */
    public void setAddon(StickerAddon addon) {
        // Both values are set whatever the colour type, so the hidden control still holds the
        // sticker's value.
        mOpacitySeekBar.setValue(addon.getOpacity());
        mHueSeekBar.setValue(addon.getHue());
        boolean hue = addon.getColorType() == StickerPresetItem.ColorType.HUE;
        mHueSeekBar.setVisibility(hue ? VISIBLE : GONE);
        mPaletteLayout.setVisibility(hue ? GONE : VISIBLE);
    }

    /**
     * The palette colour at x of the palette, kept to its ends.
     */
    public static String getPaletteColor(float x, int width) {
        // x is scaled to the palette count and truncated. With width 1000 and 10 colours, x 250
        // gives 250*10/1000 = 2. x 1000 gives 10, which is clamped to 9, and x -300 gives -3,
        // which is clamped to 0. A width of 0 or less always gives the first colour.
        int index = width <= 0 ? 0 : (int) (x * PALETTE.length / width);
        return PALETTE[Math.max(0, Math.min(PALETTE.length - 1, index))];
    }

    private boolean onPaletteTouch(View view, MotionEvent event) {
        // Returning true without a listener still takes the gesture, but nothing is tracked and
        // mPaletteDragged is left as it was.
        if (mColorPickerListener == null) return true;
        // The colour is worked out for every action, though DOWN does not use it.
        String hex = getPaletteColor(event.getX(), view.getWidth());
        // Other actions, such as a cancel, send no callback; the flag is only reset by the next
        // DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPaletteDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mPaletteDragged = true;
                mColorPickerListener.adjustColorPaletteItemDragging(this, hex);
                break;
            case MotionEvent.ACTION_UP:
                // A single MOVE event between DOWN and UP turns the lift into a drag end, however
                // short the movement.
                if (mPaletteDragged) {
                    mColorPickerListener.adjustColorPaletteItemDragEnded(this, hex);
                } else {
                    mColorPickerListener.adjustColorPickerClicked(this, hex);
                }
                break;
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    /**
     * One class serves both bars; mOpacity picks which set of listener methods gets the events.
     */
    private class BarListener implements SeekBar.OnEventListener {
        private final boolean mOpacity;

        BarListener(boolean opacity) {
            mOpacity = opacity;
        }

        @Override
        public void onProgressChanged(SeekBar view, float value, int intValue, boolean complete) {
            // complete is inverted into changing. defaultValue is false here because only
            // onSeekBarReset reports a default.
            changed(view, value, !complete, false);
        }

        /**
         * The start of a drag is not forwarded to the listener.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean enabledFirstTap) {
            if (mSeekBarListener == null) return;
            if (mOpacity) {
                mSeekBarListener.adjustOpacityStopTracking(seekBar, false);
            } else {
                mSeekBarListener.adjustHueStopTracking(seekBar, false);
            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // A reset reports the bar's default value with changing false and defaultValue true,
            // going through the same path as a normal change.
            changed(seekBar, seekBar.getDefaultValue(), false, true);
        }

        private void changed(SeekBar seekBar, float value, boolean changing, boolean defaultValue) {
            if (mSeekBarListener == null) return;
            if (mOpacity) {
                mSeekBarListener.adjustOpacitySeekBarChanged(seekBar, value, changing, defaultValue);
            } else {
                mSeekBarListener.adjustHueSeekBarChanged(seekBar, value, changing, defaultValue);
            }
        }
    }
}
