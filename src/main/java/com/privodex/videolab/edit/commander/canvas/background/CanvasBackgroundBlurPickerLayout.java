/*
 * Builds a blur-strength picker: after inflation it adds one seek bar to the constraint layout and
 * relays each of the bar's touch, progress and reset events to mOnEventListener, the listener held
 * by the base picker. Callers drive the bar from outside through setSelectedItem, which loads a
 * preset's blur strength, and resetSelectedItem, which loads the default strength. On tablets the
 * bar's width is narrowed after it has been added.
 */
package com.privodex.videolab.edit.commander.canvas.background;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.videolab.R;

public class CanvasBackgroundBlurPickerLayout extends CanvasBackgroundBasePickerLayout {

    /**
     * Starting bar value on the 0.0 to 1.0 scale set in onFinishInflate.
     */
    public static final float DEFAULT_BLUR = 0.80f;

    /**
     * Created in onFinishInflate, so setSelectedItem and resetSelectedItem must not run before
     * inflation finishes.
     */
    protected SeekBar mStrengthBar;

    public CanvasBackgroundBlurPickerLayout(@NonNull Context context) {
        super(context);
    }

    public CanvasBackgroundBlurPickerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasBackgroundBlurPickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Supplies GLASS as the background type for this picker.
     */
    protected ColorPresetItem.Type defaultBackgroundType() {
        return ColorPresetItem.Type.GLASS;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ConstraintLayout.LayoutParams params;

        mStrengthBar = new SeekBar(getContext());
        // Sets the bar to span 0.0 to 1.0 and start at DEFAULT_BLUR, so at 0.80 the thumb sits
        // four fifths along.
        mStrengthBar.updateSeekBarValue(0.0f, 1.0f, DEFAULT_BLUR);
        mStrengthBar.setThumb(getBlurSeekBarThumb());
        mStrengthBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());

        // 레이아웃 추가
        params = new ConstraintLayout.LayoutParams(0, 0);
        // A zero width and height with all four edges tied to the parent make the bar fill the
        // parent, less the 24 margin converted to pixels on each side.
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.setMarginStart(GlobalResource.getPxInt(24.0f));
        params.setMarginEnd(GlobalResource.getPxInt(24.0f));

        addView(mStrengthBar, params);

        // Each callback only forwards to the listener and does nothing when none is set.
        mStrengthBar.setOnEventListener(new SeekBar.OnEventListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnEventListener != null) {
                    mOnEventListener.onColorPresetStrengthStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, float value, int progressValue, boolean fromUser) {
                if (mOnEventListener != null) {
                    mOnEventListener.onColorPresetStrengthProgressChanged(seekBar,
                                                                          value,
                                                                          progressValue,
                                                                          fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
                if (mOnEventListener != null) {
                    mOnEventListener.onColorPresetStrengthStopTrackingTouch(seekBar,
                                                                            fromUser);
                }
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {

                if (mOnEventListener != null) {
                    mOnEventListener.onColorPresetStrengthProgressReset(seekBar);
                }
            }
        });

        // Tablets swap the stretched width for 80% of the display, which stays centred because
        // both sides are still tied to the parent; a 1600 pixel display gives 1280.
        // setLayoutParams applies the change, because the view was added before this.
        if (GlobalFeature.getScreenType().isTablet()) {
            params.width = (int) (GlobalFeature.getDisplaySize().width * 0.8f);
            mStrengthBar.setLayoutParams(params);
        }
    }

    /**
     * Shows the preset's own blur strength on the bar.
     */
    public void setSelectedItem(ColorPresetItem item) {
        // SeekBar 값 적용
        mStrengthBar.setValue(item.getBlurStrength());
    }

    @Override
    public void resetSelectedItem() {
        // Uses the preset class's default strength, not DEFAULT_BLUR.
        mStrengthBar.setValue(ColorPresetItem.defaultBlurStrength());
    }

    public ColorPresetItem getSelectedItem() {
        return null;
    }

    /**
     * The thumb comes from a resource ID, while the two track drawables below are looked up by
     * name.
     */
    private Drawable getBlurSeekBarThumb() {
        return GlobalResource.getDrawable(R.drawable.bar_but_blur);
    }

    private Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    private Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }
}
