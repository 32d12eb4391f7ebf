/*
 * Base view for a clip thumbnail on the music detail track, holding whether its preview plays. The
 * state starts as PAUSE, and setState only records it, so subclasses show the change themselves.
 * Each constructor runs init, so the thumbnail has an id even without one in its layout.
 */
package com.privodex.ui.music.detail.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Base of a clip thumbnail in the music detail track: it keeps whether the clip's preview plays;
 * subclasses bind the views and show the state.
 */
public class DetailTrackThumbnailLayout extends RefConstraintLayout {

    public enum State {
        PLAY,
        PAUSE
    }

    /**
     * PAUSE until set otherwise.
     */
    protected State mState = State.PAUSE;

    public DetailTrackThumbnailLayout(Context context) {
        super(context);
        init();
    }

    public DetailTrackThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTrackThumbnailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; gives the view an id when it has none.
     */
    protected void init() {
        // Only views with no id receive a generated one.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * Stores the state without redrawing.
     */
    public void setState(State state) {
        mState = state;
    }

}
