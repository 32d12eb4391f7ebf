/*
 * Attaches an Editor without its layout to a Robolectric activity after registering an initial
 * track, then opens TestCommander through the menu click handler and sets the identifier to 5 in
 * it. Applying is expected to detach the commander and turn its edit into one undoable step of the
 * editor's track. Closing with back is expected to detach it and leave the track and history as
 * they were.
 */
package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.privodex.GlobalContext;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** The editor without its screen layout. */
    public static class BareEditor extends Editor {
        @Override
        public Integer defaultLayoutId() {
            return null;
        }
    }

    /**
     * The item names TestCommander's class, so clicking it opens that commander.
     */
    private static final MenuItem ITEM = new MenuItem(CommanderTest.TestCommander.class, "Test", "Test", 0, new Size(1, 1), 0);

    private Editor open() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        MultiTrack track = new MultiTrack(new Ratio(1, 1), 1080);
        track.setIdentifier(1);
        EditorBase.InitialOption option = new EditorBase.InitialOption();
        option.track = track;
        // Registered before the editor is attached, because commitNow creates the fragment at once
        // and the editor starts from this track.
        EditorBase.registerOption(option);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Editor editor = new BareEditor();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        return editor;
    }

    private static Commander openCommander(Editor editor) {
        // Called with no layout. The handler is expected to create the commander, add it and keep
        // it in mEditingCommander.
        editor.onMenuLayoutCommandClassItemClicked(null, ITEM);
        Commander commander = editor.mEditingCommander;
        assertTrue(commander instanceof CommanderTest.TestCommander);
        assertTrue(commander.isAdded());
        commander.taskCommandToTrack(OptionMap.getMap("id", 5L));
        return commander;
    }

    @Test
    public void anAppliedCommanderGivesTheEditorItsTrackAsAnUndoableStep() {
        Editor editor = open();
        Commander commander = openCommander(editor);

        commander.performApply();
        assertNull(editor.mEditingCommander);
        assertFalse(commander.isAdded());
        assertEquals(5, editor.getTrack().getIdentifier());

        editor.undo();
        assertEquals(1, editor.getTrack().getIdentifier());
        // The applied commander is exactly one step: undo restores identifier 1 and leaves nothing
        // more to undo.
        assertFalse(editor.undoAvailable());
        editor.redo();
        assertEquals(5, editor.getTrack().getIdentifier());
    }

    @Test
    public void aCommanderClosedWithBackLeavesTheTrack() {
        Editor editor = open();
        Commander commander = openCommander(editor);

        commander.performBack();
        assertNull(editor.mEditingCommander);
        assertFalse(commander.isAdded());
        assertEquals(1, editor.getTrack().getIdentifier());
        // Back adds no step, so the editor keeps identifier 1 and has nothing to undo.
        assertFalse(editor.undoAvailable());
    }
}
