/*
 * A plain View whose onTouchEvent consumes every event and which fills its RelativeLayout parent.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Full-size overlay that swallows every touch while it is visible, so nothing under it reacts
 * during the gallery's animations.
 */
public class GalleryNonTouchView extends View {

    public GalleryNonTouchView(Context context) {
        super(context);
        // RelativeLayout params, so the parent is a RelativeLayout, where MATCH_PARENT covers it
        // fully.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event, including the down event, keeps the gesture from reaching the
        // views beneath.
        return true;
    }
}
