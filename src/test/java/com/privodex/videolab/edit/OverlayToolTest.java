package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.privodex.av.edit.ui.menu.track.TrackControlMenuLayout;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.function.letter.edit.LetterTextEditLayout;
import com.privodex.ui.design.DesignInstantNavigationBar;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.commander.design.DesignCommander;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Text, stickers and GIFs in the editor, by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayToolTest {

    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    private EditActivity openOn(int pictures) throws Exception {
        for (int i = 0; i < pictures; i++) {
            fixture.pick("p" + i + ".png", i % 2 == 0 ? Color.RED : Color.BLUE);
        }
        return fixture.open();
    }

    private View root() {
        return fixture.controller.get().getWindow().getDecorView();
    }

    private DesignCommander openTool(String tag) {
        EditorShellTest.tapMenu(fixture.controller.get(), R.id.av_editor_menu_layout, tag);
        return (DesignCommander) fixture.editor().getChildFragmentManager().getFragments().get(0);
    }

    private TrackControlMenuLayout trackMenu() {
        return Touch.find(root(), TrackControlMenuLayout.class, View::isShown);
    }

    private List<Addon> designAddons() {
        return fixture.editor().getTrack().getAddonTrackGroup(AddonTrackGroup.Type.DESIGN).getAddons();
    }

    /** The edit bar's confirm (its last button). */
    private void confirm() {
        DesignInstantNavigationBar bar = Touch.find(root(), DesignInstantNavigationBar.class, View::isShown);
        Touch.tap(bar.getChildAt(bar.getChildCount() - 1));
    }

    @Test
    public void aTextIsAddedTypedAndConfirmed() throws Exception {
        openOn(3);
        DesignCommander commander = openTool("Text");
        Touch.tap(trackMenu().getMenuMainButton("TEXT"));
        LetterTextEditLayout panel = Touch.find(root(), LetterTextEditLayout.class, View::isShown);
        assertNotNull(panel);
        Touch.find(panel, EditText.class, View::isShown).setText("Hello");
        Touch.idle();
        confirm();
        Touch.tap(fixture.controller.get().findViewById(R.id.av_apply_button));
        assertEquals(1, designAddons().size());
        assertEquals("Hello", ((TextAddon) designAddons().get(0)).getLetterText().getText());
    }
}
