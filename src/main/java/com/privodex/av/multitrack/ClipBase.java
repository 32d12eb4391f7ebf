/*
 * Models one clip on a multitrack timeline: its start, source length, trims, front and back freeze
 * ranges, speed and picture geometry, from which it derives the "natural" on-timeline length and
 * oriented size. Timing setters end in refreshNaturalDuration, which moves any attached transition
 * so it ends where the pass-ranged span ends. Geometry setters end in refreshNaturalValues, which
 * recomputes the transformed and natural sizes from the leading rectangle and the angles. Speed is
 * kept as its reciprocal, mSpeedRate, which every natural getter multiplies source times by. Most
 * Time, SizeF and TimeRange fields are updated in place, so references handed out by getters
 * follow later changes.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.geometry.TransformF;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * 클립을 나타내는 기본 클래스
 */

public class ClipBase extends LayerGroup implements Comparable<ClipBase>, Cloneable {

    // 긴 클립 기준 길이
    protected static final long LONG_DURATION = Time.valueFrom(4.0);
    // 전환 효과 길이 가변 처리 기준 길이
    protected static final long TRANSITION_ADJUSTABLE_DURATION = Time.valueFrom(0.4);

    /**
     * Starts at -1 so the first generated identifier is 0.
     */
    private static long staticClipIdentifier = -1;

    // 이름
    protected String mName = new String();

    // 시작시간
    protected Time mStart = Time.invalid();
    // 총 길이 (소스 기준)
    protected Time mDuration = Time.zero();
    // 앞 자르기 길이 (소스 기준)
    protected Time mVideoFront = Time.zero();
    // 뒤 자르기 길이 (소스 기준)
    protected Time mVideoBack = Time.zero();
    // 비디오 총 길이
    protected Time mVideoDuration = Time.invalid();
    // 오디오 총 길이
    protected Time mAudioDuration = Time.invalid();

    // 클립 리딩 레인지
    protected TimeRange mLeadingRange = TimeRange.zero();
    // 클립 우선 변경 레인지
    protected TimeRange mPriorityRange = TimeRange.zero();

    // 사이즈
    protected SizeF mSize = SizeF.zero();
    // 변경 적용된 사이즈
    protected SizeF mTransformedSize = SizeF.zero();

    // 트랜스폼 (변형)
    protected TransformF mTransform = TransformF.identity();
    // 자르기용 사각형
    protected Rect mLeadingRect = Rect.zero();

    // 위치 재설정 여부
    protected boolean mRecoordination = false;

    // natural 변경된 사이즈
    protected SizeF mNaturalSize = SizeF.zero();
    // natural 각도 값
    protected double mNaturalDegree = 0.0;

    // 클립 회전값
    protected double mRotation = 0.0;
    // 클립 스케일 값
    protected double mScale = 1.0;

    // 클립 프레임 레이트
    protected double mFrameRate = 0.0;

    // 배속 값
    protected double mSpeed = 1.0;
    // 배속 비율 값
    protected double mSpeedRate = 1.0;

    // 뒷부분 멈춤 범위
    protected TimeRange mLastDelayRange = TimeRange.zero();
    // 뒷부분 멈춤 종료 시간
    protected Time mLastDelayEnd = Time.zero();
    // 뒷부분 멈춤 여부
    protected boolean mHasLastDelay = false;

    // 앞부분 멈춤 범위
    protected TimeRange mFrontDelayRange = TimeRange.zero();
    // 앞부분 멈춤 종료 시간
    protected Time mFrontDelayEnd = Time.zero();
    // 앞부분 멈춤 여부
    protected boolean mHasFrontDelay = false;

    // 서페이스 트랜슬레이션 비율 값
    protected PointF mTranslationRatio = PointF.zero();

    // 전환 연출
    protected Transition mTransition;

    // identifier
    protected long mIdentifier;

    // passRange
    protected PassRange mPassRange;

    /**
     * Generate clip identifier
     */
    public static long generateClipIdentifier() {

        // Pre-increment returns the new value: the first call gives 0, the next 1, and so on,
        // shared across all clips.
        return ++staticClipIdentifier;
    }

