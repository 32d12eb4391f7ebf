/*
 * Base view for a music row that holds its play state. It starts in PAUSE, and setState only
 * stores the new state without redrawing, so subclasses must show the change themselves. Every
 * constructor runs init, so the row has an id even when created in code.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Base of a music row: it keeps the row's play state (playing, paused, or still in the cloud);
 * subclasses bind the views and show the state.
 */
public class DetailTopLayout extends RefConstraintLayout {

    public enum State {
        PLAY,
        PAUSE,
        CLOUD
    }

    /**
     * Starts as PAUSE until a caller sets another state.
     */
    protected State mState = State.PAUSE;

    public DetailTopLayout(Context context) {
        super(context);
        init();
    }

    public DetailTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; gives the view an id when it has none.
     */
    protected void init() {
        // A generated id is given only when the view has none, so one from XML wins.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * Only records the state; showing it is left to subclasses.
     */
    public void setState(State state) {
        mState = state;
    }

}
