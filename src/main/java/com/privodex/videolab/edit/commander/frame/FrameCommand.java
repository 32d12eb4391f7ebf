package com.privodex.videolab.edit.commander.frame;

import com.privodex.av.edit.Command;

/**
 * Frame 콘트롤하는 커멘드.
 */
public class FrameCommand extends Command {
}
