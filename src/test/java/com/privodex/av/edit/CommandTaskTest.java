/*
 * Tests CommandTask's history with IdentifierCommand, which only changes the track identifier, so
 * each step shows as one number. A task starts from a track. addCommand applies a command with its
 * options and records a step, and undo and redo move between the track before and after it. The
 * listener hears every change with a kind constant. The last test calls commandTo directly: in the
 * default mode a command goes to the clip named by CLIP_IDENTIFIER, while TRACK mode edits the
 * track itself.
 */
package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.geometry.Ratio;
import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandTaskTest {

    /** Sets the track identifier given as "id"; in CLIP mode it records the layer group it reached. */
    public static class IdentifierCommand extends Command {
        /**
         * Null until the layer-group overload runs; the clip test reads it to see which clip was
         * reached.
         */
        LayerGroup reached;

        @Override
        public void commandTo(MultiTrack multiTrack, OptionMap options) {
            // The inherited dispatch is expected to hand the named clip to the layer-group
            // overload when the mode is not TRACK.
            super.commandTo(multiTrack, options);
            if (mMode == Mode.TRACK) {
                multiTrack.setIdentifier(options.getLong("id"));
            }
        }

        @Override
        public void commandTo(LayerGroup layerGroup, OptionMap options) {
            reached = layerGroup;
        }
    }

    private static MultiTrack track(long identifier) {
        // Ratio and size are fixed and unused by the assertions; only the identifier matters.
        MultiTrack track = new MultiTrack(new Ratio(1, 1), 1080);
        track.setIdentifier(identifier);
        return track;
    }

    private static Command trackCommand() {
        Command command = new IdentifierCommand();
        command.setMode(Command.Mode.TRACK);
        return command;
    }

    @Test
    public void undoAndRedoPutBackTheTrackBeforeAndAfterTheCommand() {
        CommandTask task = new CommandTask(track(1));
        List<Integer> kinds = new ArrayList<>();
        // Runs for the command, the undo and the redo. Each time the changed track must be the
        // very object the task now returns.
        task.setOnChangeTaskListener((t, kind, command, changed, options) -> {
            kinds.add(kind);
            assertSame(t.getTrack(), changed);
        });

        task.addCommand(trackCommand(), OptionMap.getMap("id", 2L));
        assertEquals(2, task.getTrack().getIdentifier());
        assertTrue(task.undoAvailable());
        assertFalse(task.redoAvailable());

        task.undo();
        assertEquals(1, task.getTrack().getIdentifier());
        assertTrue(task.redoAvailable());

        task.redo();
        assertEquals(2, task.getTrack().getIdentifier());
        // The current options are those of the step now in effect, brought back by redo.
        assertEquals(2L, (long) task.getCurrentTaskOption().getLong("id"));
        assertEquals(List.of(CommandTask.KIND_COMMAND, CommandTask.KIND_UNDO, CommandTask.KIND_REDO), kinds);
    }

    @Test
    public void aNewCommandDropsTheRedoHistory() {
        CommandTask task = new CommandTask(track(1));
        task.addCommand(trackCommand(), OptionMap.getMap("id", 2L));
        task.addCommand(trackCommand(), OptionMap.getMap("id", 3L));
        task.undo();
        // After the undo the track is back at 2. Adding the step to 4 discards the redo of 3, so
        // undo returns to 2.
        task.addCommand(trackCommand(), OptionMap.getMap("id", 4L));

        assertFalse(task.redoAvailable());
        task.undo();
        assertEquals(2, task.getTrack().getIdentifier());
    }

    @Test
    public void removeLastCommandForgetsTheStepButKeepsTheChange() {
        CommandTask task = new CommandTask(track(1));
        task.addCommand(trackCommand(), OptionMap.getMap("id", 2L));
        // The step leaves the history but the track keeps identifier 2, and with no step left the
        // current options are empty.
        task.removeLastCommand();

        assertFalse(task.undoAvailable());
        assertEquals(2, task.getTrack().getIdentifier());
        assertTrue(task.getCurrentTaskOption().isEmpty());
    }

    @Test
    public void aClipModeCommandReachesOnlyTheNamedClip() {
        MultiTrack track = track(1);
        Clip first = new Clip();
        Clip second = new Clip();
        track.insertClip(first);
        track.insertClip(second);

        IdentifierCommand command = new IdentifierCommand();
        // In default mode only the clip with the given identifier is reached, and it is the clip
        // object itself that arrives as the layer group.
        command.commandTo(track, OptionMap.getMap(Command.Key.Option.CLIP_IDENTIFIER, second.getIdentifier()));
        assertSame(second, command.reached);

        IdentifierCommand trackMode = new IdentifierCommand();
        trackMode.setMode(Command.Mode.TRACK);
        // The same clip option in TRACK mode is ignored: the identifier is set and the layer-group
        // overload never runs.
        trackMode.commandTo(track, OptionMap.getMap(Command.Key.Option.CLIP_IDENTIFIER, second.getIdentifier(), "id", 1L));
        assertNull(trackMode.reached);
    }
}
