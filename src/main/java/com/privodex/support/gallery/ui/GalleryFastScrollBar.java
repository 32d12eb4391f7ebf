/*
 * A vertical fast-scroll bar built from a stretched track image and a square thumb image, placed
 * inside horizontal and vertical margins. setViewHeightAndMargin must run before layout, because
 * the measured size, the track length and the thumb clamping all come from the sizes it stores. A
 * touch anywhere on the bar moves the thumb to the touch's y, clamped to the track. The bar then
 * tells the listener and requests a layout, and onLayout draws the thumb at that offset. Lifting
 * or cancelling the touch schedules a fade-out, and the shared animationCount lets any later touch
 * or hide request void a fade that is still pending.
 */
package com.privodex.support.gallery.ui;

import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;

import java.util.List;

public class GalleryFastScrollBar extends ViewGroup {

    private static final String TAG = "FastScrollBar";

    private OnFastScrollChangeListener onFastScrollChangeListener;

    private ImageView trackImageView;
    private ImageView thumbImageView;

    public interface OnFastScrollChangeListener {

        /**
         * Receives the clamped thumb offset in pixels, not a ratio. It fires after every touch
         * event and every setThumbPosition call, but not from setThumbPositionRatio.
         */
        void onThumbChanged(GalleryFastScrollBar scrollBar, float position);

    }

    private float displayMaxWidth = getResources().getDisplayMetrics().widthPixels;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int trackHeight = 0;

    private int verticalMargin = 0;
    private int horizontalMargin = 0;

    private int trackPadding;

    /**
     * The default of 22 is replaced by a dimension resource in setViewHeightAndMargin; the track
     * length is trackHeight minus this value.
     */
    private int thumbLength = 22;
    private float thumbPosition = 0;

    /**
     * Evaluates to 0, because displayMaxWidth - (displayMaxWidth - 0) cancels out.
     */
    private float trackStartPointX = displayMaxWidth - (displayMaxWidth - 0);
    /**
     * Lower bound used by getCheckThumbPosition when clamping.
     */
    private float trackStartPointY = 0;

    /**
     * Generation counter for fades: hideAnimated captures a new value, and a pending fade runs
     * only if nothing has bumped the counter since.
     */
    private int animationCount = 0;

    /**
     * True from touch down or move until up or cancel; read through getScrollTouch.
     */
    private boolean scrollTouch = false;


    /* ------------------------------------------------------------------------------------ *
     *  Constructor
     * ------------------------------------------------------------------------------------ */

    public GalleryFastScrollBar(Context context) {
        this(context, null);
    }

