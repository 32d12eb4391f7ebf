/*
 * Converts between a time inside a clip and a ratio of the clip's length, treating the first
 * CONTENT_SECOND seconds as a fixed minimum offset; the two methods are inverses over that
 * shortened span.
 */
package com.privodex.videolab.edit.commander.animation;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class AnimationTimelineContentUtil {

    public static double CONTENT_SECOND = 0.1;

    // value -> ratio
    public static double getContentDurationRatio(Time value, TimeRange clipTimeRange) {
        // Clips of 0.1 s or shorter have no span after the offset, so the full ratio is returned.
        if (clipTimeRange.getDuration().getSeconds() <= 0.1) {
            return 1.0;
        }
        double ratio = (clipTimeRange.getDuration().getSeconds() - CONTENT_SECOND);
        if (ratio < 0) {
            return 1.0;
        }
        // Example: a 2.1 s clip and a value of 1.1 s give (1.1 - 0.1) / 2.0 = 0.5; values under
        // 0.1 s yield a negative ratio, since only the upper end is clamped.
        ratio = (value.getSeconds() - CONTENT_SECOND) / ratio;
        if (ratio > 1.0) {
            return 1.0;
        }
        return ratio;
    }

    // ratio -> value
    public static Time getContentDurationValue(double ratio, TimeRange clipTimeRange) {

        double totalDurationSeconds = clipTimeRange.getDuration().getSeconds() - CONTENT_SECOND;

        if (totalDurationSeconds < 0) {
            return Time.valueOf(CONTENT_SECOND);
        }

        // Example: ratio 0.5 on a 2.1 s clip gives 0.1 + 2.0 * 0.5 = 1.1 s.
        ratio = CONTENT_SECOND + totalDurationSeconds * ratio;

        return Time.valueOf(ratio);
    }

}
