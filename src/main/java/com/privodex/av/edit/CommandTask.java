/*
 * Keeps history in two stacks of entries, each pairing a command and its options with a whole
 * track object. Undo and redo move one entry between the stacks and swap that entry's track with
 * mTrack. The listener is called synchronously, within the call that made the change.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs commands on a track and keeps their undo/redo history. Before each command a copy of the
 * track is kept, so undo puts that copy back as the track and redo puts back the copy taken
 * before the undo. A new command drops the redo history. After each change the listener gets
 * the kind of change and the track as it now is (undo and redo hand over another track object).
 */
public class CommandTask {

    public static final int KIND_COMMAND = 0;
    public static final int KIND_UNDO = 1;
    public static final int KIND_REDO = 2;

    public interface OnChangeTaskListener {
        void onChangeTask(CommandTask task, int kind, Command command, MultiTrack track, OptionMap options);
    }

    private static class Entry {
        final Command command;
        final OptionMap options;
        final MultiTrack track;

        Entry(Command command, OptionMap options, MultiTrack track) {
            this.command = command;
            this.options = options;
            this.track = track;
        }
    }

    private MultiTrack mTrack;
    private final Deque<Entry> mUndoEntries = new ArrayDeque<>();
    private final Deque<Entry> mRedoEntries = new ArrayDeque<>();
    private OnChangeTaskListener mListener;

    public CommandTask(MultiTrack track) {
        mTrack = track;
    }

    public void setOnChangeTaskListener(OnChangeTaskListener listener) {
        mListener = listener;
    }

    public MultiTrack getTrack() {
        return mTrack;
    }

    public void addCommand(Command command, OptionMap options) {
        // The copy is taken before the command runs, so it holds the track as it was before this
        // edit.
        mUndoEntries.push(new Entry(command, options, new MultiTrack(mTrack)));
        // After a new edit the old redo path no longer follows from the current track, so it is
        // discarded.
        mRedoEntries.clear();
        // A command for one clip goes to that clip: commands override commandTo(MultiTrack) for the whole track.
        Clip clip = command.getMode() == Command.Mode.CLIP && options != null && options.get(Command.Key.Option.CLIP_IDENTIFIER) != null
                ? mTrack.getClip(((Number) options.get(Command.Key.Option.CLIP_IDENTIFIER)).longValue()) : null;
        if (clip != null) {
            command.commandTo(clip, options);
        } else {
            // Also reached for CLIP mode when the identifier names no clip; the base Command then
            // finds no clip either and changes nothing.
            command.commandTo(mTrack, options);
        }
        notifyChange(KIND_COMMAND, command, options);
    }

    public boolean undoAvailable() {
        return !mUndoEntries.isEmpty();
    }

    public boolean redoAvailable() {
        return !mRedoEntries.isEmpty();
    }

    public void undo() {
        if (mUndoEntries.isEmpty()) {
            return;
        }
        Entry entry = mUndoEntries.pop();
        // The live track itself, not a copy, is kept for redo. Trace: a command copies A into A0
        // and edits A; undo saves A for redo and makes A0 current; redo saves A0 for undo and
        // makes A current again.
        mRedoEntries.push(new Entry(entry.command, entry.options, mTrack));
        mTrack = entry.track;
        notifyChange(KIND_UNDO, entry.command, entry.options);
    }

    public void redo() {
        if (mRedoEntries.isEmpty()) {
            return;
        }
        Entry entry = mRedoEntries.pop();
        mUndoEntries.push(new Entry(entry.command, entry.options, mTrack));
        // Mirrors undo(): the current track goes onto the undo stack, so undo and redo can
        // alternate any number of times.
        mTrack = entry.track;
        notifyChange(KIND_REDO, entry.command, entry.options);
    }

    /** Forgets the last command's history entry; the track keeps its changes. */
    public void removeLastCommand() {
        if (!mUndoEntries.isEmpty()) {
            // The track keeps the command's changes, but undo can no longer go back past it; the
            // redo stack is untouched.
            mUndoEntries.pop();
        }
    }

    /** The options of the last command in force (the one undo would revert); empty when none. */
    public OptionMap getCurrentTaskOption() {
        Entry entry = mUndoEntries.peek();
        // With no history a fresh empty map is returned, so writing into it changes nothing in the
        // task.
        return entry != null && entry.options != null ? entry.options : new OptionMap();
    }

    private void notifyChange(int kind, Command command, OptionMap options) {
        if (mListener != null) {
            mListener.onChangeTask(this, kind, command, mTrack, options);
        }
    }
}
