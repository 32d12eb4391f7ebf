/*
 * Base view for the music detail screen. Each constructor runs init, so the screen always has an
 * id. destroy does nothing here, and subclasses override it to free what they hold.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Base of the music detail screen (top row, content area and background); subclasses bind the views in onFinishInflate.
 */
public class DetailLayout extends RefConstraintLayout {

    public DetailLayout(Context context) {
        super(context);
        init();
    }

    public DetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; gives the view an id when it has none.
     */
    protected void init() {
        // Only views without an id get a generated one, so an id set in XML is kept.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
    }

    /**
     * Releases what the screen holds; subclasses free their views.
     */
    public void destroy() {
    }

}
