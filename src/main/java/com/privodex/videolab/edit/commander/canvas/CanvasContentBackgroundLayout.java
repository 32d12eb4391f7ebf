/*
 * Background panel of the canvas editor: a row of type buttons, each showing its own colour preset
 * picker, plus a "None" button. onFinishInflate finds the buttons and pickers by walking the
 * inflated children and reading their style tags, and registers this layout as the listener of
 * each picker. Picker clicks and strength seek bar events are then forwarded to this layout's own
 * OnEventListener. refreshItemAndValues drives the same selection state from outside, selecting
 * the button and picker that match a given preset item.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.lang.Log;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.color.ColorPickerItemLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundBasePickerLayout;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundTypeButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CanvasContentBackgroundLayout extends CanvasQuickContentLayout implements CanvasBackgroundBasePickerLayout.OnEventListener {

    // Default Blur.
    public static final float DEFAULT_BLUR = 0.8F;

    private OnEventListener mOnEventListener;

    /**
     * Filled in inflation order. getTypeButton indexes this list by the type's asInt value, so it
     * relies on the layout declaring the buttons in that order.
     */
    private List<CanvasBackgroundTypeButton> mTypeButtonList;
    /**
     * Keyed by each picker's type key. The linked map keeps registration order for the loops that
     * clear, hide or show every picker.
     */
    private Map<String, CanvasBackgroundBasePickerLayout> mSubLayoutMap;

    private SelectedImageView mNoneButton;

    /**
     * Set from the first dropper and palette items found inside the SOLID picker. They stay null
     * if that picker has no such items.
     */
    private ColorPickerItemLayout mDropperItemLayout;

    private ColorPickerItemLayout mPaletteItemLayout;

    ////
    //// Constructor
    ////

    public CanvasContentBackgroundLayout(Context context) {
        super(context);
    }

    public CanvasContentBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasContentBackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        mTypeButtonList = new ArrayList<>();
        mSubLayoutMap = new LinkedHashMap<>();
    }

    private void initBackgroundPickerLayout(int index) {

        // index is the view id passed from the child walk in onFinishInflate. The view found must
        // be a picker, or the cast throws.
        CanvasBackgroundBasePickerLayout basePickerLayout = (CanvasBackgroundBasePickerLayout) findViewById(index);
        basePickerLayout.setOnEventListener(this);
        mSubLayoutMap.put(basePickerLayout.getType().asKey(), basePickerLayout);

        // Only the SOLID picker is searched for the dropper and palette items, and the null checks
        // keep the first match of each.
        if(basePickerLayout.getType() == ColorPresetItem.Type.SOLID) {
            UIUtil.enumerateChild(basePickerLayout, new UIUtil.UIUtilViewTagEnumerable() {
                @Override
                public void enumerateView(View view, int idx, String tag) {
                    if(view instanceof ColorPickerItemLayout) {
                        ColorPickerItemLayout pickerItemLayout = (ColorPickerItemLayout) view;

                        if(mDropperItemLayout == null) {
                            if(pickerItemLayout.getType() == ColorPresetItem.Type.DROPPER) {
                                mDropperItemLayout = pickerItemLayout;
                            }
                        }

                        if(mPaletteItemLayout == null) {
                            if(pickerItemLayout.getType() == ColorPresetItem.Type.PALETTE) {
                                mPaletteItemLayout = pickerItemLayout;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Init SubLayouts
        UIUtil.enumerateChild(this, (view, id, tag) -> {
            // Views are classified by class. A SelectedImageView tagged "None" (any case) becomes
            // the none button, a tagged CanvasBackgroundTypeButton takes its type from the tag,
            // and every picker is registered. Buttons without a style tag are skipped.
            if(view instanceof SelectedImageView) {
                SelectedImageView selectedImageView = (SelectedImageView) view;
                String styleTag = selectedImageView.getStyle().tag;

                if(styleTag != null && !styleTag.isEmpty()) {
                    if(styleTag.equalsIgnoreCase("None")) {
                        mNoneButton = selectedImageView;

                        // The none button only notifies the listener; it changes no button or
                        // picker state here.
                        mNoneButton.setOnClickListener(v -> {
                            if(mOnEventListener != null) {
                                mOnEventListener.onBackgroundNoneButtonClicked(this, mNoneButton);
                            }
                        });
                    }
                }
            }
            else if(view instanceof CanvasBackgroundTypeButton) {
                CanvasBackgroundTypeButton typeButton = (CanvasBackgroundTypeButton) view;
                String styleTag = typeButton.getStyle().tag;

                if(styleTag != null && !styleTag.isEmpty()) {
                    typeButton.setType(ColorPresetItem.Type.fromKey(styleTag));
                    // A click deselects every type button, selects this one and hides all pickers.
                    // It then shows the picker for this type before telling the listener, so at
                    // most one picker is visible afterwards.
                    typeButton.setOnClickListener(v -> {
                        resetTypeButtons();
                        typeButton.setSelected(true);

                        showHideAllSubLayouts(false);
                        showHideSubLayout(typeButton.getType(), true);

                        if(getOnEventListener() != null) {
                            getOnEventListener().onBackgroundMenuButtonClicked(this, typeButton);
                        }
                    });

                    mTypeButtonList.add(typeButton);
                }
            }
            else if(view instanceof CanvasBackgroundBasePickerLayout) {
                initBackgroundPickerLayout(id);
            }
        });
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * These forwards call mOnEventListener without a null check, so setOnEventListener has to be
     * called before the pickers raise events.
     */
    @Override
    public void onColorPresetItemClicked(CanvasBackgroundBasePickerLayout presetLayout, View view, ColorPresetItem colorPresetItem) {
        mOnEventListener.onBackgroundColorPickerLayoutClicked(this, view, colorPresetItem);
    }

    @Override
    public void onColorPresetStrengthStartTrackingTouch(SeekBar seekBar) {
        mOnEventListener.onBackgroundBlurStartTrackingTouch(seekBar);
    }

    @Override
    public void onColorPresetStrengthProgressChanged(SeekBar seekBar, float progress, int value, boolean fromUser) {
        mOnEventListener.onBackgroundBlurProgressChanged(seekBar, progress, value, fromUser);
    }

    @Override
    public void onColorPresetStrengthProgressReset(SeekBar seekBar) {
        mOnEventListener.onBackgroundBlurProgressReset(seekBar);
    }

    @Override
    public void onColorPresetStrengthStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        mOnEventListener.onBackgroundBlurStopTrackingTouch(seekBar, fromUser);
    }

    private Drawable getBlurSeekBarThumb() {
        return GlobalResource.getDrawable(R.drawable.bar_but_blur);
    }

    private Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    private Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    public OnEventListener getOnEventListener() {
        return mOnEventListener;
    }

    public CanvasBackgroundTypeButton getTypeButton(ColorPresetItem.Type type) {
        // Returns the button at list position type.asInt(). An index past the end of the list
        // throws IndexOutOfBoundsException.
        return mTypeButtonList.get(type.asInt());
    }

    public CanvasBackgroundBasePickerLayout getPickerLayout(ColorPresetItem.Type type) {
        // Returns null when no picker was registered under the type's key.
        View view = mSubLayoutMap.get(type.asKey());

        if(view instanceof CanvasBackgroundBasePickerLayout) {
            return (CanvasBackgroundBasePickerLayout) view;
        }
        return null;
    }

    public void refreshItemAndValues(ColorPresetItem item) {
        if(item != null) {
            ColorPresetItem.Type layoutType = ColorPresetItem.Type.SOLID;
            CanvasBackgroundTypeButton typeButton = null;

            // Every picker's selection is cleared first, even if no type button matches the item
            // below.
            for(CanvasBackgroundBasePickerLayout presetLayout: mSubLayoutMap.values()) {
                if(presetLayout != null) {
                    presetLayout.resetSelectedItem();
                }
            }

            // Extra 처리입니다.
            // none인 경우 Solid로 가도록 합니다.
            if(item.getType() == ColorPresetItem.Type.GLASS && item.getSourceName().contains("none")) {
                // A GLASS item whose source name contains "none" is shown on the SOLID button and
                // picker, so layoutType stays SOLID. Any other item uses its type's showing type.
                for(CanvasBackgroundTypeButton button: mTypeButtonList) {
                    if(button.getType() == ColorPresetItem.Type.SOLID) {
                        typeButton = button;
                    }
                }
            }
            else {
                layoutType = item.getType().asShowingType();

                // The loop does not break, so if several buttons share the type, the last one
                // wins.
                for(CanvasBackgroundTypeButton button: mTypeButtonList) {
                    if(button.getType() == layoutType) {
                        typeButton = button;
                    }
                }
            }

            // With no matching button, nothing else changes after the clearing above.
            if(typeButton != null) {
                resetTypeButtons();
                showHideAllSubLayouts(false);

                typeButton.setSelected(true);

                showHideSubLayout(layoutType, true);

                // showHideSubLayout has already refreshed this picker. It is refreshed again after
                // setSelectedItem so that the refresh sees the newly selected item.
                CanvasBackgroundBasePickerLayout presetLayout = mSubLayoutMap.get(layoutType.asKey());
                presetLayout.setSelectedItem(item);

                presetLayout.refreshPickerLayout();
            }
        }
    }

    public void resetTypeButtons() {
        if(mTypeButtonList != null && mTypeButtonList.size() > 0) {
            for(CanvasBackgroundTypeButton typeButton: mTypeButtonList) {
                typeButton.setSelected(false);
            }
        }
    }

    /**
     * Throws if no palette item was found in the SOLID picker during inflation; the dropper method
     * below has the same precondition.
     */
    public void selectPaletteItemLayout(boolean isSelect) {
        mPaletteItemLayout.setSelected(isSelect);
    }

    public void selectDropperItemLayout(boolean isSelect) {
        mDropperItemLayout.setSelected(isSelect);
    }

    private void showHideSubLayout(ColorPresetItem.Type layoutType, boolean isShow) {
        // The type is mapped through asShowingType before the lookup, so several preset types can
        // share one picker. INVISIBLE rather than GONE keeps the hidden picker's space in the
        // layout.
        CanvasBackgroundBasePickerLayout presetLayout = getPickerLayout(layoutType.asShowingType());

        if(presetLayout != null) {
            if(isShow) {
                presetLayout.refreshPickerLayout();
            }
            presetLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            Log.ast("subLayout is null");
        }
    }

    private void showHideAllSubLayouts(boolean isShow) {
        // Pickers are refreshed only when shown; hiding just changes their visibility.
        for(CanvasBackgroundBasePickerLayout presetLayout: mSubLayoutMap.values()) {
            if(presetLayout != null) {
                if(isShow) {
                    presetLayout.refreshPickerLayout();
                }
                presetLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
            else {
                Log.ast("subLayout is null");
            }
        }
    }

    /**
     * Implemented by the owner of this panel. Button clicks and preset picks arrive with this
     * layout as the source, and the blur callbacks pass on the picker's strength seek bar events
     * unchanged.
     */
    public interface OnEventListener {

        void onBackgroundMenuButtonClicked(CanvasContentBackgroundLayout backgroundLayout, View view);

        void onBackgroundNoneButtonClicked(CanvasContentBackgroundLayout backgroundLayout, View view);

        void onBackgroundColorPickerLayoutClicked(CanvasContentBackgroundLayout backgroundLayout, View view, ColorPresetItem colorPresetItem);

        void onBackgroundBlurStartTrackingTouch(SeekBar seekBar);

        void onBackgroundBlurProgressChanged(SeekBar seekBar, float progress, int value, boolean fromUser);

        void onBackgroundBlurProgressReset(SeekBar seekBar);

        void onBackgroundBlurStopTrackingTouch(SeekBar seekBar, boolean fromUser);

    }
}