    @Override
    public ClipBase clone() throws CloneNotSupportedException {

        // super.clone gives a field-by-field copy in which object fields still point at the
        // source's objects; the lines below replace the mutable ones with their own copies, so
        // in-place setters on the clone do not change this clip.
        ClipBase cloned = (ClipBase) super.clone();

        // 복사되는 값들
        cloned.mName = mName;

        // The operation layer from LayerGroup gets its own copy for the same reason.
        cloned.mOperationLayer = mOperationLayer.clone();

        cloned.mStart = mStart.clone();
        cloned.mDuration = mDuration.clone();

        cloned.mVideoBack = mVideoBack.clone();
        cloned.mVideoFront = mVideoFront.clone();

        cloned.mVideoDuration = mVideoDuration.clone();
        cloned.mAudioDuration = mAudioDuration.clone();

        cloned.mSize = mSize.clone();
        cloned.mTransformedSize = mTransformedSize.clone();

        cloned.mTransform = mTransform.clone();
        cloned.mLeadingRect = mLeadingRect.clone();

        cloned.mRecoordination = mRecoordination;

        cloned.mNaturalSize = mNaturalSize.clone();
        cloned.mNaturalDegree = mNaturalDegree;

        cloned.mRotation = mRotation;
        cloned.mScale = mScale;

        cloned.mFrameRate = mFrameRate;

        cloned.mSpeed = mSpeed;
        cloned.mSpeedRate = mSpeedRate;

        cloned.mLastDelayRange = mLastDelayRange.clone();
        cloned.mLastDelayEnd = mLastDelayEnd.clone();
        cloned.mFrontDelayRange = mFrontDelayRange.clone();
        cloned.mFrontDelayEnd = mFrontDelayEnd.clone();

        cloned.mTranslationRatio = mTranslationRatio.clone();

        return cloned;
    }

    /**
     * 이름
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * 연출 객체
     */
    public Transition getTransition() { return mTransition; }

    public void setTransition(Transition transition) { this.mTransition = transition; }

    /**
     * 사이즈
     */
    public SizeF getSize() {
        return mSize;
    }

    public void setSize(SizeF size) {

        // Copies into the existing object instead of swapping the reference, so a SizeF returned
        // earlier by getSize sees the new value; the refresh then rebuilds the derived sizes,
        // which depend on mSize only through getLeadingRect.
        mSize.set(size);
        refreshNaturalValues();
    }

    /**
     * 변경된 사이즈
     */
    public SizeF getTransformedSize() {
        return mTransformedSize;
    }

    public Rect getTransformedRect() {

        SizeF naturalSize = getTransformedSize();

        // Float width and height are cut to int, so 1919.7 gives a width of 1919.
        return new Rect(0, 0, (int) naturalSize.width, (int) naturalSize.height);
    }

    /**
     * 트랜스폼
     */
    public TransformF getTransform() {
        return mTransform;
    }

    public void setTransform(TransformF transform) {

        // Copied in place, then the transform's angle feeds refreshNaturalValues.
        mTransform.set(transform);
        refreshNaturalValues();
    }

    /**
     * 잘라내는 사각형
     */
    public Rect getLeadingRect() {
        // A zero rectangle stands for "no crop set"; the full frame built from mSize is returned
        // instead.
        if (!mLeadingRect.isZero()) {
            return mLeadingRect;
        }

        // A new Rect on each call, so changing it does not affect the clip.
        return new Rect(0, 0, mSize.widthInt(), mSize.heightInt());
    }

    public void setLeadingRect(Rect rect) {

        // Stores the caller's object itself, unlike setSize, so later changes made by the caller
        // are seen here without a refresh.
        mLeadingRect = rect;
        refreshNaturalValues();
    }

    /**
     * 전체 클립 길이
     */
    public Time getDuration() {
        return mDuration;
    }

    public void setDuration(Time duration) {

        mDuration.set(duration);
        // Moves the transition because the natural end depends on mDuration.
        refreshNaturalDuration();
    }

    public double getDurationSeconds() {
        return mDuration.getSeconds();
    }

    /**
     * 비디오의 앞부분 트림 값 (소스 기준)
     */
    public Time getVideoFront() {
        return mVideoFront;
    }

    public void setVideoFront(Time front) {

        mVideoFront.set(front);
    }

