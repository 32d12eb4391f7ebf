/*
 * Turns a single-pointer touch stream over a target view group into trimmer gestures (tap to
 * select or unselect, long press to drag, edge pan to resize) and reports each phase to a
 * TrimmerGestureListener. onTouchEvent sends down, move and up events to actionDown, actionMoved
 * and actionUp. These share the mode, the state, the begin point and one TrimmerTouchPoints
 * instance that is rewritten between events and handed to the listener. actionDown picks the
 * candidate trimmer, records edge-handle hits and schedules a delayed long-press check.
 * actionMoved fails the touch or promotes it to an edge pan once movement passes the squared touch
 * slop, and actionUp finishes whichever gesture is running and clears the points. Until
 * setTargetView supplies a view group, hit testing finds no trimmer.
 */
package com.privodex.ui.timeline.trimmer.model;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.Objects;

public class TrimmerGesture extends GestureDetector {

    /**
     * Milliseconds the pointer must stay down with the state still POSSIBLE before a press on a
     * trimmer turns into a drag; used as the postDelayed delay in beginSelectingTrimmer.
     */
    private static final int LONG_TOUCH_DELAY = 150;

    /**
     * States set here: POSSIBLE at down and after a plain up; BEGIN when a pan or drag starts;
     * MOVED on its later moves; RECOGNIZED when a tap, pan or drag finishes; FAILED for
     * multi-touch or a touch that wandered.
     */
    public enum GestureState {
        POSSIBLE, BEGIN, MOVED, ENDED, CANCELLED, FAILED, RECOGNIZED
    }

    /**
     * TOUCHING and SELECTING mean a trimmer was under the touch but no gesture is decided yet.
     * TAP, PRESS (long-press drag) and PAN_LEFT or PAN_RIGHT (edge resize) are the decided
     * gestures.
     */
    public enum GestureMode {
        NONE, TOUCHING, SELECTING, TAP, PRESS, PAN_LEFT, PAN_RIGHT
    }

    /**
     * Recomputed from the current touch point on every event in onTouchEvent. mRecognizingTrimmer
     * is the candidate fixed at down, and mRecognizedTrimmer is the one passed to the listener
     * once a gesture is decided.
     */
    private TrimmerLayout mTargetTrimmer;
    private TrimmerLayout mRecognizedTrimmer;
    private TrimmerLayout mRecognizingTrimmer;
    private ViewGroup mTargetView;

    private TrimmerGestureListener mListener;

    /**
     * Square of the scaled touch slop, so squared move lengths can be compared without a square
     * root; a slop of 8 gives 64, and a move of (6, 6) has squared length 72 and passes it.
     */
    private int mTouchSquareSlop;
    private GestureState mState;
    private GestureMode mMode;
    /**
     * Set at down when the touch lands on an edge handle of an already selected trimmer; both true
     * means the touch overlaps both handles and the horizontal move direction picks the side.
     * Cleared when that pan ends on up.
     */
    private boolean mLeftEdgeBegan;
    private boolean mRightEdgeBegan;
    /**
     * True from long-press recognition until the drag ends on up; onInterceptEvent keeps claiming
     * events while this or an edge flag is set.
     */
    private boolean mDragBegan;

    /**
     * Pointer count of the latest event, compared by the long-press runnable against the count
     * captured at down.
     */
    private int mTouchPointCount;

    private PointF mBeginPoint;
    private PointF point;
    /**
     * One shared instance passed to every listener callback and rewritten in place, then reset
     * after up; a listener that keeps the reference sees later values unless it copies it.
     */
    private TrimmerTouchPoints points;

    /**
     * Each down removes the previous runnable, so a check scheduled by an earlier touch cannot
     * fire into the new gesture.
     */
    private Handler mLongTouchHandler;
    private Runnable mLongTouchRunnable;

    private int mUpSquareSlop;

    public TrimmerGesture(Context context,
                          TrimmerGestureListener listener) {
        super(context, listener);

        mListener = listener;

        mLongTouchHandler = new Handler();
        mLongTouchRunnable = null;

        points = new TrimmerTouchPoints();

        point = new PointF(0, 0);

        mRightEdgeBegan = false;
        mLeftEdgeBegan = false;

        mDragBegan = false;

        // slop
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSquareSlop = configuration.getScaledTouchSlop()
                * configuration.getScaledTouchSlop();

    }

