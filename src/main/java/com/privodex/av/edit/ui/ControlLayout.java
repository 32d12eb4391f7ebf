/*
 * Once inflation finishes, it scans its direct children to find the play button by id and the
 * timeline wrapper by type, and wires the button's taps to one shared click listener that forwards
 * them to the single OnEventListener. Callers then set the button's state through setPlayPause and
 * setPlayButtonEnabled, and reach the timeline through the two getters. Every method checks for a
 * missing child, so a layout without the button or the timeline leaves those calls doing nothing
 * or returning null. destroy drops the listener and passes destroy on to the timeline wrapper.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.TimelineLayout;

/**
 * The control bar under the player: its play button (av_play_button) and the timeline. Taps on
 * its buttons reach the listener with the button.
 */
public class ControlLayout extends RefConstraintLayout {

    public interface OnEventListener {
        void onControlLayout(ControlLayout controlLayout, View view);
    }

    protected OnEventListener mEventListener;
    protected ImageView mPlayButton;
    protected TimelineWrapLayout mTimelineWrapLayout;

    /**
     * One listener serves every button, so the OnEventListener gets the tapped view and must tell
     * buttons apart by it. The listener field is read at tap time, so taps after destroy go
     * nowhere.
     */
    protected OnClickListener mButtonListener = (view) -> {
        if (mEventListener != null) {
            mEventListener.onControlLayout(this, view);
        }
    };

    public ControlLayout(Context context) {
        super(context);
    }

    public ControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only direct children are scanned, so a play button or timeline nested deeper stays null.
        // If several children match, the last one is kept.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getId() == R.id.av_play_button && view instanceof ImageView) {
                mPlayButton = (ImageView) view;
                mPlayButton.setOnClickListener(mButtonListener);
            } else if (view instanceof TimelineWrapLayout) {
                mTimelineWrapLayout = (TimelineWrapLayout) view;
            }
        }
        // The bar takes a tap on itself, so it never reaches what lies under it.
        setClickable(true);
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /** The play button shows pause (selected) while playing. */
    public void setPlayPause(boolean playing) {
        if (mPlayButton != null) {
            mPlayButton.setSelected(playing);
        }
    }

    public void setPlayButtonEnabled(boolean enabled) {
        if (mPlayButton != null) {
            mPlayButton.setEnabled(enabled);
        }
    }

    /**
     * Null when no TimelineWrapLayout child was inflated.
     */
    public TimelineWrapLayout getTimelineWrapLayout() {
        return mTimelineWrapLayout;
    }

    public TimelineLayout getTimelineLayout() {
        return mTimelineWrapLayout != null ? mTimelineWrapLayout.getTimelineLayout() : null;
    }

    /**
     * The play button keeps its click listener, but with mEventListener cleared its taps reach no
     * one.
     */
    public void destroy() {
        mEventListener = null;
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.destroy();
        }
    }
}
