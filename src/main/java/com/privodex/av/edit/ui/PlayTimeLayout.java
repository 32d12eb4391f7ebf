/*
 * Builds its three children in code from every constructor: a current-time label, a short white
 * dash, and a total-time label in a horizontal, vertically centred row. setTime formats both
 * labels with the same Time format on every call, and refreshLayout replaces its params to centre
 * it over the bottom edge of the rendering layout. Unlike the other layouts here it extends
 * LinearLayout directly.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.gl.GLLayout;
import com.privodex.lang.time.Time;

/**
 * The play time over the bottom of the picture: the current time, a short line, the total time.
 */
public class PlayTimeLayout extends LinearLayout {

    protected TextView mTimeView;
    protected View mLineView;
    protected TextView mTotalTimeView;

    public PlayTimeLayout(Context context) {
        super(context);
        init(context);
    }

    public PlayTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs in every constructor, so the three views exist before any child from a layout file is
     * added, and any such child follows them.
     */
    protected void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTimeView = newTextView(context);
        addView(mTimeView);

        mLineView = new View(context);
        mLineView.setBackgroundColor(Color.WHITE);
        // The dash is 6 by 1, passed through getPxInt, with the overridable margin on each side.
        // With the default of 4 it takes 14 across in all.
        LayoutParams lineParams = new LayoutParams(GlobalResource.getPxInt(6), GlobalResource.getPxInt(1));
        lineParams.leftMargin = getLineViewHorizontalMargin();
        lineParams.rightMargin = getLineViewHorizontalMargin();
        addView(mLineView, lineParams);

        mTotalTimeView = newTextView(context);
        addView(mTotalTimeView);
    }

    private TextView newTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(11);
        return textView;
    }

    /**
     * Read twice in init, once for each side. An override is called from the constructor, so it
     * can't rely on the subclass's own fields being set.
     */
    protected int getLineViewHorizontalMargin() {
        return GlobalResource.getPxInt(4);
    }

    /**
     * The labels were created in init, so they are never null here. Both strings are rebuilt on
     * each call, so callers pass the total again even when only the current time changed.
     */
    public void setTime(double seconds, double totalSeconds) {
        mTimeView.setText(Time.valueOf(seconds).toTimeString(Time.TimeStringType.TIME_FORMAT));
        mTotalTimeView.setText(Time.valueOf(totalSeconds).toTimeString(Time.TimeStringType.TIME_FORMAT));
    }

    /** Sits centred on the bottom edge of the rendering layout. */
    public void refreshLayout(GLLayout glLayout) {
        // With wrap-content width and both start and end constrained, the view is centred
        // horizontally. The bottom margin of 8, through getPxInt, lifts it off the edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.bottomToBottom = glLayout.getId();
        params.startToStart = glLayout.getId();
        params.endToEnd = glLayout.getId();
        params.bottomMargin = GlobalResource.getPxInt(8);
        setLayoutParams(params);
    }
}