    /**
     * Reports whether the event belongs to a trimmer gesture: true when it lands on an edge handle
     * of a selected trimmer, or while an edge pan or drag is already under way.
     */
    public boolean onInterceptEvent(MotionEvent event) {

        PointF touchPoint = new PointF(event.getX(), event.getY());

        boolean leftEdgeRecognizing = false;
        boolean rightEdgeRecognizing = false;
        TrimmerLayout trimmerView = getTrimmerView(mTargetView, touchPoint);

        if (trimmerView != null && trimmerView.isSelected()) {
            leftEdgeRecognizing = recognizingTrimmerLeftEdge(trimmerView, touchPoint);
            rightEdgeRecognizing = recognizingTrimmerRightEdge(trimmerView, touchPoint);
        }

        return leftEdgeRecognizing || rightEdgeRecognizing || mLeftEdgeBegan || mRightEdgeBegan || mDragBegan;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Stored before dispatch so the long-press runnable can tell whether the pointer count
        // changed since down.
        mTouchPointCount = event.getPointerCount();

        boolean isParentalHandled = true;

        // Events other than down, move, up and cancel match no branch and are reported as handled.
        int actionMasked = event.getAction();
        PointF touchPoint = getTouchPoint(event);
        mTargetTrimmer = getTrimmerView(mTargetView, touchPoint);

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            isParentalHandled = actionDown(event);
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            isParentalHandled = actionMoved(event);
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            // Cancel takes the same path as up, so a cancelled pan or drag still gets its end
            // callback.
            isParentalHandled = actionUp(event);

        }


