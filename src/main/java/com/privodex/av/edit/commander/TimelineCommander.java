package com.privodex.av.edit.commander;

import com.privodex.av.edit.Commander;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.lang.OptionMap;

/**
 * A commander with a timeline under the player: while the player moves, the timeline follows its
 * time.
 */
public class TimelineCommander extends Commander {

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {
        super.onPlayerServiceEvent(player, event, optionMap);

        if (event.isProgressing() && mTimelineLayout != null && mPlayerService.stateIsPlaying()) {
            mTimelineLayout.setTime(mPlayerService.getTime(), false);
        }
    }
}
