/*
 * Routes a timeline view's touch events either to a multi-finger timeline gesture or to a
 * single-finger trimmer gesture, and passes each trimmer callback on to every registered listener.
 * Named instances live in a static list: newManager creates and appends one, manager(name) finds
 * one by name, manager() returns the newest, and destroyManager releases and removes one. A second
 * finger that lands during a trimmer drag or edge move ends that move and blocks touch until the
 * pointer sequence finishes. The target view set here is shared with the trimmer gesture and is
 * the reference view for the point conversion helpers.
 */
package com.privodex.ui.timeline.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerGestureListener;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;

import java.util.ArrayList;

public class TimelineGestureManager {

    /**
     * Registry of live managers, null whenever none exist; lookups lock on the list object itself.
     */
    private static ArrayList<TimelineGestureManager> sharedInstanceArray;
    /**
     * Linear search by equals on the name, so with duplicate names the earliest added match is
     * returned; null when the registry is absent or nothing matches.
     */
    public static TimelineGestureManager manager(String name) {
        ArrayList<TimelineGestureManager> list = sharedInstanceArray;
        if (list == null) return null;
        synchronized(list) {
            for (TimelineGestureManager manager : list) {
                if (manager.getName().equals(name)) return manager;
            }
        }
        return null;
    }
    /**
     * The last element is the most recently created manager still registered.
     */
    public static TimelineGestureManager manager() {
        ArrayList<TimelineGestureManager> list = sharedInstanceArray;
        if (list == null) return null;
        synchronized(list) {
            if (list.size() > 0) return list.get(list.size()-1);
        }
        return null;
    }
    /**
     * The registry is created lazily, and names are not checked for duplicates.
     */
    public static void newManager(Context context, String name) {
        if (sharedInstanceArray == null) sharedInstanceArray = new ArrayList<TimelineGestureManager>();
        synchronized(sharedInstanceArray) {
            sharedInstanceArray.add(new TimelineGestureManager(context, name));
        }
    }
    /**
     * The nested manager(name) call locks the same list again, which Java's reentrant monitors
     * allow. An emptied registry is reset to null so that manager() returns null until the next
     * newManager.
     */
    public static void destroyManager(String name) {
        synchronized(sharedInstanceArray) {
            TimelineGestureManager manager = manager(name);
            if (manager != null) {
                manager.destroy();
                sharedInstanceArray.remove(manager);
            }
        }
        if (sharedInstanceArray.size() <= 0) {
            sharedInstanceArray = null;
        }
    }
    private ArrayList<TimelineGestureListener> mListeners;
    public TrimmerGesture mTrimmerGesture;
    private TimelineGesture mTimelineGesture;
    public TrimmerGestureListener mTrimmerGestureListener;
    private TimelineGesture.OnListener mListener;
    private ViewGroup mTargetView;
    private String mName;
    /**
     * Cleared when a second finger interrupts a trimmer drag or edge move, and set again by
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean mTouchAvailable;

    /**
     * Instances are kept in a shared list; create them with newManager() and look them up with manager().
     */
    private TimelineGestureManager(Context context, String name) {
        // Must run before the TrimmerGesture is built, or that gesture would receive the
        // still-null listener field.
        initGestureListener();
        mTimelineGesture = new TimelineGesture(context);
        mTrimmerGesture = new TrimmerGesture(context, mTrimmerGestureListener);
        mListeners = new ArrayList<TimelineGestureListener>();
        mName = name;

        mTouchAvailable = true;
    }

    /**
     * Both gesture handlers are destroyed and dropped, so onTouchEvent and the other delegating
     * methods must not be called on this instance afterwards.
     */
    private void destroy() {
        mListeners = null;
        mTimelineGesture.destroy();
        mTimelineGesture = null;
        mTrimmerGesture.destroy();
        mTrimmerGesture = null;
        mTrimmerGestureListener = null;
        mTimelineGesture = null;
        mListener = null;
        mTargetView = null;
    }