        return isParentalHandled;

    }

    /**
     * Starts a new gesture: cancels any pending long-press check, resets the state to POSSIBLE and
     * the mode to NONE, records the begin point and clears the edge flags. A second pointer fails
     * the gesture at once. If a trimmer is under the touch it becomes the candidate, and
     * beginSelectingTrimmer records edge hits and schedules the long press.
     */
    private boolean actionDown(MotionEvent event) {

        PointF touchPoint = getTouchPoint(event);

        if (!Objects.nonNull(touchPoint)) return false;

        mLongTouchHandler.removeCallbacks(mLongTouchRunnable);
        mState = GestureState.POSSIBLE;
        mMode = GestureMode.NONE;

        int touchCount = event.getPointerCount();

        mBeginPoint = touchPoint;

        // Point and began point both start at the down location, so the first calculatePoints step
        // measures its changing distance from here.
        resetPoints();
        points.setPoint(touchPoint);
        points.setBeganPoint(mBeginPoint);

        mLeftEdgeBegan = false;
        mRightEdgeBegan = false;

        // Returns true so the stream keeps coming; with the mode left at NONE, later moves do
        // nothing and up resets the state without reporting a blank tap.
        if (touchCount > 1) {
            mState = GestureState.FAILED;
            return true;
        }

        if (mTargetTrimmer != null) {
            mRecognizingTrimmer = mTargetTrimmer;
            mMode = GestureMode.SELECTING;

            if (mMode != GestureMode.SELECTING) {
                beginSelectingTrimmer(touchPoint);
            }
            if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {
                beginSelectingTrimmer(event, touchPoint);
            }
        }

        return true;
    }

    /**
     * Touches that are not yet decided are resolved only while the state is still POSSIBLE. Edge
     * touches become pans once past the slop. A touch inside the candidate fails only after
     * passing the slop, and a touch outside it fails at once. Either failure also stops the
     * pending long press, which needs POSSIBLE.
     */
    private boolean actionMoved(MotionEvent event) {

        PointF touchPoint = getTouchPoint(event);

        if (!Objects.nonNull(touchPoint)) return false;

        if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {

            if (mState == GestureState.POSSIBLE) {

                // 터치 위치의 이동 거리 판단
                float x = touchPoint.x - mBeginPoint.x;
                float y = touchPoint.y - mBeginPoint.y;
                // Squared length from the down point; a move of (5, -3) gives 34, compared against
                // mTouchSquareSlop.
                double distance = (x * x) + (y * y);

                // Edge Handle 터치 분석
                if (mLeftEdgeBegan || mRightEdgeBegan) {
                    if (distance > mTouchSquareSlop) {
                        // move threshold over
                        if (mLeftEdgeBegan && mRightEdgeBegan) {
                            // 양쪽 Edge가 모두 Began일 경우 좌우 이동 방향으로 결정 (x : 좌우 이동 거리)
                            // x가 음수면 좌로 이동하는 것으로 인식
                            if (x < 0) {
                                mMode = GestureMode.PAN_LEFT;
                            // x가 양수면 우로 이동하는 것으로 인식
                            } else if (x > 0) {
                                mMode = GestureMode.PAN_RIGHT;
                            }
                        // 왼쪽 Edge가 Began일 경우
                        } else if (mLeftEdgeBegan) {
                            mMode = GestureMode.PAN_LEFT;
                        // 오른쪽 Edge가 Began일 경우
                        } else {
                            mMode = GestureMode.PAN_RIGHT;
                        }
                        mRecognizedTrimmer = mRecognizingTrimmer;

                        point = touchPoint;

                        calculatePoints(touchPoint);
                        // Leaving POSSIBLE also keeps the pending long-press runnable from turning
                        // this pan into a drag.
                        mState = GestureState.BEGIN;

                        if (Objects.nonNull(mListener) && Objects.nonNull(mRecognizedTrimmer)) {
                            if (mMode == GestureMode.PAN_LEFT) {
                                mListener.onEdgeBegan(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                            } else if (mMode == GestureMode.PAN_RIGHT) {
                                mListener.onEdgeBegan(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                            }
                        }

                        return true;
                    }
                } else if (recognizingTrimmer(touchPoint)) {
                    if (distance > mTouchSquareSlop) {
                        mState = GestureState.FAILED;
                        resetPoints();
                    }
                } else {
                    mState = GestureState.FAILED;
                    resetPoints();
                }

            }

        } else if (mMode == GestureMode.PRESS || mMode == GestureMode.PAN_LEFT || mMode == GestureMode.PAN_RIGHT) {

            // A decided gesture is running: every move updates the points, marks the state MOVED
            // and forwards to the matching listener callback.
            point = touchPoint;

            // On the first move after a long press, the points restart at this location with zero
            // distances. Later moves go through calculatePoints, whose distance is still measured
            // from the down point mBeginPoint.
            if (mMode == GestureMode.PRESS && mState == GestureState.BEGIN) {
                points.reset();
                points.setPoint(touchPoint);
                points.setBeganPoint(touchPoint);
            } else {
                calculatePoints(touchPoint);
            }

            mState = GestureState.MOVED;

            if (Objects.nonNull(mListener) && Objects.nonNull(mRecognizedTrimmer)) {
                if (mMode == GestureMode.PRESS) {
                    mListener.onDragMoved(mRecognizedTrimmer, points);
                } else if (mMode == GestureMode.PAN_LEFT) {
                    mListener.onEdgeMoved(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                } else if (mMode == GestureMode.PAN_RIGHT) {
                    mListener.onEdgeMoved(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                }
            }
        }


        return true;
    }

    /**
     * Finishes the touch. An undecided touch becomes a tap if it stayed inside the slop, and fails
     * otherwise. A pan or drag clears its flag and gets its end callback. A touch with mode NONE
     * clears all flags, may report a blank tap and returns to POSSIBLE. The shared points are
     * reset afterwards in every case.
     */
    public boolean actionUp(MotionEvent event) {

        PointF touchPoint = getTouchPoint(event);

        if (!Objects.nonNull(touchPoint)) return false;

        // Run first so every callback below sees the final location and distances.
        calculatePoints(touchPoint);

        if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {

            // Strict less-than here, while actionMoved fails on strictly greater; a squared
            // distance exactly equal to the slop ends as FAILED.
            double distance = Math.pow(touchPoint.x - mBeginPoint.x, 2) + Math.pow(touchPoint.y - mBeginPoint.y, 2);

            if (distance < mTouchSquareSlop) {
                mMode = GestureMode.TAP;

                mState = GestureState.RECOGNIZED;

                mRecognizedTrimmer = mRecognizingTrimmer;

                if (Objects.nonNull(mListener) && Objects.nonNull(mRecognizedTrimmer)) {
                    // Tapping a trimmer toggles it: a selected one reports onUnselected and an
                    // unselected one reports onSelected.
                    if (mRecognizedTrimmer.isSelected()) {
                        mListener.onUnselected(mRecognizedTrimmer, points);
                    } else {
                        mListener.onSelected(mRecognizedTrimmer, points);
                    }
                }

            } else {
                mState = GestureState.FAILED;
            }

        } else if (mMode == GestureMode.PRESS || mMode == GestureMode.PAN_LEFT || mMode == GestureMode.PAN_RIGHT) {

            point = touchPoint;
            mState = GestureState.RECOGNIZED;

            if (Objects.nonNull(mListener) && Objects.nonNull(mRecognizedTrimmer)) {
                if (mMode == GestureMode.PRESS) {
                    // end drag
                    mDragBegan = false;
                    mListener.onDragEnded(mRecognizedTrimmer, points);
                } else if (mMode == GestureMode.PAN_LEFT) {
                    mLeftEdgeBegan = false;
                    mListener.onEdgeEnded(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                } else if (mMode == GestureMode.PAN_RIGHT) {
                    mRightEdgeBegan = false;
                    mListener.onEdgeEnded(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                }
            }

        } else {
            mLeftEdgeBegan = false;
            mRightEdgeBegan = false;

            mDragBegan = false;

            if (mState == GestureState.POSSIBLE) {
                // tap on blank area
                if (Objects.nonNull(mListener) && Objects.nonNull(mBeginPoint) && Math.sqrt(Math.pow(touchPoint.x - mBeginPoint.x, 2) + Math.pow(touchPoint.y - mBeginPoint.y, 2)) < 15) {
                    mListener.onBlankTapped(points);
                }
            }

            // Also returns a multi-touch FAILED state to POSSIBLE for the next touch.
            mState = GestureState.POSSIBLE;
        }

        this.points.reset();

        return true;
    }


    /**
     * Distance is the total offset from the down point, and changing distance is the offset from
     * the previously stored point. For a down at (100, 50), a previous point of (110, 50) and a
     * touch at (118, 52), distance is (18, 2) and changing distance is (8, 2); the touch then
     * becomes the stored point. Nothing changes when either point is null.
     */
    private void calculatePoints(PointF touchPoint) {
        if (Objects.isNull(touchPoint) || Objects.isNull(mBeginPoint)) return;

        // 터치 벡터
        PointF prevPoint = points.getPoint();
        PointF distance = new PointF(touchPoint.x - mBeginPoint.x, touchPoint.y - mBeginPoint.y); // 터치 이동 거리
        PointF seipDistance = new PointF(touchPoint.x - prevPoint.x, touchPoint.y - prevPoint.y); // 제스처 이벤트 간 터치 이동 거리

        points.setPoint(touchPoint);
        points.setDistance(distance);
        points.setChangingDistance(seipDistance);
    }

    /**
     * On a selected candidate, records which edge handles the touch hits. A hit on exactly one
     * edge returns without scheduling a long press, so that touch can only become a pan or a tap.
     * No edge hit or both edges hit schedules the long-press check.
     */
    private void beginSelectingTrimmer(MotionEvent event, PointF touchPoint) {
        // Move, Resize 체크
        if (mMode == GestureMode.SELECTING) {
            if (mTargetTrimmer.isSelected()) {
                // 선택된 TrimmerView 의 Edge에 터치가 실리는 경우
                mLeftEdgeBegan = recognizingTrimmerLeftEdge(touchPoint);
                mRightEdgeBegan = recognizingTrimmerRightEdge(touchPoint);
            }
        }

        // 한쪽 Edge에만 터치가 실린 경우 Drag 인식을 하지 않음
        if (mLeftEdgeBegan != mRightEdgeBegan) {
            return;
        }

        // 일정 시간 유지 시 Drag 인식을 위한 체크
        int longTouchDelay = LONG_TOUCH_DELAY;

        // 일정 시간 이상 길게 누른 경우
        long lastTouchPointCount = mTouchPointCount;

        // 일정 시간이 지났을 때 실행할 Runnable
        // 재생성 후 다시 등록 필요
        mLongTouchRunnable = () -> {
            // nothing moved && nothing up
            if (mState == GestureState.POSSIBLE) {
                if (mTouchPointCount == lastTouchPointCount
                        && event.getPointerCount() < 2
                        ) {
                    mMode = GestureMode.PRESS;
                    mRecognizedTrimmer = mRecognizingTrimmer;
                    point = touchPoint;
                    mState = GestureState.BEGIN;
                    mDragBegan = true;

                    // drag begin
                    points.reset();
                    points.setPoint(touchPoint);
                    points.setBeganPoint(touchPoint);

                    if (Objects.nonNull(mListener)) {
                        mListener.onDragBegan(mRecognizedTrimmer, points);
                    }
                }
            }
        };

        mLongTouchHandler.postDelayed(mLongTouchRunnable, longTouchDelay);
    }

    /**
     * Collects the registered trimmers whose bounds contain the touch. A single hit becomes the
     * candidate directly. Otherwise the candidate is replaced by whatever the overlap loop keeps,
     * which stays null when no overlap is positive, including when nothing was hit. If a candidate
     * remains and no pan or drag is moving, the mode becomes TOUCHING.
     */
    private void beginSelectingTrimmer(PointF touchPoint) {
        // (1) 터치된 TrimmerView 들만 탐색
        ArrayList<TrimmerLayout> trimmers = findTrimmersWithPoint(touchPoint);

        // (2) 단수 일 경우 모두 오케이
        if (trimmers.size() == 1) {
            mRecognizingTrimmer = trimmers.get(0);
            // (3) 복수일 경우 RecognizingTrimmer 대상과 영역을 가장 많이 차지하고 있는 trimmer 를 반환
        } else {

            // 터치 포인트 주변 영역 생성
            TrimmerLayout resultTrimmer = null;
            Rect touchRect = new Rect(
                    (int) touchPoint.x - TrimmerEdgeView.defaultHandleWidth(),
                    (int) touchPoint.y - TrimmerEdgeView.defaultHandleWidth(),
                    TrimmerEdgeView.defaultHandleWidth() * 2,
                    TrimmerEdgeView.defaultHandleWidth() * 2);
            int maxIntersectionSpace = 0;

            for (TrimmerLayout trimmer : trimmers) {

                // 교집합 공간 체크
                Rect recognizingRect = GeometryUtil.convertRect(new Rect(mRecognizingTrimmer), (View) mRecognizingTrimmer.getParent(), mTargetView);

                Rect intersectionRect = recognizingRect.getIntersectionRect(touchRect);
                int intersectionSpace = intersectionRect.width() * intersectionRect.height();

                // 더 큰 교집합 공간이 나오는 경우 Resulting Trimmer 갱신
                if (intersectionSpace > maxIntersectionSpace) {
                    resultTrimmer = trimmer;
                    maxIntersectionSpace = intersectionSpace;
                }
            }

            mRecognizingTrimmer = resultTrimmer;
        }

        if (Objects.nonNull(mRecognizingTrimmer) && isChangeableMode()) {
            mMode = GestureMode.TOUCHING;
        }
    }

    // MARK: Trimmer 선택 판단

    private ArrayList<TrimmerLayout> findTrimmersWithPoint(PointF touchPoint) {
        // Trimmers come from the SubTrackManager singleton; each frame is converted from its
        // parent's coordinates into the target view's before the containment test.
        ArrayList<TrimmerLayout> trimmers = SubTrackManager.manager().getTrimmers();
        ArrayList<TrimmerLayout> touchedTrimmers = new ArrayList<>();

        for (TrimmerLayout trimmer : trimmers) {
            if (GeometryUtil.convertRectF(new Rect(trimmer), (View) trimmer.getParent(), mTargetView).contains(touchPoint)) {
                touchedTrimmers.add(trimmer);
            }
        }

        return touchedTrimmers;
    }

    /**
     * Converts the touch from target-view coordinates into the candidate's parent coordinates,
     * truncates it to whole pixels and tests it against the candidate's natural rect; false
     * without a candidate or target view.
     */
    private boolean recognizingTrimmer(PointF touchPoint) {

        if (Objects.nonNull(mRecognizingTrimmer) && Objects.nonNull(mTargetView)) {
            PointF newPoint = GeometryUtil.convertPointF(touchPoint, mTargetView, (View) mRecognizingTrimmer.getParent());
            return mRecognizingTrimmer.getNaturalRect().contains(new Point((int) newPoint.x, (int) newPoint.y));
        }

        return false;
    }

    private boolean recognizingTrimmerLeftEdge(PointF touchPoint) {
        return recognizingTrimmerLeftEdge(mRecognizingTrimmer, touchPoint);
    }

    /**
     * The touch is truncated, converted into the trimmer's own coordinates and tested against its
     * scaled left edge rect; false for a null trimmer or one with edge handles disabled.
     */
    private boolean recognizingTrimmerLeftEdge(TrimmerLayout trimmer, PointF touchPoint) {
        boolean containedInTouchRect = false;

        if (trimmer != null && trimmer.isEnableEdgeHandle()) {

            Point point = new Point((int) touchPoint.x, (int) touchPoint.y);
            Point newPoint = GeometryUtil.convertPoint(point, mTargetView, trimmer);

            containedInTouchRect = trimmer.getScaledLeftEdgeRect().contains(newPoint);
        }

        return containedInTouchRect;
    }

    private boolean recognizingTrimmerRightEdge(PointF touchPoint) {
        return recognizingTrimmerRightEdge(mRecognizingTrimmer, touchPoint);
    }

    /**
     * Mirror of the left-edge test, using the scaled right edge rect.
     */
    private boolean recognizingTrimmerRightEdge(TrimmerLayout trimmer, PointF touchPoint) {
        boolean containedInTouchRect = false;

        if (trimmer != null && trimmer.isEnableEdgeHandle()) {

            Point point = new Point((int) touchPoint.x, (int) touchPoint.y);
            Point newPoint = GeometryUtil.convertPoint(point, mTargetView, trimmer);

            containedInTouchRect = trimmer.getScaledRightEdgeRect().contains(newPoint);
        }

        return containedInTouchRect;
    }

    public boolean isEdgeBegan() {
        return mLeftEdgeBegan || mRightEdgeBegan;
    }

    public boolean isDragBegan() {
        return mDragBegan;
    }

    /**
     * False only while a pan or drag is in MOVED state, which keeps candidate selection from
     * switching the mode back to TOUCHING mid-gesture.
     */
    public boolean isChangeableMode() {
        return mState != GestureState.MOVED || (mMode != GestureMode.PAN_LEFT && mMode != GestureMode.PAN_RIGHT && mMode != GestureMode.PRESS);
    }

    // 터치된 View 중 가장 가까운 TrimmerView 찾기
    private TrimmerLayout getTrimmerView(View targetView, PointF touchPoint) {

        if (targetView == null) return null;

        if (targetView instanceof TrimmerLayout) return (TrimmerLayout) targetView;

        android.graphics.Rect targetRect = PositionUtil.getRectInWindow(mTargetView);

        // ViewGroup 의 경우 자식 중 터치된 개체가 있는지 분석
        if (targetView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) targetView;
            for (int index=viewGroup.getChildCount()-1; index>=0; index--) {

                View childView = viewGroup.getChildAt(index);
                android.graphics.Rect childRect = PositionUtil.getRectInWindow(childView);
                childRect.offset(0, -targetRect.top);

                // 재귀 함수로 진행하여 상세하게 분석
                if (childRect.contains((int) touchPoint.x, (int) touchPoint.y)) {
                    if (childView instanceof TrimmerLayout) {
                        return (TrimmerLayout) childView;
                    } else if (childView instanceof ViewGroup) {
                        TrimmerLayout trimmer = getTrimmerView(childView, touchPoint);
                        if (trimmer != null) {
                            return trimmer;
                        }
                    }
                }
            }
        }

        return null;
    }

    public ViewGroup getTargetView() {
        return mTargetView;
    }

    public void setTargetView(ViewGroup targetView) {
        mTargetView = targetView;
    }

    /**
     * A null event gives a null point, which makes the action handlers return false.
     */
    private PointF getTouchPoint(MotionEvent event) {
        PointF touchPoint = null;

        if (Objects.nonNull(event)) {
            touchPoint = new PointF(event.getX(), event.getY());
        }

        return touchPoint;
    }

    public void setListener(TrimmerGestureListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live shared instance, not a copy.
     */
    public TrimmerTouchPoints getPoints() {
        return points;
    }

    public GestureMode getMode() {
        return mMode;
    }

    public GestureState getState() {
        return mState;
    }

    public void destroy() {

    }

    private void resetPoints() {
        points.reset();
    }
}
