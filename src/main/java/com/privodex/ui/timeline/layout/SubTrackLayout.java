package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;

/**
 * <pre>
 *
 * 서브 (레이어) 트랙의 레이아웃
 *
 * </pre>
 */
public class SubTrackLayout
extends FrameLayout
implements TimelineInterface.RulerInterface {

    /**
     * Sentinel for "no limit applies", compared against the limit getters' results. Real x values
     * must never equal it.
     */
    public static final int INVALID_LIMIT_X = -99999;

    public enum MagneticState {
        NONE,
        BEGIN,                  // 최초에 자석에 붙는 순간
        NON_WORKING,
        END                     // 일정 구간을 넘어서 뗄 경우
    }

    // 서브트랙 인덱스
    private Integer trackIndex;

    // 마그네틱 상태
    private SubTrackLayout.MagneticState mMagneticState = SubTrackLayout.MagneticState.NONE;

    // 마그네틱 위치
    private float mCacheMagPositionX = 0;

    // 마그네틱 되던 때의 포지션
    private float mCacheBeginPositionX = 0;
    private float mCacheEndMagPositionX = 0;

    // 마그네틱 중인지 검사할 강도
    private float mMagStrength = 0;

    private TimelineRuler mRuler;

    // 보이스 오버 view list
    private ArrayList<TrimmerLayout> trimmers = new ArrayList<TrimmerLayout>();

    // impact intensity
    protected VibrationEffect mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);

    public SubTrackLayout(Context context) {
        super(context);
    }

    /**
     * <pre>
     *
     * 트리머를 추가함
     * TimeRange로 부터 디스플레이 정보를 가져옴
     *
     * </pre>
     *
     * @param trimmer 추가할 트리머 뷰
     */
    public void addTrimmer(TrimmerLayout trimmer) {

        TimeRange range = trimmer.getTimeRange();

        // Width is the duration in points plus both handle widths; left margin is the start point.
        // mRuler must already be set through setRuler.
        double trimmerWidth = mRuler.getPointFromTime(range.getDuration()) + (trimmer.getHandleWidth() * 2);
        double trimmerWithX = mRuler.getPointFromTime(range.getStart());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)trimmerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = 0;
        params.leftMargin = (int)trimmerWithX;
        trimmer.setLayoutParams(params);

        // The view is added before the list entry, so onMeasure and onLayout only ever see
        // trimmers that are children.
        addView(trimmer);

        trimmers.add(trimmer);
    }

    /**
     * <pre>
     *
     * 트리머를 제거함
     *
     * </pre>
     *
     * @param trimmer 제거할 트리머 뷰
     */
    public void removeTrimmer(TrimmerLayout trimmer) {

        // 트리머 뷰
        removeView(trimmer);

        // 트리머 미디어 리스트
        if (trimmers.contains(trimmer)) {
            trimmers.remove(trimmer);
        }
    }

    /**
     * <pre>
     *
     * 식별자로 트리머를 제거함
     *
     * </pre>
     *
     * @param identifier 트리머 식별자
     */
    public void removeTrimmer(int identifier) {

        TrimmerLayout trimmer = getTrimmer(identifier);
        if (trimmer != null) {
            removeTrimmer(trimmer);
        }
    }

    /**
     * <pre>
     *
     * 모든 트리머를 제거함
     *
     * </pre>
     */
    public void removeAllTrimmer() {

        if (trimmers != null && !trimmers.isEmpty()) {

            // Views are removed while iterating and the list is cleared only afterwards, so the
            // list is not changed during iteration.
            for (TrimmerLayout trimmer: trimmers) {
                removeView(trimmer);
            }

            trimmers.clear();
        }
    }

    /**
     * <pre>
     *
     * 트리머의 엣지가 이동되는 중일 떄 호출되는 메서드
     *
     * </pre>
     *
     * @param trimmer 트리머 레이아웃
     * @param edgePoint 엣지 포지션
     * @param position 좌, 우측 엣지 여부
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmer, PointF edgePoint, TrimmerEdgeView.Position position) {

        final TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
        // Both edges are computed from the range cached before the drag, so the edge that is not
        // dragged keeps its original time.
        final TimeRange cacheTimeRange = trimmer.getCacheTimeRange();
        final TimeRange trimmedTimeRange  = new TimeRange();

        // 아래는 우측 핸들을 드래그하는 경우

        if (position == TrimmerEdgeView.Position.RIGHT) {

            double limitX = edgePoint.x;

            // The right handle may not pass the track's right bound minus one handle.
            if (limitX > (getRight() - trimmer.getHandleWidth())) {
                limitX = getRight() - trimmer.getHandleWidth();
            }
            // Edge x minus one handle width gives the end position, matching the width rule in
            // addTrimmer (duration plus two handles).
            double checkedX = limitX - trimmer.getHandleWidth();

            // While the scroll view auto-scrolls, the right edge skips the magnet entirely. The
            // left edge has no such check.
            if (!scrollViewManager.isAutoScrolling()) {

                // 우측 핸들이 끝포인트에 자석되서 붙어 있는 상태에서는 앞쪽 포인트에만 자석 되도록 처리
                if (mMagneticState == SubTrackLayout.MagneticState.BEGIN) {
                    checkedX = checkEndMagnetic(trimmer, checkedX, TrimmerEdgeView.Position.RIGHT);

                // 아래는 편집가능한(마그네틱이 작동중이 아닌) 상태의 처리(앞쪽 포인트부터 체크)
                } else if (mMagneticState == SubTrackLayout.MagneticState.NONE || mMagneticState == SubTrackLayout.MagneticState.END){
                    float beginCheckedX = checkBeginMagnetic(trimmer, checkedX, TrimmerEdgeView.Position.RIGHT);

                    // 자석에 관련된 작동상태가 NONE일 경우는 체크된 비용이 0 미만으로 나온다 (음수의 비용으로 체크가 됨);
                    if (mMagneticState == SubTrackLayout.MagneticState.BEGIN && beginCheckedX >= 0) {
                        checkedX = beginCheckedX;
                    }
                }
            }

            Point checkedPoint = new Point((int)checkedX, 0);

            // The limits run after the magnet snap and overwrite it. A snap therefore can never
            // push the edge past a neighbouring trimmer or the trimmer's own limit.
            float otherTrimmerLimitX = getOtherTrimmerLimitX(trimmer, checkedPoint, TrimmerEdgeView.Position.RIGHT);
            if (otherTrimmerLimitX != INVALID_LIMIT_X) {
                checkedX = otherTrimmerLimitX;
            }

            checkedPoint.set((int)checkedX, 0);

            int trimmerLimitX = getTrimmerLimitX(trimmer, cacheTimeRange, checkedPoint, TrimmerEdgeView.Position.RIGHT);
            if (trimmerLimitX != INVALID_LIMIT_X) {
                checkedX = trimmerLimitX;
            }

            double resultSecond = mRuler.getSecondFromPoint(checkedX);
            Time resultTime = new Time(resultSecond);
            Time subtractTime = resultTime.subtract(cacheTimeRange.getStart());

            // Minimum length is 1/30 s. A shorter drag keeps the cached start and forces the
            // duration to 1/30 s.
            Time minDurationTime = new Time(0.03333333333333333);


            if (subtractTime.getSeconds() < minDurationTime.getSeconds()) {

                trimmedTimeRange.setStart(cacheTimeRange.getStart());
                trimmedTimeRange.setDuration(minDurationTime);

            } else {

                trimmedTimeRange.setStart(cacheTimeRange.getStart());
                trimmedTimeRange.setDuration(subtractTime);
            }

        // 아래는 좌측 핸들을 드래그하는 경우
        } else {

            // Point로 바꾸기 위한 work
            double limitX = edgePoint.x;

            if (limitX < 0) {
                limitX = 0;
            }

            // 좌측 핸들이 시작점에 자석되서 붙어 있는 상태에서는 자석을 벗어나는 경우만 처리
            if (mMagneticState == SubTrackLayout.MagneticState.BEGIN) {
                limitX = checkEndMagnetic(trimmer, limitX, TrimmerEdgeView.Position.LEFT);

            // 아래는 편집가능한 상태의 처리
            } else if (mMagneticState == SubTrackLayout.MagneticState.NONE || mMagneticState == SubTrackLayout.MagneticState.END){

                float beginCheckedX = checkBeginMagnetic(trimmer, limitX, TrimmerEdgeView.Position.LEFT);
                if (mMagneticState == SubTrackLayout.MagneticState.BEGIN) {
                    limitX = beginCheckedX;
                }
            }

            Point checkedPoint = new Point((int)limitX, 0);

            // 다른 트리머에 의한 제한이 발생되는 경우, 좌측 핸들을 제한함
            float otherTrimmerLimitX = getOtherTrimmerLimitX(trimmer, checkedPoint, position);
            if (otherTrimmerLimitX != INVALID_LIMIT_X) {
                limitX = otherTrimmerLimitX;
            }

            checkedPoint.set((int)limitX, 0);

            // 트리머 자체의 제한
            int trimmerLimitX = getTrimmerLimitX(trimmer, cacheTimeRange, checkedPoint, position);
            if (trimmerLimitX != INVALID_LIMIT_X) {
                limitX = trimmerLimitX;
            }

            double beginResultSecond = mRuler.getSecondFromPoint(limitX);

            Time beginResultTime = new Time(beginResultSecond);
            Time endResultTime = cacheTimeRange.getEnd();
            Time subtractTime = endResultTime.subtract(beginResultTime);

            Time minDurationTime = new Time(0.03333333333333333);


            if (subtractTime.getSeconds() < minDurationTime.getSeconds()) {
                // On the left edge the cached end stays fixed, so the clamped start becomes end
                // minus 1/30 s.
                trimmedTimeRange.setStart(endResultTime.subtract(minDurationTime));
                trimmedTimeRange.setDuration(minDurationTime);

            } else {
                trimmedTimeRange.setStart(beginResultTime);
                trimmedTimeRange.setDuration(subtractTime);
            }
        }

        // 트리머에 시간레인지 적용
        trimmer.setTimeRange(trimmedTimeRange);

        // 레이아웃 업데이트
        LayoutParams layoutParams = (LayoutParams)trimmer.getLayoutParams();
        // Same width and offset rule as addTrimmer and onLayout. Keep the three in step, or the
        // view and the time range drift apart.
        layoutParams.width = (int)(mRuler.getPointFromTime(trimmedTimeRange.getDuration()) + (trimmer.getHandleWidth() * 2));
        layoutParams.leftMargin = (int)mRuler.getPointFromTime(trimmedTimeRange.getStart());

        trimmer.setLayoutParams(layoutParams);
    }

    /**
     * <pre>
     *
     * 트리머의 엣지가 이동 종료 되었을 때 호출되는 메서드
     *
     * </pre>
     *
     * @param voiceOverView 트리머 레이아웃
     * @param positionX 포지션
     * @param position 좌, 우측 엣지 여부
     */
    public void trimmerEdgeEnded(TrimmerLayout voiceOverView, PointF positionX, TrimmerEdgeView.Position position) {
        // Every drag starts from NONE. Without this reset a stale BEGIN or END would carry into
        // the next drag.
        resetMagnetic();
    }

    /**
     * <pre>
     *
     * Point의 자석로직
     * 매치되는 경우, 메그네틱 스테이트로 변경함
     *
     * </pre>
     *
     * @param trimmer 트리머 레이아웃
     * @param checkingPointX 시작점을 체크할 X 값
     * @param position 좌, 우측 엣지 여부
     */
    public float checkBeginMagnetic(TrimmerLayout trimmer, double checkingPointX, TrimmerEdgeView.Position position) {

        //end 자석에 붙은 경우 체크
        if (mMagneticState == MagneticState.END) {
            // After a release, re-snapping stays off until the pointer is more than 8 px from
            // where it broke free. Crossing that distance only returns the state to NONE, and this
            // call still returns -1, so a snap can happen on the next move at the earliest.
            if (Math.abs((float)checkingPointX - mCacheEndMagPositionX) <= GlobalResource.getPx(8)) {
                return -1;

            } else {
                mMagneticState = SubTrackLayout.MagneticState.NONE;
                mCacheMagPositionX = 0;
                mCacheEndMagPositionX = 0;
                return -1;
            }

        } else if (mMagneticState == MagneticState.BEGIN) {
            return -1;
        }

        ArrayList<RectF> checkingRects = new ArrayList<>();

        // 인접 트리머 반환 (양끝 여부)
        TrimmerLayout nearestTrimmer = SubTrackManager.manager().nearestTrimmer(checkingPointX, position, trimmer.getIdentifier());

        // 체크를 위한 nearest trimmer를 추가
        if (nearestTrimmer != null && nearestTrimmer.getIdentifier() != trimmer.getIdentifier()) {
            TimeRange nearestTimeRange = nearestTrimmer.getTimeRange();

            int nearestWidth = (int) mRuler.getPointFromTime(nearestTimeRange.getDuration());
            int nearestPosition = (int)mRuler.getPointFromTime(nearestTimeRange.getStart());

            // The rect spans only the neighbour's time range, without handle widths, so the snap
            // targets its start and end times.
            checkingRects.add(new RectF(nearestPosition, nearestTrimmer.getY(), nearestWidth, nearestTrimmer.getHeight()));
        }

        // 현재 checkingPointX가 위치하는 시간 체크, 클립을 가져옴
        double time = mRuler.getSecondFromPoint(checkingPointX);
        Time currentTime = new Time(time);

        // 가장 가까운 클립 영역을 추가함
        RectF clipRect = mRuler.nearestClipRect(currentTime);
        if (clipRect != null) {
            checkingRects.add(clipRect);
        }

        // 플레이어 현재 시간 위치를 추가함
        Time playerTime = PlayerService.service().getTime();
        double playerTimeRectX = mRuler.getPointFromTime(playerTime);

        // The playhead is a 1 px wide target, so its left and right edges differ by only 1 px.
        RectF playerTimeRect = new RectF((float)playerTimeRectX, 0, GlobalResource.getPxInt(1), getHeight());

        checkingRects.add(playerTimeRect);

        float magX = 0;

        TrimmerEdgeView.Position checkPosition = TrimmerEdgeView.Position.NONE;
        float magnetLength = -1;
        int checkedIndex = -1;
        int arrayIndex = 0;

        // 모든 체크 영역에 대한 자석 체크
        for (RectF checkRect: checkingRects) {

            float rectLeft = checkRect.origin.x;
            float rectRight = checkRect.origin.x + checkRect.size.width;
            float checkLeftLength = Math.abs((float)checkingPointX - rectLeft);
            float checkRightLength = Math.abs((float)checkingPointX - rectRight);

            float checkLength;
            TrimmerEdgeView.Position rectPosition;

            if (checkLeftLength < checkRightLength) {
                checkLength = checkLeftLength;
                rectPosition = TrimmerEdgeView.Position.LEFT;
            } else {
                checkLength = checkRightLength;
                rectPosition = TrimmerEdgeView.Position.RIGHT;
            }

            // Snaps only within 3 px, which is tighter than the 4 px release distance and the 8 px
            // re-snap lockout, so the edge does not flicker on and off a target. Among candidates
            // the closest edge wins; on a tie the earlier candidate is kept, because the
            // comparison is strict.
            if (checkLength <= GlobalResource.getPx(3)) {
                if (magnetLength < 0 || magnetLength > checkLength) {
                    magnetLength = checkLength;
                    checkedIndex = arrayIndex;
                    checkPosition = rectPosition;
                }
            }

            arrayIndex++;
        }

        // When no candidate was within range, -1 is returned and the state is left unchanged.
        if (checkedIndex >= 0 && checkedIndex < checkingRects.size() && checkPosition != TrimmerEdgeView.Position.NONE) {

            RectF checkRect = checkingRects.get(checkedIndex);

            if (checkPosition == TrimmerEdgeView.Position.LEFT) {
                magX = checkRect.origin.x;

            } else if (checkPosition == TrimmerEdgeView.Position.RIGHT) {
                magX = checkRect.origin.x + checkRect.size.width;
            }

            // mCacheBeginPositionX is the raw pointer x, not magX. checkEndMagnetic measures the
            // release distance from where the finger was when it snapped.
            mMagneticState = SubTrackLayout.MagneticState.BEGIN;
            mCacheMagPositionX = magX;
            mCacheBeginPositionX = (float)checkingPointX;

            occurImpact();
            Log.a("trimmer occur impact");

            return magX;

        } else {
            return -1;
        }
    }

    /**
     * <pre>
     *
     * Point의 자석로직
     * 자석에 붙던 위치에서 일정 거리 이상 벗어나면 END로 변경함
     * 자석 위치를 반환함
     *
     * </pre>
     *
     * @param trimmer 트리머 레이아웃
     * @param checkingPointX 끝점을 체크할 X 값
     * @param position 좌, 우측 엣지 여부
     */
    public float checkEndMagnetic(TrimmerLayout trimmer, double checkingPointX, TrimmerEdgeView.Position position) {

        // While BEGIN, the edge stays pinned at mCacheMagPositionX and the pointer's distance from
        // where it snapped is measured. Past 4 px the state becomes END and the release point is
        // stored. The pinned position is still returned on that same call, so the edge jumps free
        // only on the following move.
        mMagStrength = Math.abs(mCacheBeginPositionX - (float)checkingPointX);

        if (mMagStrength > GlobalResource.getPx(4)) {
            mMagneticState = SubTrackLayout.MagneticState.END;

            mMagStrength = 0;

            mCacheEndMagPositionX = (float)checkingPointX;
        }

        return mCacheMagPositionX;
    }

    /**
     * <pre>
     *
     * 자석로직에 사용되는 변수를 리셋함
     *
     * </pre>
     */
    public void resetMagnetic() {
        mMagneticState = SubTrackLayout.MagneticState.NONE;
        mMagStrength = 0;
        mCacheMagPositionX = 0;
        mCacheEndMagPositionX = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A zero width or height from the spec skips measuring the trimmers.
        if (width == 0 || height == 0) {
            return;
        }

        int availH = height;

        for (TrimmerLayout trimmer: trimmers) {

            TimeRange range = trimmer.getTimeRange();
            // Width is measured exactly with the same rule as addTrimmer, and the height is the
            // full track height.
            int voiceOverViewWidth = (int)(mRuler.getPointFromTime(range.getDuration()) + (trimmer.getHandleWidth() * 2));

            // A failure measuring one trimmer is printed, and the remaining trimmers are still
            // measured.
            try {
                trimmer.measure(
                        MeasureSpec.makeMeasureSpec(voiceOverViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(availH, MeasureSpec.EXACTLY));

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (TrimmerLayout trimmer: trimmers) {

            TimeRange range = trimmer.getTimeRange();
            int voiceOverViewWithX = (int)mRuler.getPointFromTime(range.getStart());

            // This overrides FrameLayout's placement. Trimmers sit at their start time's point
            // with top 0, whatever the layout params say.
            trimmer.layout(voiceOverViewWithX, 0, voiceOverViewWithX + trimmer.getMeasuredWidth(), trimmer.getMeasuredHeight());
        }
    }

    @Override
    public void setRuler(TimelineRuler ruler) {
        this.mRuler = ruler;
    }

    public Integer getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(Integer trackIndex) {
        this.trackIndex = trackIndex;
    }

    // 트리머 관리

    /**
     * <pre>
     *
     * 식별자로 트리머를 반환함
     *
     * </pre>
     *
     * @param identifier 트리머 식별자
     */
    public TrimmerLayout getTrimmer(int identifier) {

        // Returns the first trimmer with a matching identifier, or null.
        for (int trimmerIndex = 0; trimmerIndex < trimmers.size(); trimmerIndex++) {

            TrimmerLayout trimmer = trimmers.get(trimmerIndex);

            if (trimmer.getIdentifier() == identifier) {
                return trimmer;
            }
        }

        return null;
    }

    /**
     * <pre>
     *
     * 모든 트리머 리스트 반환
     *
     * </pre>
     */
    public ArrayList<TrimmerLayout> getTrimmers() {
        // This is the live list, so changes made by callers affect this layout.
        return trimmers;
    }

    /**
     * <pre>
     *
     * 식별자를 제외한 다른 보이스오버뷰와 인터섹션 검사
     *
     * </pre>
     *
     * @param identifier 식별자
     * @param windowRect 윈도우 좌표계를 기준으로 하는 rect
     */
    public boolean trimmerIntersects(int identifier, Rect windowRect) {

        for (TrimmerLayout trimmer: this.trimmers) {

            Rect intersectRect = trimmer.getNaturalRectInWindow();

            // Uses window coordinates. The trimmer with the given identifier is ignored even when
            // it overlaps.
            if (intersectRect.intersects(windowRect)) {
                if (trimmer.getIdentifier() != identifier) {
                    return true;
                }
            }
        }

       return false;
    }

    /**
     * <pre>
     *
     * 트리머 리스트에 속해있는 보이스 오버의 한계 리밋을 설정함
     * 다른 트리머에 의해서 제한되니까, 얻어오는 제한은 다른 보이스오버들과 겹치지 않는 정도를 체크함
     *
     * </pre>
     *
     * @param checkingTrimmer 트리머
     * @param checkingPosition X값을 체크할 트리머의 좌표계를 기준으로 하는 포인트 값
     * @param position 좌, 우측 엣지 여부
     */
    public float getOtherTrimmerLimitX(TrimmerLayout checkingTrimmer, Point checkingPosition, TrimmerEdgeView.Position position) {

        // 다른 트리머에 의해 제한되는 경우 체크함(왼쪽이 제한되는 경우, 오른쪽 끝이 제한 됨)
        TrimmerLayout nearestTrimmer = getNearestTrimmer(checkingTrimmer, position);

        if (nearestTrimmer != null) {

            // A 0.0001 s gap keeps the edges of neighbouring trimmers from sharing the same time.
            Time adjustFrame = new Time(0.0001);

            if (position == TrimmerEdgeView.Position.LEFT) {
                Time endTime = nearestTrimmer.getTimeRange().getEnd();
                Time checkedTime = endTime.add(adjustFrame);

                float otherTrimmerRightLimitX = (float)mRuler.getPointFromTime(checkedTime);
                // Clamps only when the left edge reaches or passes the neighbour's end plus the
                // gap; otherwise the sentinel is returned.
                if (checkingPosition.x <= otherTrimmerRightLimitX) {
                    return otherTrimmerRightLimitX;
                }

            } else {
                Time startTime = nearestTrimmer.getTimeRange().getStart();
                Time checkedTime = startTime.subtract(adjustFrame);

                float otherTrimmerLeftLimitX = (float)mRuler.getPointFromTime(checkedTime);
                // Clamps only when the right end reaches or passes the neighbour's start minus the
                // gap.
                if (checkingPosition.x >= otherTrimmerLeftLimitX) {
                    return otherTrimmerLeftLimitX;
                }
            }
        }

        return INVALID_LIMIT_X;
    }

    /**
     * <pre>
     *
     * 트리머 자체에 의한 제한 검사
     *
     * </pre>
     *
     * @param trimmer 트리머 레이아웃
     * @param cacheTimeRange 트리머가 작동하기 전의 시간 레인지
     * @param checkingPosition X값을 체크할 트리머의 좌표계를 기준으로 하는 포인트 값
     * @param position 좌, 우측 엣지 여부
     */
    public int getTrimmerLimitX(TrimmerLayout trimmer, TimeRange cacheTimeRange, Point checkingPosition, TrimmerEdgeView.Position position) {
        return trimmer.getLimitedPointX(cacheTimeRange, checkingPosition, position);
    }

    /**
     * <pre>
     *
     * 트리머 자체를 기준으로 왼쪽 또는 오른쪽에 있는 가장 가까운 보이스오버 반환
     *
     * </pre>
     *
     * @param checkingTrimmer 트리머 레이아웃
     * @param position 좌, 우측 엣지 여부
     */
    public TrimmerLayout getNearestTrimmer(TrimmerLayout checkingTrimmer, TrimmerEdgeView.Position position) {

        TrimmerLayout nearestTrimmer = null;

        Rect rect = checkingTrimmer.getNaturalRect();
        int identifier = checkingTrimmer.getIdentifier();

        int currentCenterX = rect.centerX();
        int nearestLength = -1;

        for (TrimmerLayout trimmer: trimmers) {

            if (trimmer.getIdentifier() != identifier) {

                Rect otherRect = trimmer.getNaturalRect();

                int checkingLength = 0;

                // Distance is measured from this trimmer's centre to the neighbour's near edge.
                // Only neighbours entirely beyond the centre on that side (distance >= 0) count.
                // The smallest distance wins and ties keep the first in list order.
                if (position == TrimmerEdgeView.Position.LEFT) {
                    checkingLength = currentCenterX - otherRect.right();
                } else {
                    checkingLength = otherRect.left() - currentCenterX;
                }

                // nearestLength -1 marks that no neighbour has been found yet.
                if (nearestLength == -1 && checkingLength >= 0) {

                    nearestTrimmer = trimmer;
                    nearestLength = checkingLength;

                } else if (checkingLength >= 0 && checkingLength < nearestLength) {

                    nearestTrimmer = trimmer;
                    nearestLength = checkingLength;
                }
            }
        }

        return nearestTrimmer;
    }

    /**
     * <pre>
     *
     * 해당 포인트를 포함하는 트리머 반환
     *
     * </pre>
     *
     * @param identifier 식별자
     * @param point 트리머의 좌표계를 기준으로하는 포인터 위치
     */
    public TrimmerLayout getTrimmerContainsPoint(int identifier, Point point) {

        TrimmerLayout containsTrimmer = null;

        for (TrimmerLayout trimmer: trimmers) {

            Rect rect = trimmer.getNaturalRect();

            // Returns the first containing trimmer other than the one with the given identifier,
            // or null.
            if (rect.contains(point)) {
                if (trimmer.getIdentifier() != identifier) {

                    containsTrimmer = trimmer;
                    break;
                }
            }
        }

        return containsTrimmer;
    }

    protected void occurImpact() {

        Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator()) {
            // From Q on, the prepared 50 ms one-shot effect is used. Older versions get a plain 50
            // ms vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(mVibrationEffect);

            } else {
                vibrator.vibrate(50);
            }
        }
    }

    public SubTrackLayout.MagneticState getMagneticState() {
        return mMagneticState;
    }

    public boolean hasTrimmer() {
        if (trimmers != null && trimmers.size() > 0)
            return true;
        else
            return false;
    }
}
