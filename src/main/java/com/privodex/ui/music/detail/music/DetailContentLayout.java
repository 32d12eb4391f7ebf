/*
 * Base view for the expanded area under a music row. Every constructor runs init, so the view has
 * an id even when built in code, and destroy is an empty hook that subclasses override to let go
 * of their views and gestures.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Base of the expanded area under a music row (trimmer, volume and function buttons); subclasses bind the views in onFinishInflate.
 */
public class DetailContentLayout extends RefConstraintLayout {

    public DetailContentLayout(Context context) {
        super(context);
        init();
    }

    public DetailContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; gives the view an id when it has none.
     */
    protected void init() {
        // A view inflated with its own id keeps it; only views without one, such as those built in
        // code, get a generated id.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
    }

    /**
     * Releases what the area holds; subclasses free their views and gestures.
     */
    public void destroy() {
    }

}