    /**
     * 비디오의 뒷부분 트림 값 (소스 기준)
     */
    public Time getVideoBack() {
        return mVideoBack;
    }

    public void setVideoBack(Time back) {

        // A zero back trim is replaced by the whole mDuration, so call setDuration first for this
        // fallback to pick the right length.
        if (!back.isZero()) {
            mVideoBack.set(back);
        } else {
            mVideoBack.set(mDuration);
        }
    }

    /**
     * 비디오 시작 시간 (소스 기준)
     */
    public Time getVideoStart() {

        // Returns a new Time; mStart is not changed.
        return mStart.add(mVideoFront);
    }

    /**
     * 비디오 끝 시간 (소스 기준)
     */
    public Time getVideoEnd() {

        // Counts from mStart by the full video duration and ignores both trims and speed.
        return mStart.add(mVideoDuration);
    }

    /**
     * 총 비디오 길이 (소스 기준)
     */
    public Time getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(Time duration) {

        mVideoDuration.set(duration);
    }

    /**
     * 总音频时长 (以 源 为准)
     */
    public Time getAudioDuration() {
        return mAudioDuration;
    }

    public void setAudioDuration(Time duration) {

        mAudioDuration.set(duration);
    }

    /**
     * 总时间范围
     */
    public TimeRange getTimeRange() {
        // Built from mStart and the natural duration, so speed and freeze ranges are included.
        return new TimeRange(mStart, getNaturalDuration());
    }

    /**
     * 开始时间
     */
    public Time getStart() {
        return mStart;
    }

    public void setStart(Time start) {

        mStart.set(start);
        // While either delay is active, the transition is repositioned through the delay values.
        if (mHasLastDelay || mHasFrontDelay == true) {
            // refreshDelayValues is used here so a subclass override runs on each start change
            // while a freeze is active; in this class it reaches refreshNaturalDuration either
            // way.
            refreshDelayValues();
            return;
        }
        refreshNaturalDuration();
    }

    public double getStartSeconds() {

        return mStart.getSeconds();
    }

    /**
     * 末尾停留时间范围
     */
    public TimeRange getLastDelayRange() {
        return mLastDelayRange;
    }

    public Time getLastDelayEnd() {
        return mLastDelayEnd;
    }

    public void setLastDelayRange(TimeRange lastDelayRange) {

        // An invalid range is ignored completely: the flag, the stored range and the end keep
        // their old values.
        if (lastDelayRange.isValid()) {
            mLastDelayRange.set(lastDelayRange);
            // A valid range of zero length turns the back freeze off and zeroes its end, though
            // the range itself is still stored.
            if (lastDelayRange.getDuration().isZero()) {
                mHasLastDelay = false;
                mLastDelayEnd.setZero();
            } else {
                mHasLastDelay = true;
                mLastDelayEnd.set(lastDelayRange.getEnd());
            }

            refreshDelayValues();
        }
    }

    /**
     * 头部停留范围
     */
    public TimeRange getFrontDelayRange() {
        return mFrontDelayRange;
    }

    public Time getFrontDelayEnd() {
        return mFrontDelayEnd;
    }

    public void setFrontDelayRange(TimeRange frontDelayRange) {

        // Same rules as setLastDelayRange, applied to the front freeze.
        if (frontDelayRange.isValid()) {
            mFrontDelayRange.set(frontDelayRange);
            if (frontDelayRange.getDuration().isZero()) {
                mHasFrontDelay = false;
                mFrontDelayEnd.setZero();
            } else {
                mHasFrontDelay = true;
                mFrontDelayEnd.set(frontDelayRange.getEnd());
            }

            refreshDelayValues();
        }
    }

    /**
     * 总停留时长
     */
    public Time getTotalDelayDuration() {
        Time totalDelayDuration = Time.zero();

        // Only ranges whose flags are set count; getNaturalDelayed also checks that each range is
        // valid.
        if (mHasFrontDelay) {
            totalDelayDuration = totalDelayDuration.add(mFrontDelayRange.getDuration());
        }

        if (mHasLastDelay) {
            totalDelayDuration = totalDelayDuration.add(mLastDelayRange.getDuration());
        }

        return totalDelayDuration;
    }

    public double getTotalDelayDurationSeconds() {

        return getTotalDelayDuration().getSeconds();
    }

