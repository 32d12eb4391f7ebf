/*
 * Attaches TestCommander to a Robolectric activity with an initial track and a listener that
 * records every back and apply result in order. The tests expect the commander to edit a copy of
 * that track and to undo and redo through its task. Apply should give the edited copy to the
 * listener and back should send a BackResult. After destroy nothing should be sent.
 */
package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.geometry.Ratio;
import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommanderTest {

    /**
     * Using IdentifierCommand as the default command makes taskCommandToTrack with an "id" option
     * set the editing track's identifier.
     */
    public static class TestCommander extends Commander {
        @Override
        public Class defaultCommandClass() {
            return CommandTaskTest.IdentifierCommand.class;
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<Object> mResults = new ArrayList<>();

    private final CommanderBase.OnCommandListener mListener = new CommanderBase.OnCommandListener() {
        @Override
        public void onCommandBack(CommanderBase commander, CommanderBase.BackResult backResult) {
            mResults.add(backResult);
        }

        @Override
        public void onCommandApply(CommanderBase commander, CommanderBase.ApplyResult applyResult) {
            mResults.add(applyResult);
        }
    };

    private TestCommander open(MultiTrack track) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestCommander commander = new TestCommander();
        CommanderBase.InitialOption option = new CommanderBase.InitialOption();
        option.track = track;
        // Option and listener are set before commitNow, which runs the fragment's creation at
        // once, so the commander has both when it starts.
        commander.setInitialOption(option);
        commander.setOnCommandListener(mListener);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, commander).commitNow();
        return commander;
    }

    private static MultiTrack track(long identifier) {
        MultiTrack track = new MultiTrack(new Ratio(1, 1), 1080);
        track.setIdentifier(identifier);
        return track;
    }

    @Test
    public void theCommanderEditsACopyAndUndoesThroughItsTask() {
        MultiTrack track = track(1);
        TestCommander commander = open(track);
        // The commander holds a different object with the same identifier, so its edits cannot
        // reach the caller's track.
        assertNotSame(track, commander.mEditingTrack);
        assertEquals(1, commander.mEditingTrack.getIdentifier());

        commander.taskCommandToTrack(OptionMap.getMap("id", 5L));
        assertEquals(5, commander.mEditingTrack.getIdentifier());
        // The caller's track keeps identifier 1 after the edit.
        assertEquals(1, track.getIdentifier());

        commander.undo();
        assertEquals(1, commander.mEditingTrack.getIdentifier());
        commander.redo();
        assertEquals(5, commander.mEditingTrack.getIdentifier());
    }

    @Test
    public void applyHandsTheEditedTrackToTheListenerAndBackDoesNot() {
        TestCommander commander = open(track(1));
        commander.taskCommandToTrack(OptionMap.getMap("id", 5L));

        commander.performApply();
        CommanderBase.ApplyResult applyResult = (CommanderBase.ApplyResult) mResults.get(0);
        assertSame(commander.mEditingTrack, applyResult.track);
        assertEquals(5, applyResult.track.getIdentifier());
        // The apply result also carries the animated flag, expected true here.
        assertTrue(applyResult.animated);

        commander.performBack();
        assertTrue(mResults.get(1) instanceof CommanderBase.BackResult);
    }

    @Test
    public void destroyStopsTheResultsAndMarksTheCommander() {
        TestCommander commander = open(track(1));
        commander.destroy();

        assertTrue(commander.mDestroyed);
        // Apply after destroy must add nothing to the results.
        commander.performApply();
        assertTrue(mResults.isEmpty());
    }
}
