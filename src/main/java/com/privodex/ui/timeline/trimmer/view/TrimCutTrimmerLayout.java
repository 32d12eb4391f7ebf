/*
 * Adds a mode switch and split markers on top of the range trimmer. SPLIT hides the wrap layout
 * and reports edge handles disabled, while split lines are stored as times, kept sorted together
 * with their views and placed by time on every layout. An optional callback then receives each
 * layout pass's frame.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The trim screen's trimmer over the whole clip. TRIM marks the part to keep, CUT the part to
 * take out; SPLIT has no handles and carries split lines instead, one per split time.
 */
public class TrimCutTrimmerLayout extends RangeTrimmerLayout {

    public enum Type {
        TRIM, CUT, SPLIT
    }

    /**
     * Told after each layout pass of the trimmer, with its frame.
     */
    public interface OnRelayLayoutCallback {
        void onTrimmerOnLayout(boolean changed, int left, int top, int right, int bottom);
    }

    private Type mType = Type.TRIM;
    private final ArrayList<Time> mSplitTimeList = new ArrayList<>();
    /**
     * Parallel to mSplitTimeList: index i of one goes with index i of the other, and sortSplits
     * reorders both together.
     */
    private final ArrayList<View> mSplitLines = new ArrayList<>();
    private OnRelayLayoutCallback mRelayLayoutCallback;

    public TrimCutTrimmerLayout(Context context) {
        super(context);
    }

    public Type getType() {
        return mType;
    }

    /**
     * SPLIT hides the handles and the marked frame.
     */
    public void setType(Type type) {
        mType = type;
        // The marked range is untouched, so returning to TRIM or CUT shows the same part.
        mWrapLayout.setVisibility(type == Type.SPLIT ? INVISIBLE : VISIBLE);
        requestLayout();
    }

    @Override
    public boolean isEnableEdgeHandle() {
        return mType != Type.SPLIT;
    }

    public void setOnRelayLayoutCallback(OnRelayLayoutCallback callback) {
        mRelayLayoutCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mRuler != null) {
            for (int i = 0; i < mSplitLines.size(); i++) {
                View line = mSplitLines.get(i);
                // Placed by stored time, so a refitted ruler or new width moves each line with the
                // clip; the layout width centres it.
                line.setTranslationX((float) getPointFromTime(mSplitTimeList.get(i)) - line.getLayoutParams().width / 2f);
            }
        }
        // Runs after the lines are placed, so the callback sees them in position.
        if (mRelayLayoutCallback != null) mRelayLayoutCallback.onTrimmerOnLayout(changed, l, t, r, b);
    }

    //region Split

    /**
     * Adds a split at point, a position in the ruler's points from the clip's start.
     */
    public void addSplitLine(float point) {
        // Stored as a time at the ruler's current scale: point 90 at 30 points per second gives 3
        // s.
        Time time = mRuler.getTimeFromPoint(point);
        View line = new View(getContext());
        line.setBackgroundColor(Color.WHITE);
        addView(line, new LayoutParams(GlobalResource.getPxInt(2), LayoutParams.MATCH_PARENT));
        mSplitTimeList.add(time);
        mSplitLines.add(line);
        sortSplits();
        requestLayout();
    }

    /**
     * The split times in order.
     */
    public ArrayList<Time> getSplitTimeList() {
        // The internal list itself, so it reflects later additions and resets.
        return mSplitTimeList;
    }

    public void resetSplitLine() {
        // Only split lines go; the play bar and wrap layout stay.
        for (View line : mSplitLines) removeView(line);
        mSplitLines.clear();
        mSplitTimeList.clear();
    }

    private void sortSplits() {
        // Indexes are sorted so each time keeps its own line: times [5 s, 2 s] with lines [A, B]
        // become [2 s, 5 s] and [B, A]. Collections.sort is stable, so equal times keep their
        // adding order.
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < mSplitTimeList.size(); i++) order.add(i);
        Collections.sort(order, (a, b) -> mSplitTimeList.get(a).compareTo(mSplitTimeList.get(b)));
        ArrayList<Time> times = new ArrayList<>();
        ArrayList<View> lines = new ArrayList<>();
        for (int i : order) {
            times.add(mSplitTimeList.get(i));
            lines.add(mSplitLines.get(i));
        }
        mSplitTimeList.clear();
        mSplitTimeList.addAll(times);
        mSplitLines.clear();
        mSplitLines.addAll(lines);
    }

    //endregion
}
