/*
 * Adds a track built around the focused clip on top of Commander's option setup. mClipTrack stays
 * unset when no clip is focused, so code using it must check for null.
 */
package com.privodex.av.edit.commander;

import com.privodex.av.edit.Commander;
import com.privodex.av.multitrack.MultiTrack;

/**
 * A commander on the one clip selected in the editor: mClipTrack is a track of that clip alone,
 * with the editing track's settings, for the player to show while editing.
 */
public class ClipCommander extends Commander {

    protected MultiTrack mClipTrack;

    @Override
    protected void initOption(InitialOption initialOption) {
        super.initOption(initialOption);

        if (mEditingFocusedClip != null) {
            mClipTrack = new MultiTrack(mEditingFocusedClip, mEditingTrack, false);
            mClipTrack.refresh();
        }
    }
}