    public GalleryFastScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryFastScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Track.
        trackImageView = new ImageView(context);
        trackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        trackImageView.setImageDrawable(GlobalResource.getDrawable("gallery_quickscroll_bg_on"));
        trackImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // Thumb.
        thumbImageView = new ImageView(context);
        thumbImageView.setImageDrawable(GlobalResource.getDrawable("gallery_quickscroll_but_on"));
        thumbImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        addView(trackImageView);
        addView(thumbImageView);

    }


    /* ------------------------------------------------------------------------------------ *
     *  Measure, Layout
     * ------------------------------------------------------------------------------------ */

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the bar's own size, ignoring the parent's specs: viewWidth plus both horizontal
        // margins by viewHeight plus both vertical margins. For example, viewWidth 20 and
        // horizontalMargin 4 give a width of 28.
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth + horizontalMargin * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight + verticalMargin * 2, MeasureSpec.EXACTLY));

        // Re-measures the track only when its size differs from viewWidth by viewHeight.
        if (trackImageView.getMeasuredWidth() != viewWidth || trackImageView.getMeasuredHeight() != viewHeight) {
            trackImageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                                   MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }

        // The thumb is measured as a square with viewWidth on each side.
        if (thumbImageView.getMeasuredWidth() != viewWidth || thumbImageView.getMeasuredHeight() != viewWidth) {
            thumbImageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                                   MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY));
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The track is inset by trackPadding on each side, so it is narrower than the thumb, and
        // it spans the full height inside the vertical margins.
        trackImageView.layout(horizontalMargin + trackPadding,
                verticalMargin,
                getMeasuredWidth() - horizontalMargin - trackPadding,
                getMeasuredHeight() - verticalMargin);

        int thumbTop = Math.round(thumbPosition);

        // The thumb's side is the measured width minus both horizontal margins, which equals
        // viewWidth. For example, thumbPosition 40.6 with verticalMargin 10 puts the top at 10 +
        // 41 = 51.
        thumbImageView.layout(horizontalMargin,
                verticalMargin + thumbTop,
                getMeasuredWidth() - horizontalMargin,
                verticalMargin + thumbTop + (getMeasuredWidth() - horizontalMargin * 2));
    }


    /* ------------------------------------------------------------------------------------ *
     *  Touch Event
     * ------------------------------------------------------------------------------------ */

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                // The raw touch y becomes the thumb offset directly, after clamping.
                thumbPosition = getCheckThumbPosition(y);
                scrollTouch = true;

                trackImageView.setAlpha(1f);
                thumbImageView.setAlpha(1f);
                setAlpha(1f);
                // Bumping the counter voids any fade still pending from an earlier hideAnimated,
                // so the bar stays visible while it is dragged.
                ++ this.animationCount;

                break;

            case MotionEvent.ACTION_UP:

                thumbPosition = getCheckThumbPosition(y);
                scrollTouch = false;

                hideAnimated(1.5f);

                break;

            // Cancel keeps the last thumb position and only starts the fade.
            case MotionEvent.ACTION_CANCEL:

                scrollTouch = false;
                hideAnimated(1.5f);

                break;

            default:
                break;
        }

        // Runs for every event, including cancel and unhandled actions, and reports the current
        // clamped position.
        if (onFastScrollChangeListener != null) {
            onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
        }

        requestLayout();

        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }


    /* ------------------------------------------------------------------------------------ *
     *  Listener
     * ------------------------------------------------------------------------------------ */

    public void setOnFastScrollChangeListener(OnFastScrollChangeListener onFastScrollChangeListener) {
        this.onFastScrollChangeListener = onFastScrollChangeListener;
    }


    /* ------------------------------------------------------------------------------------ *
     *  Position
     * ------------------------------------------------------------------------------------ */

    // Size

    public void setViewHeightAndMargin(int height, int verticalMargin, int horizontalMargin) {
        // Sizes are reread from resources on each call. viewHeight excludes both vertical margins,
        // which onMeasure adds back, so the bar ends up exactly height tall. For example, height
        // 600 with verticalMargin 10 gives viewHeight 580.
        this.thumbLength = (int) GlobalResource.getDimension("gallery_photo_fast_scroll_thumb_size");
        this.viewWidth = (int) GlobalResource.getDimension("gallery_photo_fast_scroll_track_size_width");

        this.viewHeight = height - (verticalMargin * 2);
        this.trackHeight = this.viewHeight;

        trackPadding = GlobalResource.getPxInt(2.0f);

        this.verticalMargin = verticalMargin;
        this.horizontalMargin = horizontalMargin;
    }

    // Set Position.

    public void setThumbPositionRatio(float ratio) {
        // Scales a ratio by the track length: with a track length of 558, a ratio of 0.5 gives
        // 279. Values outside 0..1 are clamped, and the listener is not notified.
        thumbPosition = getCheckThumbPosition(ratio * getTrackLength());
        requestLayout();
    }

    /**
     * Takes a pixel offset, clamps it, notifies the listener and relayouts.
     */
    public void setThumbPosition(float yPosition) {
        thumbPosition = getCheckThumbPosition(yPosition);

        if (onFastScrollChangeListener != null) {
            onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
        }

        requestLayout();
    }

    // Get Position.

    public float getThumbPosition() {
        return thumbPosition;
    }

    public int getTrackLength() {
        // The thumb's travel range. Before setViewHeightAndMargin runs, this is 0 - 22 = -22.
        return trackHeight - thumbLength;
    }

    public boolean getScrollTouch() {
        return scrollTouch;
    }

    /**
     * Clamps to [0, getTrackLength()]. With a track length of 558: -5 gives 0, 600 gives 558, and
     * 300 stays 300.
     */
    private float getCheckThumbPosition(float yPosition) {
        if (yPosition < trackStartPointY) {
            return 0;
        } else if (yPosition > getTrackLength()) {
            return getTrackLength();
        }

        return yPosition;
    }


    /* ------------------------------------------------------------------------------------ *
     *  Getter
     * ------------------------------------------------------------------------------------ */

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }


    /* ------------------------------------------------------------------------------------ *
     *  Animation
     * ------------------------------------------------------------------------------------ */

    public void showAndHideAnimated(float duration) {
        // Makes the whole bar opaque at once, then schedules the delayed fade.
        setAlpha(1f);
        hideAnimated(duration);
    }

    public void hideAnimated(float duration) {

        // Captures this request's generation before the delayed check.
        final int nowAnimationCount = ++ animationCount;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run()
            {
                // Skips the fade if any later hide, touch down or touch move changed the counter
                // during the delay; otherwise fades alpha to 0 over 0.3.
                if (nowAnimationCount == animationCount) {
                    GlobalAnimator.animateView(GalleryFastScrollBar.this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> list)
                        {
                            list.add(GlobalAnimator.getAlphaHolder(0f));
                        }
                    });
                }
            }
        }, duration);
    }

}