    /**
     * 배속
     */
    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {

        mSpeed = speed;
        // The reciprocal is recomputed at once and the transition is moved. Speed 2.0 gives a rate
        // of 0.5, and speed 0 gives a rate of positive infinity by double division.
        refreshSpeedRate();
    }

    public double getSpeedRate() {
        return mSpeedRate;
    }

    /**
     * 클립 프레임 레이트
     */
    public double getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * 기본 설정되어 있는 사이즈
     */
    public SizeF getNaturalSize() {
        return mNaturalSize;
    }

    /**
     * 기본 설정되어 있는 각도
     */
    public double getNaturalDegree() {
        return mNaturalDegree;
    }

    /**
     * 멈춤 구간 길이가 더해진 시간
     */
    public Time getNaturalDelayed(Time duration) {

        // Works on a copy, so the caller's duration is left as it is.
        Time naturalDuration = new Time(duration);
        if (mHasFrontDelay) {
            if (mFrontDelayRange.isValid()) {
                // A freeze only counts when its flag is set and its range is still valid.
                naturalDuration = naturalDuration.add(mFrontDelayRange.getDuration());
            }
        }

        if (mHasLastDelay) {
            if (mLastDelayRange.isValid()) {
                naturalDuration = naturalDuration.add(mLastDelayRange.getDuration());
            }
        }

        return naturalDuration;
    }

    public TimeRange getNaturalTimeRange() {
        return new TimeRange(getStart(), getNaturalDuration());
    }

    /**
     * 배속과 멈춤 구간이 적용된 길이
     */
    public Time getNaturalDuration() {
        // Example: 10 s of source at speed 2 gives 10 × 0.5 = 5 s; a 1 s front freeze and a 0.5 s
        // back freeze make it 6.5 s.
        return getNaturalDelayed(mDuration.multiply(mSpeedRate));
    }

    /**
     * 배속만 적용된 길이
     */
    public Time getNaturalOriginDuration() {
        // The same scaling as getNaturalDuration, without the freeze ranges.
        return mDuration.multiply(mSpeedRate);
    }

    public void cacheClipInserted() {
    }

    /**
     * 리딩 범위 길이
     */
    public Time getNaturalTotalDuration() {
        // Comes from the leading range, not from mDuration or speed.
        return getLeadingDuration();
    }

    public double getNaturalTotalDurationSeconds() {
        return getNaturalTotalDuration().getSeconds();
    }

    public double getNaturalOriginDurationSeconds() {
        return getNaturalOriginDuration().getSeconds();
    }

    public double getNaturalDurationSeconds() {

        return getNaturalDuration().getSeconds();
    }

    /**
     * 끝부분
     */
    public Time getNaturalEnd() {
        return mStart.add(getNaturalDuration());
    }

    public double getNaturalEndSeconds() {
        return getNaturalEnd().getSeconds();
    }

    public Time getNaturalTransitionStart() {
        // The transition start value equals the natural end; refreshTransitionEnd places the
        // transition using the pass-ranged end instead.
        return getNaturalEnd();
    }

    public double getNaturalTransitionStartSeconds() {
        return getNaturalTransitionStart().getSeconds();
    }

    public Time getNaturalOriginEnd() {
        return mStart.add(getNaturalOriginDuration());
    }

    /**
     * 동영상 헤드 트림 값
     * natural
     */
    public Time getNaturalVideoFront() {
        return mVideoFront.multiply(mSpeedRate);
    }

    /**
     * 뒷부분 트림 값
     * natural
     */
    public Time getNaturalVideoBack() {
        return mVideoBack.multiply(mSpeedRate);
    }

    /**
     * 설정된 시작 시간
     * natural
     */
    public Time getNaturalVideoStart() {
        // Scales the sum of mStart and the front trim, so the start offset is also scaled by the
        // speed rate.
        return getVideoStart().multiply(mSpeedRate);
    }

    public Time getNaturalVideoEnd() {
        return getVideoEnd().multiply(mSpeedRate);
    }

    /**
     * 비디오의 총 길이
     * natural
     */
    public Time getNaturalVideoDuration() {
        // Scales the whole video length by the rate and adds any active freeze ranges.
        return getNaturalDelayed(mVideoDuration.multiply(mSpeedRate));
    }

