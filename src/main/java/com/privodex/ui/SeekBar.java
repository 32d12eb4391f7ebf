/*
 * A horizontal seek bar that maps a float range onto a fixed integer progress scale, draws its own
 * track, fill, dot and thumb, and turns touches into drag, tap and double-tap events for an
 * OnEventListener. init sets the progress scale and registers the bar as its own platform change
 * listener, so progress changes and touch start and stop arrive in the three callbacks below.
 * Those callbacks share the drag flags, tap timing and enabledFirstTap, and together decide when a
 * value is reported as in progress, as final, or as a reset. updateSeekBarValue recomputes the
 * span and tolerances whenever the limits change. onDraw positions every drawable from the current
 * value and limits.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.ui.ref.RefSeekBar;

public class SeekBar extends RefSeekBar implements android.widget.SeekBar.OnSeekBarChangeListener {

    public enum Type {
        DEFAULT,
        FILL,
        FROM_CENTER
    };

    public enum TouchEventType {
        IDLE, TOUCH_DOWN, TOUCH_UP, CHANGED, RESET
    }

    /**
     * INSIDE keeps the thumb within the track at both ends, as onDraw clamps it.
     */
    public enum DrawType {
        INSIDE
    }

    /**
     * Stored here but not read by onDraw.
     */
    private static DrawType defaultDrawType = DrawType.INSIDE;

    /**
     * Sets how every seek bar draws its thumb.
     */
    public static void registerDefaultDrawType(DrawType drawType) {
        defaultDrawType = drawType;
    }

    private final String TAG = SeekBar.class.getSimpleName();

    /**
     * Chooses the onDraw branch: DEFAULT fills from the left edge, FILL fills the whole track, and
     * FROM_CENTER fills from the middle; DEFAULT also fills from the middle whenever either limit
     * is negative.
     */
    protected Type type;

    protected OnEventListener eventListener;

    protected Drawable progressDrawable;
    protected Drawable backgroundDrawable;
    protected Drawable thumbDrawable;
    protected Drawable dotDrawable;

    protected float minValue = 0.0f;
    protected float maxValue = 1.0f;
    private float defaultValue = 0.0f;
    private float mDotValue = 0.0f;
    /**
     * Multiplier for getIntValue, so with the default of 100 a value of 0.456 reports 45.
     */
    private int standardValue = 100;

    private float value = 0.0f;
    /**
     * Span maxValue - minValue, used by every value/progress conversion; it expects maxValue
     * greater than minValue.
     */
    private float valueSection = 0.0f;
    /**
     * Platform progress maximum; values are quantised to this many steps across the span.
     */
    private int valueStep = 65536;

    /**
     * Set after one short tap and cleared by a drag or a second touch; a second qualifying tap
     * while it is set becomes a reset.
     */
    public boolean enabledFirstTap = false;
    private boolean dragStart = false;
    private boolean dragged = false;

    protected int thumbWidth;
    protected int thumbHeight;

    protected boolean showDot = false;
    protected int dotWidth = 0;
    protected int dotHeight = 0;

    /**
     * Movement needed before a change counts as a drag: 3% of the span.
     */
    private float valueToleranceForDrag;
    /**
     * Maximum movement for a touch to still count as a tap: 15% of the span, so a span of 2 allows
     * 0.3.
     */
    private float valueToleranceForTap;
    private float timeToleranceForSingleTap;

    private long touchDownTime;
    private long touchUpTime;

    private float touchDownValue;
    private float touchUpValue;

    /**
     * Milliseconds within which a touch counts as a tap and a second tap counts as a double tap.
     */
    private final long TIME_TOLERANCE = 300;
    private final float VALUE_TOLERANCE_RATIO = 0.03f;

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    protected TouchEventType touchEventType;
    private boolean release = false;

    public float getDefaultValue() {
        return defaultValue;
    }

    public void setStandardValue(int standardValue) {
        this.standardValue = standardValue;
    }

    protected boolean doubleTapEnabled = true;

    public SeekBar(Context context) {
        this(context, null, 0, null, 0.0f, 1.0f, 0.0f);
    }

    public SeekBar(Context context, String styleId) {
        this(context, null, 0, styleId, 0.0f, 1.0f, 0.0f);
    }

    public SeekBar(Context context, float mineValue, float maxValue, float defaultValue) {
        this(context, null, 0, null, mineValue, maxValue, defaultValue);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null, 0.0f, 1.0f, 0.0f);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0.0f, 1.0f, 0.0f);
    }

    public SeekBar(
            Context context, AttributeSet attrs, int defStyle, String styleId,
            float minValue, float maxValue, float defaultValue) {
        // A non-null styleId is resolved to an attribute resource id and replaces defStyle.
        super(context, attrs, styleId != null ? GlobalResource.getId("attr", styleId) : defStyle);
        init(minValue, maxValue, defaultValue);
    }

    public SeekBar(Context context, String styleId, float minValue, float maxValue, float defaultValue) {
        this(context, null, 0, styleId, minValue, maxValue, defaultValue);
    }

    public void destroy() {
        eventListener = null;
    }

    protected void init(float minValue, float maxValue, float defaultValue) {
        this.setIndeterminate(false);
        this.setMinimumHeight(4);
        // Sets the progress maximum before any value is converted, because getProgress and
        // getProgressValue scale by valueStep.
        this.setMax(valueStep);
        this.setSplitTrack(false);

        this.type = Type.DEFAULT;

        touchEventType = TouchEventType.IDLE;

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.value = defaultValue;

        // The tolerances are derived from the span, so they must be recomputed whenever the limits
        // change, as updateSeekBarValue does.
        valueSection = maxValue - minValue;
        valueToleranceForDrag = valueSection * VALUE_TOLERANCE_RATIO;
        valueToleranceForTap = valueSection * VALUE_TOLERANCE_RATIO * 5;

        timeToleranceForSingleTap = TIME_TOLERANCE;

        touchDownTime = System.currentTimeMillis();
        touchUpTime = System.currentTimeMillis();

        // Routes the platform's progress and tracking callbacks to this class's handlers; callers
        // register through setOnEventListener instead.
        super.setOnSeekBarChangeListener(this);
    }

    public void setProgressDrawable(Drawable progressDrawable, Drawable backgroundDrawable) {
        this.progressDrawable = progressDrawable;

        this.backgroundDrawable = backgroundDrawable;
        super.invalidate();
    }

    /**
     * Bypasses the overridden setProgress so that value, already set by the caller, is not
     * recomputed from the truncated progress.
     */
    private void superSetProgress(int progress) {
        super.setProgress(progress);
        super.invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        superSetProgress(getProgress(value));
    }

    @Override
    public void setProgress(int progress) {
        // Keeps value in step with progress for callers that set progress directly.
        this.value = getProgressValue(progress);
        superSetProgress(progress);
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Only stores the drawable and its intrinsic size for onDraw; a null thumb keeps the
        // previous size.
        this.thumbDrawable = thumb;
        if (thumb != null) {
            thumbWidth = thumb.getIntrinsicWidth();
            thumbHeight = thumb.getIntrinsicHeight();
        }
    }

    public void setDotDrawable(Drawable dot) {
        this.dotDrawable = dot;
        if (dot != null) {
            dotWidth = dot.getIntrinsicWidth();
            dotHeight = dot.getIntrinsicHeight();
        }
    }

    public void setShowDot(boolean show) {
        this.showDot = show;
    }

    public void setDotValue(float dotValue) {
        mDotValue = dotValue;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    public void setType(Type type) {
        this.type = type;
    }

    private int getProgress(float value) {
        // Example with min -1 and max 1: value 0 gives (1 / 2) * 65536 = 32768; the result is
        // truncated toward zero.
        return (int)((value - minValue) / valueSection * valueStep);
    }

    public float getValue() {
        return value;
    }

    public int getIntValue() {
        return (int)(value * standardValue);
    }

    protected float getProgressValue(int progress) {
        // Inverse of getProgress: progress 32768 with min -1 and max 1 gives 0.5 * 2 - 1 = 0.
        return ((float)progress / (float)valueStep) * valueSection + minValue;
    }

    protected int getDrawWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getDrawHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public TouchEventType getTouchEventType() {
        return touchEventType;
    }

    // SeekBar's event handler

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // With no listener, nothing is tracked, so dragStart and dragged stay as
        // onStartTrackingTouch left them.
        if (eventListener == null) return;

        touchEventType = TouchEventType.CHANGED;

        float changedValue = getProgressValue(progress);

        // Deny initialization
        if (fromUser && !dragStart) {
            dragStart = true;
            this.value = changedValue;
            eventListener.onProgressChanged(this, changedValue, getIntValue(), false);
            return;
        }

        float changedValueAbsolue = Math.abs(changedValue - this.value);

        // Drag start
        if (!dragged && changedValueAbsolue > valueToleranceForDrag) {
            dragged = true;
            enabledFirstTap = false;
        }

        // Drag running
        if (fromUser && dragged) {
            this.value = changedValue;
            eventListener.onProgressChanged(this, changedValue, getIntValue(), false);
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        dragStart = false;
        dragged = false;

        touchEventType = TouchEventType.TOUCH_DOWN;
        touchDownTime = System.currentTimeMillis();
        touchDownValue = getProgressValue(seekBar.getProgress());

        // Compares this touch-down with the previous touch-up; a gap of the tap time or more, or a
        // move of the tap tolerance or more, cancels a pending first tap.
        float touchTimeDiff = Math.abs(touchUpTime - touchDownTime);
        float touchValueDiff = Math.abs(touchUpValue - touchDownValue);
        boolean isTap = (touchTimeDiff < timeToleranceForSingleTap) && (touchValueDiff < valueToleranceForTap);

        if (enabledFirstTap && !isTap) {
            enabledFirstTap = false;
        }

        if (eventListener != null) {
            eventListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        touchUpTime = System.currentTimeMillis();
        touchUpValue = getProgressValue(seekBar.getProgress());

        touchEventType = TouchEventType.TOUCH_UP;

        // TAP and Double TAP(RESET)
        float touchTimeDiff = Math.abs(touchUpTime - touchDownTime);
        float touchValueDiff = Math.abs(touchUpValue - touchDownValue);
        // A touch counts as a tap when it lasted under 300 ms and moved less than the tap
        // tolerance.
        boolean isTap = (touchTimeDiff < timeToleranceForSingleTap) && (touchValueDiff < valueToleranceForTap);
        // The first tap arms enabledFirstTap. Any touch-up while it is armed disarms it, and that
        // touch becomes a reset if it was also a tap.
        if (!enabledFirstTap && isTap) {
            enabledFirstTap = true;
        } else if (enabledFirstTap) {
            enabledFirstTap = false;
            if (isTap) {
                touchEventType = TouchEventType.RESET;
                // With a listener, the reset skips the final progress report and
                // onStopTrackingTouch; with no listener, control falls through.
                if (eventListener != null) {
                    eventListener.onSeekBarReset(this);
                    super.invalidate();
                    return;
                }
            }
        }

        if (eventListener != null) {
            // A single tap with no drag delays its final report by the tap window. The delayed
            // report runs only if enabledFirstTap is still set, so a second tap that becomes a
            // reset prevents it.
            if (!dragged && enabledFirstTap && doubleTapEnabled) {
                // Converts the 300 ms window by dividing by 1000.
                final float runTime = timeToleranceForSingleTap / 1000f;
                // Captures the value at touch-up so that the delayed report sends this value even
                // if the bar moves before the report runs.
                final float finalValue = value;
                final int finalIntValue = getIntValue();
                final SeekBar finalSeekBar = this;

                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (enabledFirstTap && eventListener != null) {
                            eventListener.onProgressChanged(finalSeekBar, finalValue, finalIntValue, true);
                        }
                    }
                }, AppThread.Type.MAIN, runTime);
            } else {
                // Drags and non-tap touches report their final value right away with complete set
                // to true.
                eventListener.onProgressChanged(this, value, getIntValue(), true);
            }

            eventListener.onStopTrackingTouch(this, enabledFirstTap);
        }
    }

    /**
     * Receives events from the bar. In onProgressChanged, complete is false while a drag runs and
     * true for a release.
     */
    public interface OnEventListener {

        public void onProgressChanged(SeekBar view, float value, int intValue, boolean complete);
        public void onStartTrackingTouch(SeekBar seekBar);
        public void onStopTrackingTouch(SeekBar seekBar, boolean enabledFirstTap);

        public void onSeekBarReset(SeekBar seekBar);
    }

    /**
     * Empty hook for subclasses; the three-argument changeLimits does not call it.
     */
    public void changeLimits(float minValue, float maxValue, float defaultValue, float value) {
        // overriding
    }

    public void changeLimits(float minValue, float maxValue, float defaultValue) {
        updateSeekBarValue(minValue, maxValue, defaultValue, defaultValue);
    }

    public void updateSeekBarValue(float minValue, float maxValue, float defaultValue) {
        updateSeekBarValue(minValue, maxValue, defaultValue, defaultValue);
    }

    /**
     * Limits, span and tolerances are updated before setValue, because getProgress divides by the
     * new span.
     */
    public void updateSeekBarValue(float minValue, float maxValue, float defaultValue, float value) {

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;

        valueSection = maxValue - minValue;
        valueToleranceForDrag = valueSection * VALUE_TOLERANCE_RATIO;
        valueToleranceForTap = valueSection * VALUE_TOLERANCE_RATIO * 5;

        setValue(value);
        invalidate();
    }

    public void resetSeekBarValue() {
        // Returns the value to defaultValue under the current limits.
        updateSeekBarValue(minValue, maxValue, defaultValue);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int drawWidth = getDrawWidth();
        int drawHeight = getDrawHeight();

        // Pixel offset of the value along the track, for example drawWidth 200, min -1, max 1 and
        // value 0.5 give 200 * 1.5 / 2 = 150.
        int progress = (int) ((((float) drawWidth) * (getValue() - minValue))
                / (maxValue - minValue));

        int dotValuePosition = (int) ((((float) drawWidth) * (defaultValue - minValue))
                / (maxValue - minValue));

        if((type == Type.DEFAULT && ((getMaxValue() < 0) || (getMinValue() < 0))) || type == Type.FROM_CENTER) {
            // Compared with the value to choose which side of the middle to fill; for a range of
            // -1 to 1 it is 0.
            float half = getMaxValue()- Math.abs(getMinValue());
            int hHeight = (drawHeight/2);

            if(backgroundDrawable != null) {
                backgroundDrawable.setBounds(getPaddingLeft(), hHeight - (backgroundDrawable.getIntrinsicHeight()/2),
                        getPaddingLeft()+drawWidth, (backgroundDrawable.getIntrinsicHeight()/2) + hHeight);
                backgroundDrawable.draw(canvas);
            }

            if (progressDrawable != null) {
                // The fill runs from the middle pixel (drawWidth / 2) to the value's pixel. When
                // the value equals half, no fill is drawn.
                if (getValue() > half) {
                    progressDrawable.setBounds(drawWidth/2 + getPaddingLeft(), hHeight - progressDrawable.getIntrinsicHeight() / 2,
                            getPaddingLeft() + progress, (progressDrawable.getIntrinsicHeight() / 2) + hHeight);
                    progressDrawable.draw(canvas);
                } else if (getValue() < half) {
                    progressDrawable.setBounds(getPaddingLeft() + progress, hHeight - progressDrawable.getIntrinsicHeight() / 2,
                            drawWidth/2 + getPaddingLeft(), (progressDrawable.getIntrinsicHeight() / 2) + hHeight);
                    progressDrawable.draw(canvas);
                }
            }
        } else {
            int hHeight = (drawHeight/2);

            if(backgroundDrawable != null) {
                backgroundDrawable.setBounds(getPaddingLeft(), hHeight - (backgroundDrawable.getIntrinsicHeight() / 2),
                        getPaddingLeft() + drawWidth, (backgroundDrawable.getIntrinsicHeight() / 2) + hHeight);
                backgroundDrawable.draw(canvas);
            }

            if (progressDrawable != null) {
                int resultW = 0;
                // FILL ignores the value and covers the whole track.
                if (type == Type.FILL) {
                    resultW = getPaddingLeft() + drawWidth;
                } else {
                    resultW = getPaddingLeft() + progress;
                }
                progressDrawable.setBounds(getPaddingLeft(), hHeight - progressDrawable.getIntrinsicHeight() / 2,
                        resultW, (progressDrawable.getIntrinsicHeight() / 2) + hHeight);
                progressDrawable.draw(canvas);
            }
        }



        if (dotDrawable != null && showDot) {
            // A non-zero dot value positions the dot by its own formula; with min -1, max 1, dot
            // 0.5 and width 200 it lands at 200 * 1.5 / 2 = 150. A dot value of 0 keeps it at the
            // position of defaultValue.
            if (mDotValue != 0) {
                dotValuePosition = (int) (((float) drawWidth) * (mDotValue + Math.abs(minValue)) / (maxValue + Math.abs(minValue)));
            }
            int hHeight = (drawHeight/2);
            int left = (getPaddingLeft() + dotValuePosition) - (dotWidth / 2);
            int right = (getPaddingLeft() + dotValuePosition) + (dotWidth / 2);

            if (right > drawWidth) {

                int cutValue = (int) (((right - drawWidth) * 7.0) / 27.0);

                left -= cutValue;
                right -= cutValue;
            }

            dotDrawable.setBounds(left, hHeight - (dotHeight / 2), right, (dotHeight / 2) + hHeight);
            dotDrawable.draw(canvas);
        }

        if (thumbDrawable != null) {
            int hHeight = (drawHeight/2);
            int left = (getPaddingLeft() + progress) - (thumbWidth / 2);
            int right = (getPaddingLeft() + progress) + (thumbWidth / 2);

            // Keeps the thumb inside the padded track. With drawWidth 200, thumbWidth 20 and
            // progress 0, left would fall 10 pixels short of the padding, so it is pinned to the
            // padding with right 20 pixels further.
            if (left < getPaddingLeft()) {
                left = getPaddingLeft();
                right = left + thumbWidth;
            } else if (right > (getPaddingLeft() + drawWidth)) {
                right = getPaddingLeft() + drawWidth;
                left = right - thumbWidth;
            }
            thumbDrawable.setBounds(left, hHeight - (thumbHeight / 2), right, (thumbHeight / 2) + hHeight);
            thumbDrawable.draw(canvas);
        }

        super.onDraw(canvas);
    }

    public void setDoubleTapEnabled(boolean bool) {
        doubleTapEnabled = bool;
    }
}
