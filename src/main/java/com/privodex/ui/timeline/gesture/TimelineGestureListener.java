/*
 * Gathers the trimmer's touch callbacks into one class: selection changes, whole-trimmer drags,
 * edge drags and blank taps, each carrying the TrimmerLayout and the TrimmerTouchPoints where they
 * apply.
 */
package com.privodex.ui.timeline.gesture;

import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

/**
 * Receives the trimmer gestures that TimelineGestureManager relays. Every callback is a no-op;
 * subclasses override the ones they need.
 */
public class TimelineGestureListener {

    public void onTrimmerSelected(TrimmerLayout trimmerLayout) { }

    public void onTrimmerUnselected(TrimmerLayout trimmerLayout) { }

    public void onTrimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onTrimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    public void onTrimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) { }

    /**
     * The edge callbacks differ from the drag callbacks only in position, which names the edge of
     * trimmerLayout being worked.
     */
    public void onTrimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) { }

    public void onTrimmerEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) { }

    public void onTrimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) { }

    /**
     * The only callback with no TrimmerLayout; it gets just the touch points.
     */
    public void onBlankTapped(TrimmerTouchPoints points) { }
}