    public void initGestureListener() {
        // Each callback forwards to the listener method of matching name; the null check covers
        // callbacks that arrive after destroy cleared the list. Select and unselect pass on only
        // the layout, not the points.
        mTrimmerGestureListener = new TrimmerGestureListener() {
            @Override public void onSelected(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerSelected(trimmerLayout);
                }
            }
            @Override public void onUnselected(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerUnselected(trimmerLayout);
                }
            }
            @Override public void onDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerDragBegan(trimmerLayout, points);
                }
            }
            @Override public void onDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerDragMoved(trimmerLayout, points);
                }

            }
            @Override public void onDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerDragEnded(trimmerLayout, points);
                }
            }
            @Override public void onEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position edgePosition) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerEdgeBegan(trimmerLayout, points, edgePosition);
                }
            }
            @Override public void onEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position edgePosition) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerEdgeMoved(trimmerLayout, points, edgePosition);
                }
            }
            @Override public void onEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position edgePosition) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onTrimmerEdgeEnded(trimmerLayout, points, edgePosition);
                }
            }
            @Override public void onBlankTapped(TrimmerTouchPoints points) {
                if (mListeners != null && mListeners.size() > 0) {
                    for (TimelineGestureListener listener : mListeners) listener.onBlankTapped(points);
                }
            }
        };
    }

    /**
     * The intercept decision belongs wholly to the trimmer gesture; it is false once that gesture
     * is gone.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTrimmerGesture != null) return mTrimmerGesture.onInterceptEvent(event);
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // The flag is read before the reset below, so the up or cancel event that re-enables touch
        // is still rejected. Example: one finger drags a trimmer, a second finger lands, the drag
        // ends and moves are refused, the final ACTION_UP sets the flag but returns false, and the
        // next touch sequence is handled normally.
        boolean touchAvaliable = mTouchAvailable;

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mTouchAvailable = true;
        }
        if (!touchAvaliable) return false;
        
        // Multi-pointer events go to the timeline gesture unless the trimmer is in the middle of a
        // drag or edge move.
        if (pointerCount > 1) {
            if (mTrimmerGesture.isEdgeBegan() || mTrimmerGesture.isDragBegan()) {
                // Ends the trimmer move as if the finger had lifted, so listeners receive the
                // ended callback before touch is blocked.
                mTrimmerGesture.actionUp(event);
                mTouchAvailable = false;
                return false;
            }
            return mTimelineGesture.onTouchEvent(event);
        }
        // On single-pointer events the timeline gesture gets null instead of the event, and the
        // trimmer gesture's result is returned.
        mTimelineGesture.onTouchEvent(null);
        return mTrimmerGesture.onTouchEvent(event);
    }

    /**
     * The trimmer gesture receives the same view, so both work in one coordinate space.
     */
    public void setTargetView(ViewGroup view) {
        mTargetView = view;
        mTrimmerGesture.setTargetView(view);
    }

    public ViewGroup getTargetView() { return mTargetView; }

    public TimelineGesture getTimelineGesture() { return mTimelineGesture; }

    /**
     * The list does not check for duplicates, so a listener added twice is called twice for each
     * event.
     */
    public void addGestureListener(TimelineGestureListener listener) {
        mListeners.add(listener);
    }

    public void removeGestureListener(TimelineGestureListener listener) {
        mListeners.remove(listener);
    }

    public TrimmerTouchPoints getPoints() { return mTrimmerGesture.getPoints(); }

    /**
     * GeometryUtil converts between the last target view set and the given view; the target is
     * null until setTargetView has been called.
     */
    public Point getLocalPoint(Point point, View view) {
        return GeometryUtil.convertPoint(point, mTargetView, view);
    }

    public PointF getLocalPointF(PointF point, View view) {
        return GeometryUtil.convertPointF(point, mTargetView, view);
    }

    public TrimmerGesture.GestureMode getTrimmerGestureMode() {
        return mTrimmerGesture.getMode();
    }

    public String getName() {
        return mName;
    }
}
