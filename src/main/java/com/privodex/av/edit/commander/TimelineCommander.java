/*
 * Keeps the timeline in step with playback and reports the subscription banner's size for layout
 * code.
 */
package com.privodex.av.edit.commander;

import android.util.Size;

import com.privodex.av.edit.Commander;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.lang.OptionMap;

/**
 * A commander with a timeline under the player: while the player moves, the timeline follows its
 * time.
 */
public class TimelineCommander extends Commander {

    /** The size the subscription banner takes over the timeline. */
    public Size getSubscriptionBannerLayoutSize() {
        // Without a banner the size is 0x0. A banner that has not been laid out yet also reports
        // 0x0, because its width and height stay 0 until layout.
        if (mSubscriptionBannerLayout == null) {
            return new Size(0, 0);
        }
        return new Size(mSubscriptionBannerLayout.getWidth(), mSubscriptionBannerLayout.getHeight());
    }

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {
        super.onPlayerServiceEvent(player, event, optionMap);

        // Super handles the event first. The timeline moves only on progress events while the
        // player is playing, so other events, and progress while paused, leave it unchanged.
        if (event.isProgressing() && mTimelineLayout != null && mPlayerService.stateIsPlaying()) {
            mTimelineLayout.setTime(mPlayerService.getTime(), false);
        }
    }
}
