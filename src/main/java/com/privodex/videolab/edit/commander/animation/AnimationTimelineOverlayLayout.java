/*
 * Shaded band on the timeline whose width shows how much of the clip the selected animation
 * covers. setDuration and changeDuration both store the duration and clip range and call
 * refreshSubLayouts, which resizes the background view found during inflation. The band spans the
 * full width when the animation is at least as long as the clip and takes a percentage width when
 * it is shorter. When the duration is not positive, the band gets zero width and the layout is
 * hidden.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class AnimationTimelineOverlayLayout extends RefConstraintLayout {

    // 선택된 animation 시간
    private Time mDuration = Time.zero();
    /**
     * Both values start at zero, so the first refresh takes the hidden, zero-width branch.
     */
    private TimeRange mClipTimeRange = TimeRange.zero();
    private View mBackgroundView;

    public AnimationTimelineOverlayLayout(@NonNull Context context) {
        super(context);
    }

    public AnimationTimelineOverlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationTimelineOverlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Time getDuration() {
        return mDuration;
    }

    public void setDuration(Time mDuration, TimeRange timeRange) {
        this.mDuration = mDuration;
        mClipTimeRange = timeRange;
        refreshSubLayouts();
    }

    public TimeRange getClipTimeRange() {
        return mClipTimeRange;
    }

    /**
     * Example: 1.5 s over a 6 s clip gives 0.25, and 8 s over 6 s is capped to 1.0. A zero-length
     * clip would divide by zero, but refreshSubLayouts calls this only when the clamped duration
     * is positive, which requires a positive clip length.
     */
    private double getProgressRatio() {
        // 영역 비율 -> 최대 1
        double progress = mDuration.getSeconds() / mClipTimeRange.getDuration().getSeconds();
        if (progress > 1.0) {
            return 1.0;
        }
        return progress;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Background view
        UIUtil.enumerateChild(
                this,
                (view, viewId) -> {
                    if (view.getId() == R.id.av_animation_commander_timeline_overlay_background) {
                        mBackgroundView = view;
                    }
                    refreshSubLayouts();
                }
        );
    }

    /**
     * Same effect as setDuration.
     */
    public void changeDuration(Time duration, TimeRange clipTimeRange) {
        mDuration = duration;
        mClipTimeRange = clipTimeRange;
        refreshSubLayouts();
    }

    public void refreshSubLayouts() {

        // animation 시간이 timeline 길이보다 길면 timeline 길이로 제한한다.
        double animationDuration = mDuration.getSeconds();
        double timelineDuration = mClipTimeRange.getDuration().getSeconds();
        if (animationDuration > timelineDuration) {
            animationDuration = timelineDuration;
        }

        // The clamped value is used only for this sign test; the width itself comes from
        // getProgressRatio.
        if (animationDuration > 0.0) {
            setVisibility(VISIBLE);
            double progressRatio = getProgressRatio();
            // The ratio is exactly 1.0 when the animation is as long as the clip or longer, and
            // that case uses MATCH_PARENT.
            if (progressRatio == 1.0) {
                ConstraintLayout.LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                );
                mBackgroundView.setLayoutParams(layoutParams);
            } else {
                ConstraintLayout.LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_CONSTRAINT,
                        LayoutParams.MATCH_PARENT
                );
                // Width is MATCH_CONSTRAINT, with the ratio set as the percent width.
                layoutParams.matchConstraintPercentWidth = (float) progressRatio;
                mBackgroundView.setLayoutParams(layoutParams);
            }
        } else {
            // Sets the percent width to 0 to collapse the band before the layout is hidden.
            ConstraintLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_CONSTRAINT,
                    LayoutParams.MATCH_PARENT
            );
            layoutParams.matchConstraintPercentWidth = 0.0f;
            mBackgroundView.setLayoutParams(layoutParams);
            setVisibility(INVISIBLE);
        }
    }
}
