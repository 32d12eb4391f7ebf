/*
 * Builds the canvas resize panel on top of the quick-content layout. After inflation it finds the
 * child layout tagged RESIZE_SEEKBAR and wires up its seek bar. It also finds the layout tagged
 * BUTTONS and turns each tagged image in it into a pressable button. All seek bar and button
 * events go to a single OnEventListener. Static helpers convert between the bar's -1..1 value and
 * a scale factor from 0.25 to 2.0, and refreshTransform uses them to keep the bar in step with a
 * transform.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.lang.transform.Transform3D;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.canvas.resize.CanvasResizeFunction;

import java.util.ArrayList;
import java.util.List;

public class CanvasContentResizeLayout extends CanvasQuickContentLayout {

    private RefConstraintLayout mButtonWrapLayout;
    private SeekBar mSeekBar;
    private OnEventListener mOnEventListener;

    /**
     * Buttons in the order they appear among the tagged children of the BUTTONS layout; getButton
     * indexes into this list.
     */
    private List<RefImageView> mButtonList;

    public CanvasContentResizeLayout(@NonNull Context context) {
        super(context);
    }

    public CanvasContentResizeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasContentResizeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, @Nullable AttributeSet attrs) {
        super.initStyle(context, attrs);
        // onFinishInflate appends to this list, so it has to exist before inflation finishes.
        mButtonList = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only RefConstraintLayout descendants are considered, and they are picked by their style
        // tag, compared case-insensitively.
        UIUtil.enumerateChild(this, (view, depth, tag) -> {

            if (view instanceof RefConstraintLayout) {
                RefConstraintLayout layout = (RefConstraintLayout) view;
                String s = layout.getStyle().tag;

                if (s.equalsIgnoreCase("RESIZE_SEEKBAR")) {

                    mSeekBar = (SeekBar) layout.findViewById(R.id.av_canvas_resize_seekbar);

                    // The -1.0 and 1.0 here are the same bounds getFloatValue clamps to, and 0.0
                    // is what getValue returns for a scale of 1.0.
                    mSeekBar.updateSeekBarValue(-1.0f, 1.0f, 0.0f);
                    mSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                    mSeekBar.setThumb(getSeekBarThumbDrawable());

                    // On tablets the bar is widened to 80% of the screen width, e.g. a 1600 px
                    // screen gives 1280 px; requestLayout makes the new width take effect.
                    if (GlobalFeature.getScreenType().isTablet()) {

                        int screenWidth = GlobalFeature.getScreenSize().width;

                        mSeekBar.getLayoutParams().width = (int) (screenWidth * 0.8f);
                        mSeekBar.requestLayout();
                    }

                    // Each callback is forwarded to mOnEventListener when one is set and dropped
                    // otherwise, so a listener set later only sees later events.
                    mSeekBar.setOnEventListener(new SeekBar.OnEventListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onResizeScaleStartTrackingTouch(seekBar);
                            }
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar, boolean isTouchUp) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onResizeScaleStopTrackingTouch(seekBar, isTouchUp);
                            }
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean isTouchUp) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onResizeScaleProgressChanged(seekBar, value, progress, isTouchUp);
                            }
                        }

                        @Override
                        public void onSeekBarReset(SeekBar seekBar) {
                            if (mOnEventListener != null) {
                                mOnEventListener.onResizeScaleReset(seekBar);
                            }
                        }
                    });
                }

                if (s.equalsIgnoreCase("BUTTONS")) {

                    mButtonWrapLayout = layout;

                    // On tablets the button row takes 55% of the screen width, e.g. a 1600 px
                    // screen gives 880 px.
                    if (GlobalFeature.getScreenType().isTablet()) {

                        int screenWidth = GlobalFeature.getScreenSize().width;

                        mButtonWrapLayout.getLayoutParams().width = (int) (screenWidth * 0.55f);
                    }

                    int childCount = mButtonWrapLayout.getChildCount();

                    // Every child is cast to RefImageView, so this group must hold only image
                    // views; a child with a null or empty tag gets no drawable, no listener and no
                    // list slot.
                    for (int i = 0; i < childCount; i++) {

                        RefImageView imageView = (RefImageView) mButtonWrapLayout.getChildAt(i);

                        String imageTag = imageView.getStyle().tag;

                        if (imageTag != null && !imageTag.isEmpty()) {

                            CanvasResizeFunction commandType = CanvasResizeFunction.getTypeFromName(imageTag);

                            // The pressed entry is added before the empty state set because
                            // StateListDrawable uses the first entry that matches, and an empty
                            // set matches any state.
                            StateListDrawable drawable = new StateListDrawable();
                            drawable.addState(new int[]{ android.R.attr.state_pressed }, GlobalResource.getDrawable(commandType.selectedIconResourceId()));
                            drawable.addState(new int[]{           }, GlobalResource.getDrawable(commandType.iconResourceId()));

                            imageView.setImageDrawable(drawable);
                            // Inside the lambda, this is the resize layout itself, which is what
                            // the listener receives as its layout argument.
                            imageView.setOnClickListener((v) -> {
                                if (mOnEventListener != null) {
                                    mOnEventListener.onResizeButtonClicked(this, v, commandType);
                                }
                            });

                            mButtonList.add(imageView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads only the horizontal scale sx, maps it to a bar value with getValue and then clamps it,
     * e.g. sx 3.0 gives 2.0 and then 1.0. mSeekBar is assigned only when inflation found a
     * RESIZE_SEEKBAR child, so this depends on that.
     */
    public void refreshTransform(Transform3D transform3D) {
        mSeekBar.setValue(getFloatValue(CanvasContentResizeLayout.getValue(transform3D.scale.sx)));
    }

    public void setValue(float value) {
        mSeekBar.setValue(value);
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Uses function.getValue() as a list index, so the right button comes back only if the tagged
     * buttons were added in that value order; an index past the list size throws.
     */
    public RefImageView getButton(CanvasResizeFunction function) {
        return mButtonList.get(function.getValue());
    }

    /**
     * Protected hooks let a subclass swap the seek bar artwork; they are read once, in
     * onFinishInflate.
     */
    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar2_off");
    }

    protected Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("bar_but_size");
    }

    /**
     * Clamps to [-1, 1] and narrows to float, e.g. -1.2 becomes -1.0 and 0.4 stays 0.4.
     */
    public static float getFloatValue(double value) {
        if (value > 1.0) {
            return 1.0f;
        } else if (value < -1.0) {
            return -1.0f;
        } else {
            return (float) value;
        }
    }

    // Seek bar value [-1, 0) maps to scale [0.25, 1.0); [0, 1] maps to [1.0, 2.0].
    public static double getScale(double value) {
        // Example: -0.5 gives 0.5 * 0.75 + 0.25 = 0.625, -1 gives 0.25 and 1 gives 2.0; inputs
        // outside [-1, 1] are not clamped here.
        if (value < 0.0) {
            return (((value+1.0) * 0.75) + 0.25);
        } else {
            return (value+1.0);
        }
    }

    // Inverse of getScale.
    public static double getValue(double scale) {
        // A scale of exactly 1.0 takes the upper branch and gives 0, while 0.625 gives (0.375 /
        // 0.75) - 1 = -0.5, matching getScale; scales below 0.25 or above 2.0 fall outside [-1, 1]
        // and need getFloatValue.
        if (scale < 1.0) {
            return (((scale - 0.25) / 0.75) - 1.0);
        } else {
            return (scale-1.0);
        }
    }

    /**
     * Receives every button press and seek bar event from this panel; the seek bar callbacks pass
     * the SeekBar's own arguments through unchanged.
     */
    public interface OnEventListener {
        void onResizeButtonClicked(CanvasContentResizeLayout layout,
                                   View view,
                                   CanvasResizeFunction function);

        void onResizeScaleStartTrackingTouch(SeekBar seekBar);

        void onResizeScaleStopTrackingTouch(SeekBar seekBar,
                                            boolean isTouchUp);

        void onResizeScaleProgressChanged(SeekBar seekBar,
                                          float value,
                                          int progress,
                                          boolean isTouchUp);

        void onResizeScaleReset(SeekBar seekBar);
    }
}
