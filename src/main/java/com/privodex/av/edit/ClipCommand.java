/*
 * setMode is empty, so no caller can move this command out of CLIP mode.
 */
package com.privodex.av.edit;

/**
 * A command on one clip: it is always in CLIP mode.
 */
public class ClipCommand extends Command {

    public ClipCommand() {
        super();
        mMode = Mode.CLIP;
    }

    @Override
    public void setMode(Mode mode) { }
}
