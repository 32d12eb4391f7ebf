/*
 * Timeline label showing how long the selected animation lasts, clamped to the length of its clip.
 * Each setter stores its values and immediately recomputes the text and visibility, so the text
 * view found in onFinishInflate must exist before either setter is called.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class AnimationTimelineContentLayout extends RefConstraintLayout {

    // 선택된 animation 시간
    private Time mDuration = Time.zero();
    /**
     * Both values start at zero, so the layout stays hidden until a positive duration and clip
     * range are set.
     */
    private TimeRange mClipTimeRange = TimeRange.zero();
    protected SingleLineTextView mDurationTextView;

    public AnimationTimelineContentLayout(@NonNull Context context) {
        super(context);
    }

    public AnimationTimelineContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationTimelineContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Time getDuration() {
        return mDuration;
    }

    /**
     * The parameter shadows the field, so this.mDuration is needed to assign the field.
     */
    public void setDuration(Time mDuration, TimeRange timeRange) {
        this.mDuration = mDuration;
        mClipTimeRange = timeRange;
        refreshSubLayouts();
    }

    public TimeRange getClipTimeRange() {
        return mClipTimeRange;
    }

    public void setClipTimeRange(TimeRange clipTimeRange) {
        mClipTimeRange = clipTimeRange;
        refreshSubLayouts();
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Duration text view
        UIUtil.enumerateChild(
                this,
                (view, viewId) -> {
                    // Regular 500 weight, with a black shadow of radius 2 and no offset for
                    // legibility over the timeline.
                    if (view instanceof SingleLineTextView && view.getId() == R.id.av_animation_duration_name) {
                        mDurationTextView = (SingleLineTextView) view;
                        mDurationTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                        mDurationTextView.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
                    }
                }
        );
    }

    /**
     * Example: a 3.4 s animation on a 2.0 s clip shows 2.0s, and a 1.0 s animation on the same
     * clip shows 1.0s. A zero or negative result hides the layout but keeps its space, since
     * INVISIBLE is used.
     */
    private void refreshSubLayouts() {

        // animation 시간이 timeline 길이보다 길면 timeline 길이로 제한한다.
        double animationDuration = mDuration.getSeconds();
        double timelineDuration = mClipTimeRange.getDuration().getSeconds();
        if (animationDuration > timelineDuration) {
            animationDuration = timelineDuration;
        }

        if (animationDuration > 0.0) {
            setVisibility(VISIBLE);
            // The value goes through Time.valueSecondsOf and is then formatted to one decimal
            // place in the default locale.
            mDurationTextView.setText(String.format("%.1fs", Time.valueSecondsOf(animationDuration).getSeconds()));
        } else {
            setVisibility(INVISIBLE);
        }
    }
}
