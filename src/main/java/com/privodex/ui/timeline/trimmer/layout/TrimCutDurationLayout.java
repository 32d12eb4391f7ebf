/*
 * Four labels are made once and reused: TRIM and CUT only rewrite their texts and centre ratios,
 * while split labels are made and removed on demand. Setters just store values and request a
 * layout; onLayout does all positioning, turning each ratio of the current width, and each split
 * point through the ruler, into a translationX that centres the label. A ruler must be set before
 * split times are read, and without one the split labels keep their layout position.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.model.TimelineRuler;

import java.util.ArrayList;

/**
 * The strip of time labels under the trim screen's trimmer. Each label is centred at a ratio of
 * the strip's width: TRIM shows start, kept duration and end; CUT shows the cut's start and end
 * and the kept durations before and after it; SPLIT shows one label per split.
 */
public class TrimCutDurationLayout extends FrameLayout {

    public enum Type {
        TRIM, CUT, SPLIT
    }

    private static final int LABEL_COUNT = 4;

    private Type mType = Type.TRIM;
    private TimelineRuler mRuler;
    /**
     * Slot order: TRIM fills start, duration and end and leaves slot 3 empty; CUT fills start,
     * end, before and after.
     */
    private final TextView[] mLabels = new TextView[LABEL_COUNT];
    private final float[] mRatios = new float[LABEL_COUNT];
    private final ArrayList<TextView> mSplitViews = new ArrayList<>();
    private final ArrayList<Float> mSplitPoints = new ArrayList<>();

    public TrimCutDurationLayout(Context context) {
        super(context);
        // A label centred at ratio 0 or 1 hangs half outside the strip, so children must not be
        // clipped.
        setClipChildren(false);
        for (int i = 0; i < LABEL_COUNT; i++) {
            mLabels[i] = createLabel();
            addView(mLabels[i]);
        }
    }

    private TextView createLabel() {
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(10);
        label.setGravity(Gravity.CENTER);
        // Wrap width gives each label its own width for centring; full height with centred gravity
        // keeps the text in the strip's middle.
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return label;
    }

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    /**
     * SPLIT hides the trim and cut labels; the others hide the split labels.
     */
    public void changeDurationType(Type type) {
        mType = type;
        for (TextView label : mLabels) label.setVisibility(type == Type.SPLIT ? INVISIBLE : VISIBLE);
        for (TextView view : mSplitViews) view.setVisibility(type == Type.SPLIT ? VISIBLE : INVISIBLE);
    }

    public void setTrimDuration(String start, float startRatio, String duration, float durationRatio, String end, float endRatio) {
        setLabels(new String[]{start, duration, end, null}, new float[]{startRatio, durationRatio, endRatio, 0});
    }

    public void setCutDuration(String start, float startRatio, String end, float endRatio,
                               String before, float beforeRatio, String after, float afterRatio) {
        setLabels(new String[]{start, end, before, after}, new float[]{startRatio, endRatio, beforeRatio, afterRatio});
    }

    private void setLabels(String[] texts, float[] ratios) {
        for (int i = 0; i < LABEL_COUNT; i++) {
            // A null text clears the label, so TRIM's unused fourth slot shows nothing even though
            // its ratio 0 is still applied.
            mLabels[i].setText(texts[i] != null ? texts[i] : "");
            mRatios[i] = ratios[i];
        }
        requestLayout();
    }

    /**
     * Marks the label of the edge being dragged: the start label for the left edge, else the end
     * label.
     */
    public void setHandleEnable(boolean left, boolean enabled) {
        // CUT's end label is slot 1 and TRIM's is slot 2; any other type uses the TRIM mapping.
        TextView label = mType == Type.CUT ? mLabels[left ? 0 : 1] : mLabels[left ? 0 : 2];
        label.setTypeface(enabled ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    //region Split

    /**
     * Adds a split label at point, a position in the ruler's points from the clip's start.
     */
    public void addSplitDurationView(String text, float point, int handleWidth) {
        TextView view = createLabel();
        view.setText(text);
        // Takes the current mode's visibility, so a label added outside SPLIT stays hidden until
        // changeDurationType(SPLIT).
        view.setVisibility(mType == Type.SPLIT ? VISIBLE : INVISIBLE);
        addView(view);
        mSplitViews.add(view);
        mSplitPoints.add(point);
        requestLayout();
    }

    /**
     * The split times, in the order they were added.
     */
    public ArrayList<Time> getSplitTimeList() {
        ArrayList<Time> times = new ArrayList<>();
        // Converts at the ruler's current scale, so the times follow any zoom since the points
        // were stored; setRuler must have been called first.
        for (float point : mSplitPoints) times.add(mRuler.getTimeFromPoint(point));
        return times;
    }

    public void refreshSplitDuration() {
        requestLayout();
    }

    public void resetSplitDuration() {
        for (TextView view : mSplitViews) removeView(view);
        mSplitViews.clear();
        mSplitPoints.clear();
    }

    //endregion

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        for (int i = 0; i < LABEL_COUNT; i++) {
            // Labels start at the left edge, so with width 300, ratio 0.5 and a label 40 wide the
            // translation is 130 and the label's centre lands at 150.
            mLabels[i].setTranslationX(width * mRatios[i] - mLabels[i].getWidth() / 2f);
        }
        if (mRuler != null) {
            // The ruler's full length is centred in the strip: width 300 and 240 points give
            // origin 30, so a split at point 60 centres at 90.
            double origin = (width - mRuler.getTotalLengthPassRanged()) / 2.0;
            for (int i = 0; i < mSplitViews.size(); i++) {
                TextView view = mSplitViews.get(i);
                view.setTranslationX((float) (origin + mSplitPoints.get(i)) - view.getWidth() / 2f);
            }
        }
    }
}
