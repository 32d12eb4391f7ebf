/*
 * Binds CommanderBase to a CommandTask over the editing track. An edit either goes through the
 * task (the taskCommandTo methods), which records history and refreshes the player in
 * onChangeTask, or goes straight to a clip or track (commandTo), which is not recorded. Each task
 * run leaves a full-refresh flag and a completion in fields that onChangeTask reads and then
 * resets, so they apply to that one change only; undo and redo set neither. Undo and redo from the
 * title buttons pause the player before changing the track.
 */
package com.privodex.av.edit;

import android.view.View;

import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A commander whose edits are commands of defaultCommandClass(), run through mTask on the editing
 * track so they can be undone and redone. After each task change the player gets the task's
 * track, then onChangeTaskFinalize runs with the command's options.
 */
public class Commander extends CommanderBase implements CommandTask.OnChangeTaskListener, UndoRedoLayout.OnEventListener {

    protected CommandTask mTask;

    /** Per task change: refresh the player fully, and who to tell when it is done. */
    private boolean mTaskFullRefresh;
    private Consumer<Boolean> mTaskCompletion;

    @Override
    protected void initOption(InitialOption initialOption) {
        super.initOption(initialOption);

        if (mEditingTrack != null) {
            // Without an editing track there is no task, and every task method below returns at
            // once.
            mTask = new CommandTask(mEditingTrack);
            mTask.setOnChangeTaskListener(this);
        }
    }

