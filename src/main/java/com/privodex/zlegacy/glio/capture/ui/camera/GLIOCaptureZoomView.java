/*
 * Shows a vertical zoom slider with a one-decimal scale label above it, placed against the right
 * edge of this view and centered vertically. While the user drags, the slider's 0..1 value is
 * mapped linearly onto the camera's minimum..maximum zoom scale, sent to OnZoomListener.onZoom and
 * shown in the label; refreshViews maps the camera's current scale back onto the slider. Starting
 * a drag fades everything in, and ending it reports onZoomUp and schedules a delayed fade to a
 * dimmed slider. Every show or hide call increments animationCount, so a delayed hide runs only if
 * no other show or hide came after it.
 */
package com.privodex.zlegacy.glio.capture.ui.camera;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.geometry.Orientation;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SeekVerticalBar;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlBaseLayout;
import com.privodex.zlegacy.glio.camera.GLIOCamera;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureZoomView extends ViewGroup {

    private static final String TAG = "CaptureZoomView";

    private ControlBaseLayout zoomSeekLayout;
    private ImageView zoomSeekBackgroundView;
    private SeekVerticalBar zoomSeekBar;
    private TextLabel zoomTextLabel;

    /**
     * Pixel sizes from which measure and layout derive every child box, using padding multiples of
     * 2, 4 and 3/2.
     */
    private int zoomPadding = GlobalResource.getPxInt(10.0f);
    private int zoomThumbLength = GlobalResource.getPxInt(18.0f);
    private int zoomSeekBarLength = GlobalResource.getPxInt(180.0f);
    private int zoomSeekBarMarginLeft = GlobalResource.getPxInt(2.0f);

    public GLIOCaptureZoomView(Context context) {
        super(context);

        zoomTextLabel = new TextLabel(context);
        zoomTextLabel.setTextSize(GlobalResource.getDimension("capture_label_filter_text_size"));
        zoomTextLabel.setShadowDp(1.5f, Color.BLACK);
        // Placeholder text until refreshViews or a drag sets the real scale.
        zoomTextLabel.setText("1.0");
        zoomTextLabel.setGravity(Gravity.CENTER);
        addView(zoomTextLabel);

        zoomSeekLayout = new ControlBaseLayout(context);
        zoomSeekLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.CENTER);

        zoomSeekBackgroundView = new ImageView(context);
        zoomSeekBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        zoomSeekBackgroundView.setImageDrawable(GlobalResource.getDrawable("camera_zoom"));
        // Rotated by 90 degrees, so the width given below becomes the visual height along the
        // vertical bar; with lengths of 180 and 18 pixels it would be (int) 196.2 = 196.
        zoomSeekBackgroundView.setRotation(90f);
        zoomSeekBackgroundView.setLayoutParams(new ViewGroup.LayoutParams((int)(zoomSeekBarLength + zoomThumbLength * 0.9f), zoomThumbLength));

        zoomSeekBar = new SeekVerticalBar(context);
        zoomSeekBar.setOnEventListener(new SeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, float progress, int width, boolean fromUser) {
                seekBarOnProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean continuously) {
                seekBarStopTrackingTouch();
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
            }
        });

        Drawable seekThumb = GlobalResource.getDrawable("camera_zoom_but");
        seekThumb.setBounds(0, 0, zoomSeekBarLength + zoomPadding * 4,  zoomSeekBarLength + zoomPadding * 4);
        zoomSeekBar.setThumb(seekThumb);
        // No progress drawable, so only the thumb over the rotated background image is drawn.
        zoomSeekBar.setProgressDrawable(null);
        zoomSeekBar.setPadding(0, 0, 0, zoomPadding);
        zoomSeekBar.setLayoutParams(new ViewGroup.LayoutParams(zoomThumbLength + zoomPadding * 4, zoomSeekBarLength + zoomPadding * 4));

        zoomSeekLayout.addView(zoomSeekBackgroundView);
        zoomSeekLayout.addView(zoomSeekBar);
        addView(zoomSeekLayout);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The super call sets this view's own measured size from the parent's specs; the children
        // below get fixed EXACTLY sizes that ignore those specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpec = MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY);
        zoomTextLabel.measure(widthSpec, heightSpec);

        widthSpec = MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 4, MeasureSpec.EXACTLY);
        heightSpec = MeasureSpec.makeMeasureSpec(zoomSeekBarLength + zoomPadding * 4, MeasureSpec.EXACTLY);
        // Same box as the seek bar's layout params: thumb plus four paddings wide, bar length plus
        // four paddings tall.
        zoomSeekLayout.measure(widthSpec, heightSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int contentLayoutWidth = zoomThumbLength + zoomPadding * 2;

        // Puts the label's column at the right edge, shifted right by the margin; with width 400,
        // thumb 18, padding 10 and margin 2 this gives 400 - 38 + 2 = 364.
        int x = getMeasuredWidth() - contentLayoutWidth + zoomSeekBarMarginLeft, y = 0;

        // The seek layout is two paddings wider than the label, so starting one padding further
        // left centers both on one axis: 354 + 29 and 364 + 19 both give 383.
        int seekLayoutX = x - zoomPadding;
        // Centers the slider vertically, e.g. (800 - 220) / 2 = 290.
        int seekLayoutY = (getMeasuredHeight() - zoomSeekLayout.getMeasuredHeight()) / 2;
        zoomSeekLayout.layout(seekLayoutX, seekLayoutY, seekLayoutX + zoomSeekLayout.getMeasuredWidth(), seekLayoutY + zoomSeekLayout.getMeasuredHeight());

        // Sets the label just above the slider, overlapping it by one and a half paddings: 290 -
        // 38 + 15 = 267, so the label's bottom edge at 305 lies 15 pixels inside the slider.
        y = seekLayoutY - zoomTextLabel.getMeasuredHeight() + zoomPadding * 3 / 2;
        zoomTextLabel.layout(x, y, x + zoomTextLabel.getMeasuredWidth(), y + zoomTextLabel.getMeasuredHeight());

    }

    /**
     * May be null; seekBarOnProgress and seekBarStopTrackingTouch check before calling it.
     */
    private OnZoomListener zoomListener;

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public interface OnZoomListener {

        /**
         * Receives a scale in the camera's minimum..maximum range, called on every progress change
         * while a listener is set.
         */
        void onZoom(float zoom);
        void onZoomUp();

    }

    //
    // Orientation
    //

    public ArrayList<GlobalAnimator.ViewValuesHolder> getOrientationViewValueHolder(Orientation orientation) {

        // Only the label is rotated; the slider keeps its vertical direction, and the caller runs
        // the returned holders.
        ArrayList<GlobalAnimator.ViewValuesHolder> holderList = new ArrayList<>();

        holderList.add(GlobalAnimator.ViewValuesHolder.get(zoomTextLabel,
                GlobalAnimator.getRotationHolderShortWay(zoomTextLabel.getRotation(), orientation.asInt())));

        return holderList;

    }

    // MARK: - - Zoom

    public void show() {

        // The increment cancels any pending hideAnimated.
        animationCount++;

        setAlpha(1.0f);
        zoomSeekLayout.setAlpha(1.0f);

        zoomTextLabel.setAlpha(1.0f);

    }

    public void showAnimated(final Runnable completion) {

        animationCount++;

        // Fades this view, the slider and the label to full opacity; the completion runs whether
        // or not the animation was canceled.
        GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewHolders, List<Animator> animators) {

                viewHolders.add(GlobalAnimator.ViewValuesHolder.get(GLIOCaptureZoomView.this, GlobalAnimator.getAlphaHolder(1.0f)));
                viewHolders.add(GlobalAnimator.ViewValuesHolder.get(zoomSeekLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                viewHolders.add(GlobalAnimator.ViewValuesHolder.get(zoomTextLabel, GlobalAnimator.getAlphaHolder(1.0f)));

            }
            @Override
            public void animatorsCompleted(boolean isCanceled) {

                if (completion != null) {
                    completion.run();
                }

            }
        });

    }

    public void hide() {

        animationCount++;

        setAlpha(0.0f);
        // The slider's own alpha is set to 0.3, the same dimmed value hideAnimated uses, while
        // this view's alpha of 0 hides everything.
        zoomSeekLayout.setAlpha(0.3f);

        zoomTextLabel.setAlpha(0.0f);

    }

    public void hideAnimated(float delay) {

        // The value after this call's increment; the delayed run compares it with the counter.
        final int nowAnimationCount = ++animationCount;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // A later show or hide call supersedes this one
                if (nowAnimationCount != animationCount) {
                    return;
                }

                // Leaves this view's own alpha alone, so the slider stays visible at 0.3 while the
                // label fades out.
                GlobalAnimator.animateViews(0.4f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewHolders, List<Animator> animators) {
                        viewHolders.add(GlobalAnimator.ViewValuesHolder.get(zoomSeekLayout, GlobalAnimator.getAlphaHolder(0.3f)));
                        viewHolders.add(GlobalAnimator.ViewValuesHolder.get(zoomTextLabel, GlobalAnimator.getAlphaHolder(0.0f)));
                    }
                });

            }
        }, delay);

    }

    private int animationCount = 0;

    //
    // - Update
    //

    public void refreshViews() {

        float minimumScale = GLIOCamera.getCamera().getMinimumZoomScale();
        float maximumScale = GLIOCamera.getCamera().getMaximumZoomScale();

        float scale = GLIOCamera.getCamera().getZoomScale();
        // Maps the scale onto 0..1, e.g. minimum 1, maximum 4 and scale 2.5 give (2.5 - 1) / 3 =
        // 0.5.
        zoomSeekBar.setValue((scale - minimumScale) / (maximumScale - minimumScale));

        zoomTextLabel.setText(String.format("%.1f", scale));

    }

    //
    // Event
    //

    public void seekBarOnProgress(float value) {

        if (zoomListener != null) {

            float minimumScale = GLIOCamera.getCamera().getMinimumZoomScale();
            float maximumScale = GLIOCamera.getCamera().getMaximumZoomScale();

            // Inverse of the mapping in refreshViews: value 0.5 with range 1..4 gives 0.5 * 3 + 1
            // = 2.5, shown as "2.5".
            float scale = value * (maximumScale - minimumScale) + minimumScale;
            zoomListener.onZoom(scale);
            zoomTextLabel.setText(String.format("%.1f", scale));

        }

    }

    public void seekBarStartTrackingTouch() {

        // Its increment also cancels a hide still pending from the previous drag.
        showAnimated(null);

    }

    public void seekBarStopTrackingTouch() {

        if (zoomListener != null) {
            zoomListener.onZoomUp();
        }

        // Dims the slider after a delay of 1.0, unless a new drag or any other show or hide
        // happens first.
        hideAnimated(1.0f);

    }

}
