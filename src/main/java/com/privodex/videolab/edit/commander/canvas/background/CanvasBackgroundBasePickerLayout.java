/*
 * Base for the canvas background picker panels: it holds the chosen color preset item, the
 * background type the panel serves, a single-thread executor for subclasses, and the listener that
 * receives preset clicks and strength seek bar events. During style setup the type comes from
 * defaultBackgroundType() when a subclass returns non-null there, else from the style tag.
 * Subclasses must supply resetSelectedItem() and may override refreshPickerLayout().
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CanvasBackgroundBasePickerLayout extends RefConstraintLayout {
    /**
     * Stays null until setOnEventListener is called.
     */
    protected OnEventListener mOnEventListener;

    /**
     * Created in initStyle as a single-thread executor, so tasks given to it run one at a time in
     * submission order.
     */
    protected ExecutorService mExecutorService;
    protected ColorPresetItem mSelectedItem;

    // Type
    protected ColorPresetItem.Type mType;

    public interface OnEventListener {

        void onColorPresetItemClicked(CanvasBackgroundBasePickerLayout layout, View view, ColorPresetItem colorInfoItem);

        void onColorPresetStrengthStartTrackingTouch(SeekBar seekBar);
        void onColorPresetStrengthStopTrackingTouch(SeekBar seekBar, boolean touchByUser);
        void onColorPresetStrengthProgressChanged(SeekBar seekBar, float value, int progress, boolean fromUser);

        void onColorPresetStrengthProgressReset(SeekBar seekBar);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }

    public ColorPresetItem.Type getType() {
        return mType;
    }

    public ColorPresetItem getSelectedItem() {
        return this.mSelectedItem;
    }

    public void setSelectedItem(ColorPresetItem item) {
        this.mSelectedItem = item;
    }

    public CanvasBackgroundBasePickerLayout(Context context) {
        super(context, null);
    }

    public CanvasBackgroundBasePickerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasBackgroundBasePickerLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initStyle(Context context, @Nullable AttributeSet attrs) {

        super.initStyle(context, attrs);

        mExecutorService = Executors.newSingleThreadExecutor();

        // A non-null defaultBackgroundType() wins over the style tag; with neither a non-null
        // override nor a non-empty tag, mType stays null.
        if (defaultBackgroundType() != null) {
            mType = defaultBackgroundType();
        } else if (refStyle.tag != null && !refStyle.tag.isEmpty()) {
            mType = ColorPresetItem.Type.fromKey(refStyle.tag);
        }
    }

    /**
     * Hook for subclasses with a fixed type; returning null lets the style tag decide.
     */
    protected ColorPresetItem.Type defaultBackgroundType() {
        return null;
    }

    abstract public void resetSelectedItem();
    public void refreshPickerLayout() {}
}