    /**
     * 비디오 길이 (초)
     */
    public double getVideoDurationSeconds() {

        return mVideoDuration.getSeconds();
    }

    /**
     * 리딩 범위 설정
     */
    public void setLeadingRange(TimeRange leadingRange) {
        // Keeps the caller's object, so the two partial setters below change that same object.
        mLeadingRange = leadingRange;
    }

    public void setLeadingRangeStart(Time start) {
        mLeadingRange.setStart(start);
    }

    public void setLeadingRangeEnd(Time end) {
        mLeadingRange.setEnd(end);
    }

    /**
     * 리딩 범위 얻기
     */
    public TimeRange getLeadingRange() {
        return mLeadingRange;
    }

    public Time getLeadingStart() {
        return mLeadingRange.getStart();
    }

    public Time getLeadingEnd() {
        return mLeadingRange.getEnd();
    }

    public Time getLeadingDuration() {
        return mLeadingRange.getDuration();
    }

    public double getLeadingDurationSeconds() {
        return mLeadingRange.getDuration().getSeconds();
    }

    /**
     * 우선 변경 범위 설정
     */
    public void setPriorityRange(TimeRange priorityRange) {
        mPriorityRange = priorityRange;
    }

    public TimeRange getPriorityRange() {
        // Returns a copy, while setPriorityRange keeps the caller's object.
        return mPriorityRange.clone();
    }

    /**
     * 설정 다시 적용해야 할 여부
     */
    public boolean isRecoordination() {
        return mRecoordination;
    }

    /**
     * 회전값
     */
    public double getRotation() {
        return mRotation;
    }

    public void setRotation(double rotation) {

        mRotation = rotation;
        refreshRecoordination();
        refreshNaturalValues();
    }

    /**
     * 스케일 값
     */
    public double getScale() {
        return mScale;
    }

    public void setScale(double scale) {

        mScale = scale;
        // Scale changes do not call refreshNaturalValues, because only rotation affects
        // orientation.
        refreshRecoordination();
    }

    /**
     * 平行移动 값
     */
    public PointF getTranslationRatio() {
        return mTranslationRatio;
    }

    public void setTranslationRatio(PointF translationRatio) {

        // Copied in place, then checked against zero in refreshRecoordination.
        mTranslationRatio.set(translationRatio);
        refreshRecoordination();
    }

    /**
     * 패스 시간 범위 얻기
     */
    public TimeRange getTimeRangePassRanged() {

        // Uses mStart with the natural duration minus the pass-range overlap; refreshTransitionEnd
        // uses its end.
        TimeRange passRangedTimeRange = new TimeRange(mStart, getDurationPassRanged());
        return passRangedTimeRange;
    }

    /**
     * 패스 시간 범위 제외된 시간 길이
     */
    public Time getDurationPassRanged() {

        Time applyingDuration = getNaturalDuration();

        // The window runs from zero, not from mStart, so pass ranges are read relative to the
        // clip.
        TimeRange validTimeRange = new TimeRange(Time.zero(), applyingDuration);

        // If the window is not valid, the result is zero and no subtraction happens.
        if (validTimeRange.isValid()) {

            if (mPassRange != null) {

                if (mPassRange.isPrimaryRangeValid()) {

                    // Only the overlap with the window is removed. Example: a natural length of 10
                    // s and a primary range of 2–4 s leave 8 s.
                    TimeRange interTimeRange = TimeRange.intersectRanges(mPassRange.getPrimaryRange(), validTimeRange);
                    if (interTimeRange.isValid())
                        applyingDuration = applyingDuration.subtract(interTimeRange.getDuration());
                }

                if (mPassRange.isSecondaryRangeValid()) {

                    // A secondary range of 8–12 s is cut to 8–10 s, so the 8 s from the example
                    // above becomes 6 s. Overlap between the primary and secondary ranges is
                    // subtracted twice.
                    TimeRange interTimeRange2 = TimeRange.intersectRanges(mPassRange.getSecondaryRange(), validTimeRange);
                    if (interTimeRange2.isValid())
                        applyingDuration = applyingDuration.subtract(interTimeRange2.getDuration());
                }
            }

        } else {
            applyingDuration = Time.zero();
        }

        return applyingDuration;
    }

