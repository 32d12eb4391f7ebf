/*
 * Base view for the clip track editor of the music detail screen. All three constructors run init,
 * so the view always has an id, whether it was inflated or built in code.
 */
package com.privodex.ui.music.detail.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Base of the clip track editor of the music detail screen; subclasses bind the views in onFinishInflate.
 */
public class DetailTrackLayout extends RefConstraintLayout {

    public DetailTrackLayout(Context context) {
        super(context);
        init();
    }

    public DetailTrackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; gives the view an id when it has none.
     */
    protected void init() {
        // An id already set, for example by XML, is left alone.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
    }

}
