/*
 * Base class whose empty methods let a subclass override only the callbacks it needs. Drags and
 * edge pans each come as Began, Moved and Ended calls, and the edge calls also carry which edge is
 * involved. The raw detector callbacks keep SimpleOnGestureListener's defaults, which return
 * false.
 */
package com.privodex.ui.timeline.trimmer.model;

import android.view.GestureDetector;

import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

/**
 * What TrimmerGesture recognises on the trimmers: selection, a body drag, an edge pan, or a tap
 * on blank space. It is also the gesture detector's listener, so it can see the raw gestures.
 * Every callback is a no-op unless overridden.
 */
public class TrimmerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public void onSelected(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onUnselected(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) { }

    public void onEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) { }

    public void onEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) { }

    /**
     * Takes no trimmer, as the tap falls on none.
     */
    public void onBlankTapped(TrimmerTouchPoints points) { }
}