    /** The title's undo and redo buttons undo and redo the task. */
    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mTitleLayout != null && mTitleLayout.getUndoRedoLayout() != null) {
            // Hooked here rather than in initOption because the title layout is only known once
            // the child views have been picked up.
            mTitleLayout.getUndoRedoLayout().setOnEventListener(this);
        }
    }

    @Override
    public void onUndoRedoLayout(UndoRedoLayout undoRedoLayout, View view) {
        if (view.getId() == R.id.av_undo_button) {
            performUndo();
        } else if (view.getId() == R.id.av_redo_button) {
            performRedo();
        }
    }

    public CommandTask getTask() {
        return mTask;
    }

    /***********************************************************************************************
     * Command
     **********************************************************************************************/

    public Class defaultCommandClass() {
        return Command.class;
    }

    /** A new command of defaultCommandClass(), or null when it cannot be made. */
    public Command defaultCommand() {
        try {
            // A class without a no-argument constructor, or one that cannot be instantiated, ends
            // in the catch and yields null.
            return (Command) defaultCommandClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public OptionMap getCommandOptionMap() {
        return new OptionMap();
    }

    public String getCommandLayerName() {
        Command command = defaultCommand();
        return command != null ? command.getLayerName() : null;
    }

    public Command getEditingCommand(OptionMap options, Command.Mode mode) {
        Command command = defaultCommand();
        if (command != null) {
            // A ClipCommand ignores this call, so asking it for TRACK mode still gives a CLIP-mode
            // command.
            command.setMode(mode);
            command.setOption(options);
        }
        return command;
    }

    /** True when the whole edit is one command built on apply (see performCommandTotal). */
    public boolean useEditedCommand() {
        return false;
    }

    /** The command with the commander's current options, when it uses an edited command. */
    @Override
    public Command getEditedCommand() {
        if (!useEditedCommand()) {
            return null;
        }
        // In the base class the options are a new empty map, so the command carries no clip
        // identifier.
        return getEditingCommand(getCommandOptionMap(), Command.Mode.CLIP);
    }

    /** Runs the edited command on the editing track. */
    public void performCommandTotal() {
        Command command = getEditedCommand();
        if (command != null && mEditingTrack != null) {
            // Applied directly, not through the task, so undo cannot revert it.
            command.commandTo(mEditingTrack, command.getOption());
        }
    }

    /** Runs a command now, outside the history (a live preview while a value is changing). */
    public void commandTo(Clip clip, OptionMap options) {
        // A new command is built for each call and runs straight away without a history entry.
        Command command = getEditingCommand(options, Command.Mode.CLIP);
        if (command != null) {
            command.commandTo(clip, options);
        }
    }

    public void commandTo(MultiTrack track, OptionMap options) {
        Command command = getEditingCommand(options, Command.Mode.TRACK);
        if (command != null) {
            command.commandTo(track, options);
        }
    }

    /***********************************************************************************************
     * Task
     **********************************************************************************************/

    public void taskCommandToClip(Clip clip, OptionMap options) {
        taskCommandToClip(clip, options, false, null);
    }

    public void taskCommandToClip(Clip clip, OptionMap options, boolean full) {
        taskCommandToClip(clip, options, full, null);
    }

    public void taskCommandToClip(Clip clip, OptionMap options, Consumer<Boolean> completion) {
        taskCommandToClip(clip, options, false, completion);
    }

    /**
     * A command on one clip, recorded in the task; full also drops the player's decoded clips. The
     * commander's current options (getCommandOptionMap) fill the keys the given options lack.
     */
    protected void taskCommandToClip(Clip clip, OptionMap options, boolean full, Consumer<Boolean> completion) {
        // The given options win and are changed in place, so they must be non-null and writable.
        // Example: commander options {speed:2, volume:1} and given {speed:3} become {speed:3,
        // volume:1} before the identifier is added.
        getCommandOptionMap().forEach(options::putIfAbsent);
        // Always overwritten, so the command targets this clip even if the options named another.
        options.put(Command.Key.Option.CLIP_IDENTIFIER, clip.getIdentifier());
        runTask(getEditingCommand(options, Command.Mode.CLIP), options, full, completion);
    }

    public void taskCommandToTrack(OptionMap options) {
        taskCommandToTrack(options, null);
    }

    public void taskCommandToTrack(OptionMap options, Consumer<Boolean> completion) {
        runTask(getEditingCommand(options, Command.Mode.TRACK), options, false, completion);
    }

    private void runTask(Command command, OptionMap options, boolean full, Consumer<Boolean> completion) {
        if (command == null || mTask == null) {
            return;
        }
        // Set before addCommand because addCommand calls onChangeTask synchronously, which reads
        // these fields.
        mTaskFullRefresh = full;
        mTaskCompletion = completion;
        mTask.addCommand(command, options);
    }

    public void undo() {
        if (mTask != null) {
            mTask.undo();
        }
    }

    public void redo() {
        if (mTask != null) {
            mTask.redo();
        }
    }

    protected void performUndo() {
        stopPlayer();
        undo();
    }

    protected void performRedo() {
        stopPlayer();
        redo();
    }

    @Override
    public void onChangeTask(CommandTask task, int kind, Command command, MultiTrack track, OptionMap options) {
        mEditingTrack = track;
        // A new list, so later changes to the track's clip list do not alter mEditingClips.
        mEditingClips = new ArrayList<>(track.getClips());

        // Read and cleared before the asynchronous refresh, so a later change cannot pick up this
        // change's flag or completion.
        final boolean full = mTaskFullRefresh;
        final Consumer<Boolean> completion = mTaskCompletion;
        mTaskFullRefresh = false;
        mTaskCompletion = null;

        refreshUndoRedoButtons();
        refreshEditingTrack(full, () -> {
            // The refresh can finish after the editor has removed the commander; then neither the
            // finalize step nor the completion runs.
            if (mDestroyed) {
                return;
            }
            onChangeTaskFinalize(options);
            if (completion != null) {
                completion.accept(true);
            }
        });
    }

    /** The player shows the changed track. */
    public void onChangeTaskFinalize(OptionMap options) { }

    /**
     * Only reached from onChangeTask, which exists only when mTask was created, so mTask is not
     * null here.
     */
    private void refreshUndoRedoButtons() {
        if (mTitleLayout != null && mTitleLayout.getUndoRedoLayout() != null) {
            UndoRedoLayout undoRedoLayout = mTitleLayout.getUndoRedoLayout();
            undoRedoLayout.setUndoButtonEnabled(mTask.undoAvailable());
            undoRedoLayout.setRedoButtonEnabled(mTask.redoAvailable());
        }
    }

    /** A track made for one clip takes the addon groups of the editor's track. */
    public void initAddonTrackGroupDetails(MultiTrack track, Clip clip) {
        for (AddonTrackGroup.Type type : AddonTrackGroup.Type.values()) {
            // Groups come from mTrack, the editor's track as it was on opening, and each is
            // cloned, so edits to the new track's groups leave the editor's groups unchanged.
            AddonTrackGroup group = mTrack.getAddonTrackGroup(type);
            if (group != null) {
                track.setAddonTrackGroup(type, group.clone());
            }
        }
    }
}
