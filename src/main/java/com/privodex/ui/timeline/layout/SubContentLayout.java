/*
 * Hosts the sub-track area of a timeline: a FrameLayout that stacks SubTrackLayout rows holding
 * TrimmerLayout views, plus a faint guide row under the last track that appears when a drag would
 * create a new track. Gesture callbacks from the listener built in initTrimmerGestureListener
 * route edge resizes and whole-trimmer drags into the trimmerEdge* and trimmerDrag* methods. Those
 * methods convert touch points into this layout's coordinates, move a floating focus copy of the
 * dragged trimmer, and start or stop auto-scroll, whose listener replays the same moves with the
 * scroll distance added. Track layouts are registered in the shared SubTrackManager singleton,
 * which most lookups read back. During a drag, a NONE, BEGIN, END magnetic state machine snaps the
 * trimmer's edges to nearby trimmers, clips or the playhead and fires a short vibration.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class SubContentLayout extends FrameLayout implements TimelineInterface.RulerInterface {

    /**
     * Shared SubTrackManager singleton taken in init; every track created here is registered in
     * it, and destroy sets this to null, which is why several callbacks null-check it.
     */
    private SubTrackManager mTrackManager;

    /**
     * Gesture callbacks handed out through getGestureListener; each one forwards to the matching
     * trimmer method below and then notifies the track manager.
     */
    private TimelineGestureListener mListener;
    /**
     * Passed to startAutoScroll by both the edge-resize and the body-drag paths, so the same
     * listener serves both gesture modes.
     */
    private TimelineAutoScrollHelperListener mAutoScrollListener;

    /**
     * Extra row placed one slot below the last real track; it is only shown, never registered with
     * the track manager, and stays INVISIBLE unless a drag passes below the last track.
     */
    private SubTrackLayout mGuideTrackLayout;
    private TimelineRuler mRuler;
    /**
     * Floating copy of the trimmer being dragged; it is non-null only between trimmerDragBegan and
     * trimmerDragEnded, and dragFocusTrimmer does nothing while it is null.
     */
    private TrimmerLayout mFocusTrimmer;
    /**
     * Trimmer whose edge is being resized; set in trimmerEdgeBegan and cleared in trimmerEdgeEnded
     * so the auto-scroll listener knows which trimmer to keep resizing.
     */
    private TrimmerLayout mEdgeTrimmer;
    /**
     * Time range and track index of the dragged trimmer captured at drag start; trimmerDragEnded
     * restores them when the drop position overlaps another trimmer.
     */
    private TimeRange mCacheTimeRange;
    private int mCacheTrackIndex;

    /**
     * One-shot 50 ms effect built in init and used by occurImpact on API levels that take a
     * VibrationEffect.
     */
    protected VibrationEffect mVibrationEffect;

    /**
     * Remembers whether the guide row is visible so trimmerDragMoved vibrates only on the
     * hidden-to-shown transition, not on every move.
     */
    private boolean mGuideTrackShown = false;

    private boolean testBackgroundColor;

    /**
     * Snap state: NONE means free, BEGIN means held at a snapped position, END means just released
     * and waiting to move away before snapping again.
     */
    private SubTrackLayout.MagneticState mMagneticState;
    /**
     * Pixel x at which the trimmer was snapped (in BEGIN) or released (in END); checkBeginMagnetic
     * and checkEndMagnetic measure the finger against it.
     */
    private double mCacheMagPositionX = 0.0;
    /**
     * Pull distance accumulated while held in BEGIN; once it exceeds the release threshold in
     * checkEndMagnetic the snap lets go.
     */
    private float mMagStrength = 0.0f;

    /**
     * 트랙 수 제한에 활용되는 변수
     * default : 999
     */
    private int mMaxTrackCount = 999;

    /**
     * 새로운 트랙을 생성할 것인지 결정하는 변수
     * default : true
     */
    private boolean mAddTrackEnabled = true;

    /**
     * The only constructor takes just a Context and runs init with no attributes.
     */
    public SubContentLayout(Context context) {
        super(context);
        init(null);
    }

    /**
     * Order matters: the track manager must be set before initTrackLayouts, because
     * addTrackLayoutLast registers each row with it, and the guide row must come after the tracks
     * because its index is read from the last track.
     */
    protected void init(AttributeSet attrs) {
        Log.d("JBTEST", "INIT SUB CONTENT LAYOUT");
        mTrackManager = SubTrackManager.manager();
        initTrackLayouts();
        initGuideTrackLayout();
        initTrimmerGestureListener();
        initAutoScrollHelperListener();

        // The null check lets a subclass assign its own effect before init runs; otherwise the 50
        // ms default is used.
        if (mVibrationEffect == null) {
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        mMagneticState = SubTrackLayout.MagneticState.NONE;
    }

    /**
     * Destroys the shared SubTrackManager and drops references; child views stay attached, and
     * later calls that reach mTrackManager without a null check would no longer have a manager.
     */
    public void destroy() {
        SubTrackManager.destroy();
        mTrackManager = null;
        mVibrationEffect = null;
        mGuideTrackLayout = null;
        mRuler = null;
        mFocusTrimmer = null;
        mEdgeTrimmer = null;
        mListener = null;
        mAutoScrollListener = null;
    }

    // init track gesture listener
    public void initTrimmerGestureListener() {
        // Each select, unselect and drag callback first checks that the trimmer is registered in
        // the shared manager, so trimmers it does not know are ignored.
        mListener = new TimelineGestureListener() {

            @Override
            public void onTrimmerSelected(TrimmerLayout tv) {
                if (!SubTrackManager.manager().hasTrimmer(tv)) return;

                if (mTrackManager != null) {
                    mTrackManager.selectedTrimmer(tv);
                }
            }

            @Override
            public void onTrimmerUnselected(TrimmerLayout tv) {
                if (!SubTrackManager.manager().hasTrimmer(tv)) return;

                if (mTrackManager != null) {
                    mTrackManager.unselectedTrimmer(tv);
                }
            }

            @Override
            public void onTrimmerDragBegan(TrimmerLayout tv, TrimmerTouchPoints points) {
                // The layout work runs before the event is sent, so by the time listeners hear of
                // the drag the focus copy already exists and the original is hidden.
                trimmerDragBegan(tv, points);
                if (mTrackManager != null) mTrackManager.sendTrimmerDragBeganEvent(tv, tv.getItem(), null);
            }

            @Override
            public void onTrimmerDragMoved(TrimmerLayout tv, TrimmerTouchPoints points) {
                trimmerDragMoved(tv, points);
            }

            @Override
            public void onTrimmerDragEnded(TrimmerLayout tv, TrimmerTouchPoints points) {
                trimmerDragEnded(tv, points);
                if (mTrackManager != null) mTrackManager.sendTrimmerDragCompletedEvent(tv, tv.getItem(), null);
            }

            @Override
            public void onTrimmerEdgeBegan(TrimmerLayout tv, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                trimmerEdgeBegan(tv, points, position);
                if (mTrackManager != null) mTrackManager.sendTrimmerChangeBeganEvent(tv, tv.getItem(), null);
            }

            @Override
            public void onTrimmerEdgeMoved(TrimmerLayout tv, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                trimmerEdgeMoved(tv, points, position);
                if (mTrackManager != null) mTrackManager.sendTrimmerChangeMovedEvent(tv, tv.getItem(), null);
            }

            @Override
            public void onTrimmerEdgeEnded(TrimmerLayout tv, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                trimmerEdgeEnded(tv, points, position);
                if (mTrackManager != null) mTrackManager.sendTrimmerChangeEnded(tv, tv.getItem(), null);
            }

            @Override
            public void onBlankTapped(TrimmerTouchPoints points) {
                // A tap on empty space clears whichever trimmer the manager reports as selected.
                TrimmerLayout selectedTrimmer = mTrackManager.getSelectedTrimmer();
                mTrackManager.unselectedTrimmer(selectedTrimmer);
            }

        };
    }

    public void initAutoScrollHelperListener() {
        // Called repeatedly while auto-scrolling; it rebuilds the touch point from the gesture
        // manager's last points, converts it into this layout and adds the scroll distance, so the
        // edge or copy follows the content that scrolled under a still finger.
        mAutoScrollListener = new TimelineAutoScrollHelperListener() {
            @Override
            public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, Point distance, Point velocity) {

                TimelineGestureManager gestureManager = TimelineGestureManager.manager();

                TrimmerGesture.GestureMode mode = gestureManager.getTrimmerGestureMode();
                TrimmerTouchPoints touchPoints   = new TrimmerTouchPoints(gestureManager.getPoints());
                com.privodex.geometry.PointF  touchPoint  = gestureManager.getLocalPointF(touchPoints.getPoint(), contentLayout());
                touchPoint.set(touchPoint.x + distance.x, touchPoint.y + distance.y);

                // PAN_LEFT and PAN_RIGHT mean an edge resize and map to the matching edge
                // position; PRESS means a whole-trimmer drag, which moves the focus copy instead.
                if (mode == TrimmerGesture.GestureMode.PAN_LEFT || mode == TrimmerGesture.GestureMode.PAN_RIGHT) {
                    TrimmerEdgeView.Position position;
                    if (mode == TrimmerGesture.GestureMode.PAN_RIGHT) {
                        position = TrimmerEdgeView.Position.RIGHT;
                    } else {
                        position = TrimmerEdgeView.Position.LEFT;
                    }

                    // The edge trimmer is looked up again by its own track index, since the
                    // auto-scroll callback carries no trimmer reference of its own.
                    if (mEdgeTrimmer != null) {
                        int trackIndex = mEdgeTrimmer.getTrackIndex();
                        SubTrackLayout subTrackLayout = getTrackLayout(trackIndex);
                        if (subTrackLayout != null) {
                            subTrackLayout.trimmerEdgeMoved(mEdgeTrimmer, touchPoint, position);
                        }
                    }
                } else if (mode == TrimmerGesture.GestureMode.PRESS) {
                    // drag moved
                    if (mFocusTrimmer != null) {
                        // dragFocusTrimmer uses this scroll distance instead of the finger's
                        // change while auto-scroll is running.
                        dragFocusTrimmer(touchPoints, distance);
                    }
                }
            }
        };
    }

    /**
     * Creates the default three rows, numbered 0 to 2 by addTrackLayoutLast, and reserves bottom
     * padding under them.
     */
    public void initTrackLayouts() {
        for (int i = 0; i < defaultTrackCount(); i++) {
            addTrackLayoutLast();
        }

        setPadding(0, 0, 0, defaultBottomPadding());
    }

    public void initGuideTrackLayout() {
        // The guide sits one index past the last track; with tracks 0 to 2 it gets index 3 and the
        // top margin trackTopPadding(3).
        int trackIndex = getLastTrackLayout().getTrackIndex() + 1;

        mGuideTrackLayout = new SubTrackLayout(getContext());
        // White at alpha 20 of 255 gives a faint tint that marks where a new row would appear.
        mGuideTrackLayout.setBackgroundColor(Color.argb(20, 255, 255, 255));
        mGuideTrackLayout.setVisibility(View.INVISIBLE);
        mGuideTrackLayout.setRuler(mRuler);
        mGuideTrackLayout.setId(View.generateViewId());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultTrackHeight());
        params.topMargin = trackTopPadding(trackIndex);
        // Unlike real tracks, which start at leftMargin 0, the guide is inset by the handle width
        // on both sides.
        params.leftMargin = SubLayout.defaultHandleWidth();
        params.rightMargin = SubLayout.defaultHandleWidth();
        mGuideTrackLayout.setLayoutParams(params);
        addView(mGuideTrackLayout);
    }

    /**
     * Called after each track add or remove so the guide stays one slot below the last track; it
     * changes the existing params object in place, so the new margin takes effect on the next
     * layout pass.
     */
    public void refreshGuideTrackLayout() {
        if (mGuideTrackLayout == null) return;

        int trackIndex = getLastTrackLayout().getTrackIndex() + 1;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGuideTrackLayout.getLayoutParams();
        params.topMargin = trackTopPadding(trackIndex);
    }

    /**
     * Switches visibility at once and records the state that trimmerDragMoved compares against
     * before vibrating.
     */
    public void animateGuideTrackLayoutShown(boolean shown) {
        mGuideTrackShown = shown;

        if (shown) mGuideTrackLayout.setVisibility(View.VISIBLE);
        else mGuideTrackLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Addon items choose their own TrimmerLayout subclass, built through reflection with a
     * (Context, int) constructor that receives the handle width; if reflection fails the trace is
     * printed and null is returned. Other items get a plain TrimmerLayout, and a null item returns
     * null.
     */
    public TrimmerLayout createTrimmer(TimelineItem item) {
        if (item == null) return null;

        TrimmerLayout tv = null;
        if (item instanceof TimelineAddonItem) {
            try {
                tv = (TrimmerLayout) item.getTrimmerClass().getConstructor(Context.class, int.class).newInstance(getContext(), SubLayout.defaultHandleWidth());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            tv = new TrimmerLayout(getContext());
        }

        if (tv != null) {
            tv.setItem(item);
            // Each trimmer gets a fresh view id so it can be told apart from sibling views.
            tv.setId(View.generateViewId());
        }

        return tv;
    }

    public boolean addTrimmer(TimelineItem item, int trackIndex) {
        TrimmerLayout tv = createTrimmer(item);
        return addTrimmer(tv, trackIndex);
    }

    /**
     * Adds rows until trackIndex exists and uses the row created at exactly that index as the
     * target. Example: with 3 tracks and index 5, the loop adds rows 3 and 4, then adds row 5 and
     * targets it. Returns false when no ruler has been set yet.
     */
    public boolean addTrimmer(TrimmerLayout tv, int trackIndex) {
        SubTrackLayout targetLayout = getTrackLayout(trackIndex);

        // add tracks if not exists at trackIndex
        while (trackIndex >= getTrackCount()) {
            if (getTrackCount() == trackIndex) {
                targetLayout = addTrackLayoutLast();
            } else {
                addTrackLayoutLast();
            }
        }

        // The ruler is pushed into both the trimmer and the row here, because rows built during
        // init were created before setRuler could supply one.
        if (targetLayout != null && mRuler != null) {
            tv.setRuler(mRuler);
            targetLayout.setRuler(mRuler);
            targetLayout.addTrimmer(tv);
            return true;
        }

        return false;
    }

    /**
     * Returns true whenever the row exists, whether or not the trimmer was actually in it.
     */
    public boolean removeTrimmer(TrimmerLayout tv, int trackIndex) {
        SubTrackLayout targetLayout = getTrackLayout(trackIndex);

        if (targetLayout != null) {
            targetLayout.removeTrimmer(tv);
            return true;
        } else {
            return false;
        }
    }

    public boolean removeTrimmer(TimelineItem item, int trackIndex) {
        SubTrackLayout targetLayout = getTrackLayout(trackIndex);

        if (targetLayout != null) {
            // The row removes the trimmer by the item's integer identifier, not by view reference.
            targetLayout.removeTrimmer(item.getIdentifier().intValue());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties every row but keeps the row layouts themselves.
     */
    public void removeAllTrimmer() {
        for (int i = 0; i < getTrackCount(); i++) {
            SubTrackLayout targetLayout = getTrackLayout(i);
            targetLayout.removeAllTrimmer();
        }
    }

    /**
     * The track index is updated between removal and re-adding so the trimmer already reports its
     * destination row when it is added there.
     */
    public void moveTrimmer(TrimmerLayout tv, int originTrackIndex, int destTrackIndex) {
        removeTrimmer(tv, originTrackIndex);
        tv.setTrackIndex(destTrackIndex);
        addTrimmer(tv, destTrackIndex);
    }

    /**
     * Snapshots the trimmer's current geometry before the resize and remembers it so the
     * auto-scroll listener can keep resizing it.
     */
    public void trimmerEdgeBegan(TrimmerLayout tv, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        if (!SubTrackManager.manager().hasTrimmer(tv)) return;

        tv.cache();

        mEdgeTrimmer = tv;
    }

    /**
     * Applies the edge move directly only when not auto-scrolling; while scrolling, the
     * auto-scroll listener moves the edge instead, so the edge is updated once per frame rather
     * than twice.
     */
    public void trimmerEdgeMoved(TrimmerLayout tv, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        if (!SubTrackManager.manager().hasTrimmer(tv)) return;

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();
        com.privodex.geometry.PointF touchPoint   = points.getPoint();
        points.getDistance();

        com.privodex.geometry.PointF localTouchPoint = gestureManager.getLocalPointF(touchPoint, contentLayout());

        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        SubTrackLayout targetTrackLayout = mTrackManager.getTrackLayout(tv.getTrackIndex());

        if (targetTrackLayout != null && !scrollViewManager.isAutoScrolling()) {
            targetTrackLayout.trimmerEdgeMoved(tv, localTouchPoint, position);
        }

        Rect visibleRect = new Rect();
        // getLocalVisibleRect returns false when this layout has no visible part on screen; all
        // auto-scroll checks below are skipped in that case.
        boolean visible = contentLayout().getLocalVisibleRect(visibleRect);
        com.privodex.geometry.Rect cv = new com.privodex.geometry.Rect(visibleRect);

        if (scrollViewManager.isAutoScrolling() && visible) {
            scrollViewManager.autoScrolling(points, localTouchPoint, cv);
        }

        if (visible) {
            // The minimum trimmer width comes from the ruler, so it is in pixels at the current
            // zoom; Integer.MAX_VALUE leaves the maximum width unbounded.
            int minWidth = (int) mRuler.getPointFromSecond(0.14333333333333334);
            TimelineAutoScrollHelper.State state = scrollViewManager.checkEdgeAutoScrolling(points, tv.getNaturalRectInWindow(), minWidth, Integer.MAX_VALUE, position);

            // A non-IDLE state starts scrolling only if none is running and the state is not
            // UNKNOWN; IDLE stops a running scroll; UNKNOWN neither starts nor stops it.
            if (state != TimelineAutoScrollHelper.State.IDLE) {
                if (!scrollViewManager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                    scrollViewManager.startAutoScroll(state, mAutoScrollListener);
                }
            } else {
                if (scrollViewManager.isAutoScrolling()) {
                    scrollViewManager.stopAutoScroll();
                }
            }
        }
    }

    public void trimmerEdgeEnded(TrimmerLayout tv, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        if (!SubTrackManager.manager().hasTrimmer(tv)) return;

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
        SubTrackLayout targetTrackLayout = mTrackManager.getTrackLayout(tv.getTrackIndex());

        // The point is converted relative to this layout, the same view contentLayout returns.
        com.privodex.geometry.PointF localTouchPoint = gestureManager.getLocalPointF(points.getPoint(), this);

        // Applies a final move when not auto scrolling, and then ends the edge drag.
        if (targetTrackLayout != null) {
            // A last direct move is applied only when not auto-scrolling, so the edge lands on the
            // release point before the row finishes the resize.
            if (!scrollViewManager.isAutoScrolling()) {
                targetTrackLayout.trimmerEdgeMoved(tv, localTouchPoint, position);
            }
            targetTrackLayout.trimmerEdgeEnded(tv, localTouchPoint, position);
        }

        // stop auto scroll if need

        if (scrollViewManager.isAutoScrolling()) {
            scrollViewManager.stopAutoScroll();
        }



        // Clearing this stops the auto-scroll listener from touching the trimmer after the gesture
        // ends.
        mEdgeTrimmer = null;
    }

    public void trimmerDragBegan(TrimmerLayout tv, TrimmerTouchPoints points) {
        // trimmer 영역을 포함한 mFocusTrimmer를 생성하여 올려 놓는다. (기존 트리머는 setVisibility 된다.)

        SubTrackLayout targetTrackLayout = mTrackManager.getTrackLayout(tv.getTrackIndex());
        if (targetTrackLayout != null) {
            // The trimmer's frame is in its row's coordinates; converting it to this layout gives
            // the left margin for the floating copy, while the row's own frame gives the top
            // margin.
            com.privodex.geometry.Rect trimmerRect = new com.privodex.geometry.Rect(tv);

            com.privodex.geometry.Rect converted = trimmerRect;
            converted = GeometryUtil.convertRect(converted, targetTrackLayout, contentLayout());

            com.privodex.geometry.Rect trackRect = new com.privodex.geometry.Rect(targetTrackLayout);

            try {
                // Item and time range are cloned so moving the copy never changes the original; if
                // cloning or creation throws, the trace is printed and no copy exists, so later
                // drag moves and the drag end do nothing.
                TimelineItem item = tv.getItem().clone();

                mCacheTimeRange = tv.getTimeRange().clone();
                mCacheTrackIndex = tv.getTrackIndex();

                mFocusTrimmer = createTrimmer(item);

                if (mFocusTrimmer != null) {
                    mFocusTrimmer.setSelected(false);
                    mFocusTrimmer.showHideContentLayout(false);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tv.getWidth(), targetTrackLayout.getHeight());
                    params.topMargin = trackRect.top();
                    params.leftMargin = converted.left();
                    mFocusTrimmer.setLayoutParams(params);

                    // The original is hidden and the copy is added last, so the copy draws above
                    // every row.
                    tv.setVisibility(INVISIBLE);
                    addView(mFocusTrimmer);
                    mFocusTrimmer.cache();

                    mTrackManager.selectedTrimmer(tv);

                    // The bounce is posted so it runs after the copy is attached; it reads the
                    // field again because the drag may already have ended and cleared it.
                    mFocusTrimmer.post(() -> {
                        TrimmerLayout focusTrimmer = mFocusTrimmer;
                        if (focusTrimmer != null) focusTrimmer.bounceAnimation();
                    });
                    occurImpact();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While auto-scrolling, the copy is moved by the auto-scroll listener, so this method skips
     * dragFocusTrimmer and only updates the guide row and scroll state.
     */
    public void trimmerDragMoved(TrimmerLayout tv, TrimmerTouchPoints points) {
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
        com.privodex.geometry.Point scrollDistance = Point.zero();

        if (scrollViewManager.isAutoScrolling()) {
            scrollDistance = scrollViewManager.getAutoScrollDistance();
        }

        if (!scrollViewManager.isAutoScrolling()) {
            dragFocusTrimmer(points, scrollDistance);
        }

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        // add track if you cross the add track threshold
        PointF localTouchPoint = gestureManager.getLocalPointF(points.getPoint(), this);
        // The guide appears when the finger goes below the last track's bottom and a new row is
        // allowed; the vibration fires only when it first appears.
        if (needToAddTrack(localTouchPoint.y)) {
            if (!mGuideTrackShown) {
                animateGuideTrackLayoutShown(true);
                occurImpact();
            }
        } else {
            if (mGuideTrackShown) {
                animateGuideTrackLayoutShown(false);
            }
        }

        Rect visibleRect = new Rect();
        boolean visible = contentLayout().getLocalVisibleRect(visibleRect);
        com.privodex.geometry.Rect cv = new com.privodex.geometry.Rect(visibleRect);

        // A running scroll is fed the latest touch point and visible rect on every move, before
        // deciding whether to keep, start or stop it.
        if (scrollViewManager.isAutoScrolling()) {
            scrollViewManager.autoScrolling(points, localTouchPoint, cv);
        }

        if (visible) {
            // auto scroll가 필요하면 시작한다.
            TimelineAutoScrollHelper.State state = scrollViewManager.checkDragAutoScrolling(points, localTouchPoint, cv);
            if (state != TimelineAutoScrollHelper.State.IDLE) {
                if (!scrollViewManager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                    scrollViewManager.startAutoScroll(state, mAutoScrollListener);
                }
            } else {
                if (scrollViewManager.isAutoScrolling()) {
                    scrollViewManager.stopAutoScroll();
                }
            }
        }

        tv.refreshScroll();
    }

    /**
     * Auto-scroll is stopped first and its distance kept, so the final dragFocusTrimmer call uses
     * the scroll offset, not the finger's change.
     */
    public void trimmerDragEnded(TrimmerLayout tv, TrimmerTouchPoints points) {
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        com.privodex.geometry.Point scrollDistance = Point.zero();

        if (scrollViewManager.isAutoScrolling()) {
            scrollDistance = scrollViewManager.getAutoScrollDistance();
            scrollViewManager.stopAutoScroll();
        }

        // With no focus copy, for example after drag start failed, the original is left as it is.
        if (mFocusTrimmer == null) return;

        dragFocusTrimmer(points, scrollDistance);

        int originTrackIndex = tv.getTrackIndex();
        int currentTrackIndex = mFocusTrimmer.getTrackIndex();

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();
        PointF localTouchPoint = gestureManager.getLocalPointF(points.getPoint(), this);

        mGuideTrackLayout.setVisibility(View.INVISIBLE);

        // Dropping below the last track appends a new row and targets it, regardless of which row
        // the copy was last over.
        boolean addTrack = needToAddTrack(localTouchPoint.y);
        if (addTrack) {
            addTrackLayoutLast();
            currentTrackIndex = getLastTrackLayout().getTrackIndex();
        }

        // An overlapping drop onto an existing row is cancelled: the cached range and index are
        // put back and the original is raised. Any other drop, including one into a new row, moves
        // the original to the copy's row.
        if (mFocusTrimmer.isOverlapped() && !addTrack) {
            tv.setTimeRange(mCacheTimeRange);
            tv.setTrackIndex(mCacheTrackIndex);
            tv.bringToFront();
        } else {
            moveTrimmer(tv, originTrackIndex, currentTrackIndex);
        }

        // The copy is removed and its caches cleared before the original is shown again and the
        // snap state reset, so the next drag starts from NONE.
        removeView(mFocusTrimmer);
        mFocusTrimmer = null;
        mCacheTimeRange = null;

        tv.setVisibility(View.VISIBLE);

        resetMagnetic();
    }

    /**
     * Positions the floating copy: x is the cached left edge plus the finger's change (or the
     * scroll distance while auto-scrolling), clamped at 0; y jumps to the top of the row under the
     * finger. Example: cached x 120 and change 30 give 150; change -200 gives -80, clamped to 0.
     */
    public void dragFocusTrimmer(TrimmerTouchPoints points, com.privodex.geometry.Point scrollDistance) {
        if (mFocusTrimmer == null) return;

        com.privodex.geometry.PointF distance = points.getDistance();
        // A move with no distance changes nothing, so it returns before touching the cache or the
        // snap state.
        if (distance.x == 0 && distance.y == 0) return;

        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();
        com.privodex.geometry.PointF localPoint = gestureManager.getLocalPointF(points.getPoint(), contentLayout());

        // The copy is cached again on every move, so getCacheRect holds its rect as of this call
        // before the new position is applied.
        mFocusTrimmer.cache();

        com.privodex.geometry.Rect cacheRect = mFocusTrimmer.getCacheRect();

        com.privodex.geometry.PointF changingPoint = points.getChangingDistance();
        if (scrollViewManager.isAutoScrolling()) {
            changingPoint = new PointF(scrollDistance.x, scrollDistance.y);
        }

        TimeRange timeRange = mFocusTrimmer.getTimeRange();
        // The destination row is chosen from the finger's y in this layout; if no row covers that
        // y, the copy is not moved.
        SubTrackLayout targetTrackLayout = mTrackManager.getTrackLayoutFromOffsetY((int) localPoint.y);

        if (targetTrackLayout != null) {
            int trackIndex = targetTrackLayout.getTrackIndex();

            float x = cacheRect.origin.x + changingPoint.x;
            float y = targetTrackLayout.getTop();
            // This value is never read below.
            float actualRightX = x + cacheRect.width();

            if (x < 0) x = 0;

            double resultTranslation = x;

            // snap to nearby trimmer, clip or playhead edges while not auto scrolling
            if (!scrollViewManager.isAutoScrolling()) {
                // In NONE or END the copy may snap: checkBeginMagnetic receives the left edge and
                // the right edge, which is the left plus the duration's width. In BEGIN the copy
                // stays at the snapped x until checkEndMagnetic lets it go.
                if (mMagneticState != SubTrackLayout.MagneticState.BEGIN) {
                    double magneticCheckPosition = checkBeginMagnetic(mFocusTrimmer, resultTranslation, resultTranslation + mRuler.getPointFromTime(mFocusTrimmer.getTimeRange().getDuration()), TrimmerEdgeView.Position.NONE);

                    // checkBeginMagnetic returns -1 when nothing is within range; only a
                    // non-negative result with BEGIN now set moves the copy.
                    if (mMagneticState == SubTrackLayout.MagneticState.BEGIN && magneticCheckPosition >= 0) {
                        resultTranslation = magneticCheckPosition;
                        x = (float) magneticCheckPosition;
                    }

                } else if (mMagneticState == SubTrackLayout.MagneticState.BEGIN) {
                    double magneticCheckPosition = checkEndMagnetic(mFocusTrimmer, resultTranslation, TrimmerEdgeView.Position.NONE);
                    resultTranslation = magneticCheckPosition;
                    x = (float) magneticCheckPosition;
                }
            }

            // The margins are written into the existing params and then applied with
            // setLayoutParams, which requests a new layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFocusTrimmer.getLayoutParams();
            params.leftMargin = (int) x;
            params.topMargin = (int) y;

            // The new start time comes from the possibly snapped pixel position, so a snap also
            // snaps the time; the duration of the range is kept.
            double newTime = mRuler.getSecondFromPoint(resultTranslation);

            timeRange.setStart(new Time(newTime));

            mFocusTrimmer.setTimeRange(timeRange);
            mFocusTrimmer.setTrackIndex(trackIndex);
            mFocusTrimmer.setLayoutParams(params);

            com.privodex.geometry.Rect focusTrimmerRect = mFocusTrimmer.getNaturalRectInWindow();

            // Overlap is tested in window coordinates against the other trimmers in the
            // destination row, leaving out the copy's own identifier; trimmerDragEnded reads this
            // flag.
            if (targetTrackLayout.trimmerIntersects(mFocusTrimmer.getIdentifier(), focusTrimmerRect)) {
                mFocusTrimmer.setOverlapped(true);
            } else {
                mFocusTrimmer.setOverlapped(false);
            }
        }
    }

    /**
     * The new row's index equals the current count, so rows stay numbered 0 to n-1 in the order
     * they were added; it is registered with the manager and the guide moves down one slot.
     */
    public SubTrackLayout addTrackLayoutLast() {
        int trackIndex = getTrackCount();
        SubTrackLayout trackLayout = new SubTrackLayout(getContext());
        trackLayout.setRuler(mRuler);
        trackLayout.setId(View.generateViewId());
        trackLayout.setTrackIndex(trackIndex);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultTrackHeight());
        params.leftMargin = 0;

        int topMargin = trackTopPadding(trackIndex);
        params.topMargin = topMargin;

        trackLayout.setLayoutParams(params);
        addView(trackLayout);
        mTrackManager.addTrackLayout(trackLayout);

        refreshGuideTrackLayout();

        return trackLayout;
    }

    /**
     * Removes the row whose index is count - 1.
     */
    public boolean removeTrackLayoutLast() {
        int trackIndex = mTrackManager.getTrackCount() - 1;
        return removeTrackLayout(trackIndex);
    }

    /**
     * Removes both the view and the manager entry, then moves the guide up.
     */
    public boolean removeTrackLayout(Integer trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            removeView(trackLayout);
            mTrackManager.removeTrackLayout(trackLayout);

            refreshGuideTrackLayout();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Trims back to the default three rows, removing from the highest index down. Example: with 5
     * rows it removes 4, then 3.
     */
    public void resetTrackLayouts() {
        if (mTrackManager.getTrackCount() > defaultTrackCount()) {
            for (int i = (mTrackManager.getTrackCount() - 1); i >= defaultTrackCount(); i--) {
                removeTrackLayout(i);
            }
        }
    }

    public void requestTrackLayout(int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            trackLayout.requestLayout();
        }
    }

    public void requestAllTrackLayout() {
        List<SubTrackLayout> trackLayouts = getTrackLayouts();
        if (trackLayouts != null) {
            for (SubTrackLayout trackLayout : trackLayouts) {
                trackLayout.requestLayout();
            }
        }
    }

    /**
     * Returns this layout, the coordinate space for touch-point conversions and visible-rect
     * checks.
     */
    private SubContentLayout contentLayout() {
        return this;
    }

    public TimelineGestureListener getGestureListener() {
        return mListener;
    }

    public SubTrackManager getTrackManager() {
        return mTrackManager;
    }

    public SubTrackLayout getTrackLayout(Integer trackIndex) {
        return mTrackManager.getTrackLayout(trackIndex);
    }

    public List<SubTrackLayout> getTrackLayouts() {
        return mTrackManager.getTrackLayouts();
    }

    public SubTrackLayout getLastTrackLayout() {
        return mTrackManager.getLastTrackLayout();
    }

    public TrimmerLayout getTrimmer(TimelineItem item) {
        return getTrimmer(item.getIdentifier().intValue());
    }

    public TrimmerLayout getTrimmer(int identifier) {
        return mTrackManager.getTrimmer(identifier);
    }

    public TrimmerLayout getTrimmer(TimelineItem item, int trackIndex) {
        return getTrimmer(item.getIdentifier().intValue(), trackIndex);
    }

    public TrimmerLayout getTrimmer(int identifier, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            return trackLayout.getTrimmer(identifier);
        }

        return null;
    }

    /**
     * Number of rows created by initTrackLayouts and kept by resetTrackLayouts.
     */
    private int defaultTrackCount() {
        return 3;
    }

    private int defaultTrackTopPadding() {
        return GlobalResource.getPxInt(8);
    }

    private int defaultTrackHeight() {
        return GlobalResource.getPxInt(26);
    }

    private int defaultBottomPadding() {
        return GlobalResource.getPxInt(8);
    }

    /**
     * Each row sits one padding gap and one row height below the previous one, less one pixel.
     * With padding P and height H, row 0 is at P - 1px and row 2 at 3P + 2H - 1px.
     */
    public int trackTopPadding(Integer trackIndex) {
        // add padding - 1px
        return defaultTrackTopPadding() * (trackIndex + 1) + (defaultTrackHeight() * trackIndex) -  GlobalResource.getPxInt(1);
    }

    public int getTrackCount() {
        return mTrackManager.getTrackCount();
    }

    public boolean hasTrack(int trackIndex) {
        return mTrackManager.hasTrack(trackIndex);
    }

    /////////////////
    // RULER INTERFACE
    @Override
    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }


    /**
     * Returns snapping to NONE and clears the held position and the pull distance.
     */
    public void resetMagnetic() {
        mMagneticState = SubTrackLayout.MagneticState.NONE;
        mMagStrength = 0.0f;
        mCacheMagPositionX = 0.0;
    }


    ////////////////////
    /// TEST MODE
    public void setTestBackgroundColor(boolean testBackgroundColor) {
        // When enabled the background turns blue; disabling it does not restore the previous
        // background.
        this.testBackgroundColor = testBackgroundColor;

        if (testBackgroundColor) {
            setBackgroundColor(Color.BLUE);
        }
    }

    /**
     * 새로운 트랙을 생성할 것인지 여부
     * 1. 생성이 허용되어 있어야 하며
     * 2. 제한된 트랙 수를 넘어서면 안되고
     * 3. 현재 트랙 위치보다 아래로 드래그 해야한다.
     * @param focusPointY
     */
    protected boolean needToAddTrack(float focusPointY) {
        if (!getAddTrackEnabled()) {
            return false;
        } else if (mTrackManager.getTrackCount() >= getMaxTrackCount()) {
            return false;
        }

        // A negative bottom y from the manager yields false, as does any point at or above the
        // last track's bottom.
        float trackLayoutBottomY = SubTrackManager.manager().getLastTrackLayoutBottomY();

        if (trackLayoutBottomY < 0) {
            return false;
        } else {
            return focusPointY > trackLayoutBottomY;
        }
    }

    /**
     * 서브 컨텐츠 레이아웃에서 트랙 수를 몇개로 제한할 것인지 결정
     * @param maxCount
     */
    public void setMaxTrackCount(int maxCount) {
        // Only needToAddTrack checks this limit; addTrimmer and addTrackLayoutLast add rows
        // without it.
        mMaxTrackCount = maxCount;
    }

    protected int getMaxTrackCount() {
        return mMaxTrackCount;
    }

    /**
     * 새로운 트랙을 생성할 것인지 결정하는 메소드
     * @param enabled
     */
    public void setAddTrackEnabled(boolean enabled) {
        mAddTrackEnabled = enabled;
    }

    public boolean getAddTrackEnabled() {
        return mAddTrackEnabled;
    }


    /**
     * @param trimmer - 마그네틱을 적용할 트리머
     * @param focusPoint - 현재 포지션
     */
    public double checkBeginMagnetic(TrimmerLayout trimmer, double focusPoint, double endFocusPoint, TrimmerEdgeView.Position type) {
        if (mMagneticState == SubTrackLayout.MagneticState.END && Math.abs( focusPoint - mCacheMagPositionX) >= GlobalResource.getPx(6)) {
            mMagneticState = SubTrackLayout.MagneticState.NONE;
            mCacheMagPositionX = 0;
            return -1;
        }
        if (mMagneticState != SubTrackLayout.MagneticState.NONE ) {
            return  -1;
        }

        List<TimeRange> nearestLeftTimeRangeList = getNearestTimeRangeList(focusPoint, TrimmerEdgeView.Position.NONE, trimmer.getIdentifier());
        List<TimeRange> nearestRightTimeRangeList = getNearestTimeRangeList(endFocusPoint, TrimmerEdgeView.Position.NONE, trimmer.getIdentifier());

        Time currentTime = PlayerService.service().getTime();
        // The playhead is a range one pixel wide, so either of its edges can match.
        TimeRange currentTimeRange = new TimeRange(currentTime, mRuler.getTimeFromPoint(GlobalResource.getPxInt(1)));

        nearestLeftTimeRangeList.add(currentTimeRange);
        nearestRightTimeRangeList.add(currentTimeRange);

        TimeRange targetTimeRange = null;
        TrimmerEdgeView.Position standPosition = TrimmerEdgeView.Position.NONE;
        TrimmerEdgeView.Position targetPosition = TrimmerEdgeView.Position.NONE;

        double resultMagPosition = 0.0;
        double differ = -1.0f;

        if (mMagneticState != SubTrackLayout.MagneticState.BEGIN) {
            OptionMap leftOptionMap = getNearestOptions(nearestLeftTimeRangeList, focusPoint, TrimmerEdgeView.Position.LEFT);
            OptionMap rightOptionMap = getNearestOptions(nearestRightTimeRangeList, endFocusPoint, TrimmerEdgeView.Position.RIGHT);

            ArrayList<OptionMap> mapList = new ArrayList<>();

            if (leftOptionMap != null && !leftOptionMap.isEmpty()) mapList.add(leftOptionMap);
            if (rightOptionMap != null && !rightOptionMap.isEmpty()) mapList.add(rightOptionMap);

            for (OptionMap map : mapList) {
                    if (map.isEmpty()) continue;

                    double nearestDistance = (double) map.get("target_differ");
                    int nearestIndex = (int) map.get("target_index");
                    TrimmerEdgeView.Position nearestPosition = (TrimmerEdgeView.Position) map.get("target_position");

                    // The smaller distance wins, and on a tie the left-edge candidate, added
                    // first, is kept.
                    if (differ < 0 || differ > nearestDistance) {
                        differ = nearestDistance;
                        targetTimeRange = (TimeRange) map.get("target_time_range");
                        standPosition = (TrimmerEdgeView.Position) map.get("stand_position");
                        targetPosition = nearestPosition;
                    }
            }
        }

        if (targetTimeRange != null && mMagneticState != SubTrackLayout.MagneticState.BEGIN) {


            double trimDuration = endFocusPoint - focusPoint;

            if (standPosition == TrimmerEdgeView.Position.LEFT) {
                if (targetPosition == TrimmerEdgeView.Position.LEFT) {
                    resultMagPosition = mRuler.getPointFromTime(targetTimeRange.getStart());
                } else if (targetPosition == TrimmerEdgeView.Position.RIGHT) {
                    resultMagPosition = mRuler.getPointFromTime(targetTimeRange.getEnd());
                }
            } else if (standPosition == TrimmerEdgeView.Position.RIGHT) {
                if (targetPosition == TrimmerEdgeView.Position.LEFT) {
                    resultMagPosition = mRuler.getPointFromTime(targetTimeRange.getStart()) - (float) trimDuration;
                } else if (targetPosition == TrimmerEdgeView.Position.RIGHT) {
                    resultMagPosition = mRuler.getPointFromTime(targetTimeRange.getEnd()) - (float) trimDuration;
                }
            }

            // Entering BEGIN stores the snapped x so checkEndMagnetic can hold the trimmer there,
            // and vibrates once.
            mMagneticState = SubTrackLayout.MagneticState.BEGIN;
            mCacheMagPositionX = resultMagPosition;
            occurImpact();
        } else {
            return -1;
        }

        return resultMagPosition;
    }

    /**
     * Adds the distance between the held x and the finger-based x to the pull on each call; above
     * 8.5px of total pull it switches to END and releases at the current x. Example: held at 300,
     * calls at 303, 305, 306 add 3, 5 and 6, and the third call releases at 306. It returns the
     * held x until then.
     */
    public double checkEndMagnetic(TrimmerLayout trimmer, double focusPoint, TrimmerEdgeView.Position type) {
        double roundedFocusPoint = (float) focusPoint;
        mMagStrength += Math.abs(mCacheMagPositionX - roundedFocusPoint);

        if (mMagStrength > GlobalResource.getPx(8.5f)) {
            mMagneticState = SubTrackLayout.MagneticState.END;
            mCacheMagPositionX = roundedFocusPoint;
            mMagStrength = 0;
        }
        return mCacheMagPositionX;
    }

    /**
     * For each range it compares the distance to its start and its end; the closer edge is taken,
     * with ties going to the end (RIGHT). A range is kept if within 3px and closer than any
     * earlier one. Example: focus 200 against a range at 197 to 260 gives LEFT at distance 3. The
     * map stays empty when nothing qualifies.
     */
    public OptionMap getNearestOptions(List<TimeRange> timeRangeList, double focusPoint, TrimmerEdgeView.Position type) {
        double differ;
        double nearestDistance = -1.0f;
        int nearestIndex = 0;
        TrimmerEdgeView.Position nearestPosition = TrimmerEdgeView.Position.NONE;
        OptionMap resultOptionMap = new OptionMap();
        int i = 0;

        for (TimeRange timeRange : timeRangeList) {
            double startPoint = mRuler.getPointFromTime(timeRange.getStart());
            double endPoint = mRuler.getPointFromTime(timeRange.getEnd());
            double startDiffer = Math.abs(focusPoint - startPoint);
            double endDiffer = Math.abs(focusPoint - endPoint);

            if (startDiffer < endDiffer) {
                nearestPosition = TrimmerEdgeView.Position.LEFT;
                differ = startDiffer;
            } else {
                nearestPosition = TrimmerEdgeView.Position.RIGHT;
                differ = endDiffer;
            }

            if (differ <= GlobalResource.getPx(3) && (nearestDistance < 0 || nearestDistance > differ) ) {
                nearestDistance = differ;
                nearestIndex = i;
                resultOptionMap.put("target_differ", differ);
                resultOptionMap.put("target_index", nearestIndex);
                resultOptionMap.put("target_position", nearestPosition);
                resultOptionMap.put("target_time_range", timeRange);
                resultOptionMap.put("stand_position", type);
            }

            i++;

        }

        return resultOptionMap;
    }

    /**
     * x and width come from the ruler's conversion of start and duration, while y and height come
     * from the view itself, so the rect follows time rather than the view's current x.
     */
    public com.privodex.geometry.RectF getTrimmerRect(TrimmerLayout trimmer) {
        if (trimmer != null) {
            TimeRange timeRange = trimmer.getTimeRange();
            float duration = (float) mRuler.getPointFromTime(timeRange.getDuration());
            float start = (float) mRuler.getPointFromTime(timeRange.getStart());

            return new com.privodex.geometry.RectF(start, trimmer.getY(), duration, trimmer.getHeight());
        } else {
            return null;
        }

    }


    // trimmer option
    protected com.privodex.geometry.RectF getNearestRect(double magPosition, TrimmerEdgeView.Position type, int identifier) {
        // The manager's nearest trimmer is rejected when it is the trimmer being moved, so a
        // trimmer never snaps to itself.
        TrimmerLayout trimmer = SubTrackManager.manager().nearestTrimmer(magPosition, type, identifier);
        if (trimmer != null && trimmer.getIdentifier() != identifier) {
            return getTrimmerRect(trimmer);
        } else {
            Log.a("ERROR: NO TRIMMER");
            return null;
        }
    }

    protected TimeRange getNearestTimeRange(double magPosition, TrimmerEdgeView.Position type, int identifier) {
        TrimmerLayout trimmer = SubTrackManager.manager().nearestTrimmer(magPosition, type, identifier);
        if (trimmer != null && trimmer.getIdentifier() != identifier) {
            return trimmer.getTimeRange();
        } else {
            return null;
        }
    }

    // clip option
    protected com.privodex.geometry.RectF getNearestClipRect(double magPosition) {
        // Converts the pixel position to seconds so the ruler can find the clip nearest that time.
        double timeInSecond = mRuler.getSecondFromPoint(magPosition);
        Time getCurrentTime = new Time(timeInSecond);

        return mRuler.nearestClipRect(getCurrentTime);
    }

    protected TimeRange getNearestClipTimeRange(double magPosition) {
        double timeInSecond = mRuler.getSecondFromPoint(magPosition);
        Time getCurrentTime = new Time(timeInSecond);

        return mRuler.nearestClipTimeRange(getCurrentTime);
    }

    /**
     * Holds at most two ranges, the nearest other trimmer and then the nearest clip;
     * checkBeginMagnetic appends the playhead range afterwards.
     */
    protected List<TimeRange> getNearestTimeRangeList(double magPosition, TrimmerEdgeView.Position type, int identifier) {
        ArrayList<TimeRange> resultTimeRangeList = new ArrayList<>();
        TimeRange nearestTimeRange = getNearestTimeRange(magPosition, type, identifier);

        if (nearestTimeRange != null) {
            resultTimeRangeList.add(nearestTimeRange);
        }

        TimeRange nearestClipTimeRange = getNearestClipTimeRange(magPosition);

        if (nearestClipTimeRange != null) {
            resultTimeRangeList.add(nearestClipTimeRange);
        }

        return resultTimeRangeList;
    }


    /**
     * Vibrates only when the device reports a vibrator; from API Q it plays the stored effect,
     * below that a plain 50 ms pulse.
     */
    protected void occurImpact() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(mVibrationEffect);
            } else {
                vibrator.vibrate(50);
            }
        }
    }


}