    public void setIdentifier(Long identifier) {

        // Unboxing a null Long throws NullPointerException.
        mIdentifier = identifier;
    }

    /**
     * getter
     * return Identifier
     */
    public Long getIdentifier() {
        return mIdentifier;
    }

    /**
     * Hash String
     */
    public String hashString() {
        // The decimal form of hashCode.
        return String.format("%d", this.hashCode());
    }

    @Override
    public int compareTo(ClipBase compareClip) {

        // Orders by start time first, using the raw Time values.
        if (mStart.getValue() > compareClip.mStart.getValue()) {
            return 1;

        } else if (mStart.getValue() < compareClip.mStart.getValue()) {
            return -1;
        }

        // Equal starts are then ordered by natural duration, shorter first; equal start and length
        // give 0.
        if (getNaturalDuration().getValue() > compareClip.getNaturalDuration().getValue()) {
            return 1;

        } else if (getNaturalDuration().getValue() < compareClip.getNaturalDuration().getValue()) {
            return -1;
        }

        return 0;
    }

    /**
     * natural 값 새로고침
     */
    protected void refreshNaturalValues() {

        // 회전 관련 값 새로고침
        int angle = (int) mTransform.getAngleDegree();
        // Adding 720 before the modulo keeps the result in 0–359 for angles down to -720: -90
        // becomes 630, then 270.
        angle += 720;
        angle %= 360;

        // Sizes come from the leading rectangle, so a crop changes both derived sizes.
        Size transformedSize = getLeadingRect().size;
        if ((angle == 90) || (angle == 270)) {
            // Only exactly 90 or 270 swaps width and height; 45 keeps the unrotated order.
            mTransformedSize = new SizeF(transformedSize.height, transformedSize.width);
        } else {
            // Both derived sizes are replaced with new objects, so SizeF references from earlier
            // getter calls do not update.
            mTransformedSize = new SizeF(transformedSize.width, transformedSize.height);
        }

        // natural 관련 값 새로고침 (정수 각도로 자름)
        double naturalDegree = (int) (angle + mRotation);
        // The transform angle and the clip rotation are added and cut to an integer first.
        // Example: 90 + 180.7 → 270, which swaps the sides; 90 + 180.2 → 270 as well.
        naturalDegree += 720;
        naturalDegree %= 360;

        mNaturalDegree = naturalDegree;

        // The check uses the combined angle, so rotation alone can swap the natural size while the
        // transformed size is not swapped.
        if ((naturalDegree == 90) || (naturalDegree == 270)) {
            mNaturalSize = new SizeF(transformedSize.height, transformedSize.width);
        } else {
            mNaturalSize = new SizeF(transformedSize.width, transformedSize.height);
        }
    }

    /**
     * 延迟值刷新
     */
    protected void refreshDelayValues() {
        refreshNaturalDuration();
    }

    protected void refreshRecoordination() {

        // These checks only ever set the flag; returning rotation to 0, scale to 1 and translation
        // to zero does not clear it.
        if (mRotation != 0.0) mRecoordination = true;
        if (mScale != 1.0) mRecoordination = true;
        if ((mTranslationRatio.x != 0.0f) || (mTranslationRatio.y != 0.0f)) mRecoordination = true;
    }

    protected void refreshTransitionEnd() {

        if (mTransition != null) {
            // The transition keeps its length and is moved to end at the pass-ranged end. Example:
            // a start of 2 s and a pass-ranged length of 6 s end at 8 s, so a 1 s transition
            // covers 7–8 s.
            mTransition.setTimeRange(new TimeRange(getTimeRangePassRanged().getEnd().subtract(mTransition.getDuration()), mTransition.getDuration()));
        }
    }

    /**
     * 새로고침
     */
    protected void refreshNaturalDuration() {

        // The single place where timing changes reach the transition; setDuration, setStart, the
        // freeze setters and setSpeed all lead here.
        refreshTransitionEnd();
    }

    protected void refreshSpeedRate() {

        // No check for zero or negative speed is made before dividing.
        mSpeedRate = 1.0 / mSpeed;
        refreshNaturalDuration();
    }

    /**
     * Constructor
     */
    public ClipBase() { }
}
