/*
 * Tests the text and sticker tools by touch; each opens as a DesignCommander child fragment of the
 * editor. Each test opens a fresh fixture, taps the tool's menu, then works through the track
 * control menu, the edit panels and the transform view on the canvas. Results are counted as shown
 * trimmers on the tool's timeline or read from the project's DESIGN addon group. Tests that need
 * stickers or GIFs first call serveContent, which starts a local content server and points
 * WebFeature at it. tearDown taps the tool's apply button if it is still shown, closes the
 * fixture, then stops the server and clears the property.
 */
package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.privodex.function.sticker.ui.StickerContentListLayout;
import com.privodex.function.sticker.ui.StickerGiphyBaseLayout;
import com.privodex.av.multitrack.addon.sticker.ImageStickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.ui.content.ContentNavigationBarLayout;
import com.privodex.support.web.WebFeature;
import com.privodex.support.web.stub.LocalContentServer;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.videolab.edit.commander.design.view.DesignArrangeLayout;
import com.privodex.videolab.edit.commander.design.view.DesignCanvasLayout;
import com.privodex.GlobalControl;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.picker.PickerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import android.widget.EditText;
import android.widget.SeekBar;

import com.privodex.av.edit.ui.menu.track.TrackControlMenuLayout;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.function.letter.edit.LetterTextEditLayout;
import com.privodex.preset.PresetStore;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.design.DesignInstantNavigationBar;
import com.privodex.ui.transform.TransformControlButton;
import com.privodex.ui.transform.TransformView;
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

    /**
     * Null unless serveContent ran in this test; tearDown stops the server only in that case.
     */
    private LocalContentServer server;

    @After
    public void tearDown() {
        // The tool is left as a user leaves it, through its apply button.
        View apply = fixture.controller == null ? null : fixture.controller.get().findViewById(R.id.av_apply_button);
        if (apply != null && apply.isShown()) {
            Touch.tap(apply);
        }
        fixture.close();
        if (server != null) {
            server.stop();
            System.clearProperty(WebFeature.HOST_PROPERTY);
        }
    }

    /**
     * The whole window, so panels and menus outside the tool's own view are found too.
     */
    private View root() {
        return fixture.controller.get().getWindow().getDecorView();
    }

    private DesignCommander openTool(String tag) {
        EditorFixture.tapMenu(fixture.controller.get(), R.id.av_editor_menu_layout, tag);
        // The tool is the editor's first child fragment, cast to DesignCommander so its selection
        // and view can be read.
        return (DesignCommander) fixture.editor().getChildFragmentManager().getFragments().get(0);
    }

    private TrackControlMenuLayout trackMenu() {
        return Touch.find(root(), TrackControlMenuLayout.class, View::isShown);
    }

    /** The addon trimmers on the tool's timeline. */
    private int trimmers(DesignCommander commander) {
        // Counts shown TrimmerLayouts whose parent is a SubTrackLayout, which tracks adds, copies
        // and deletes.
        return count(commander.getView(), SubTrackLayout.class, TrimmerLayout.class);
    }

    private static int count(View view, Class<?> parent, Class<?> type) {
        // Counts the view itself when it is of the given type, its parent is of the given parent
        // type and it is shown; a SubTrackLayout holding two shown TrimmerLayouts gives 2.
        int n = type.isInstance(view) && parent.isInstance(view.getParent()) && view.isShown() ? 1 : 0;
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), parent, type);
        }
        return n;
    }

    private void serveContent() throws Exception {
        server = new LocalContentServer(new File("stubs/content"), 0);
        // Set before the editor opens, so the content lists are loaded from this server.
        System.setProperty(WebFeature.HOST_PROPERTY, server.hostPath());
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
        fixture.openOn(3);
        DesignCommander commander = openTool("Text");
        // The control bar's empty top, between play and full screen, takes a tap without harm.
        View controlBar = commander.getView().findViewById(R.id.av_control_layout);
        Touch.tapAt(controlBar, controlBar.getWidth() / 2f, 10);
        // TEXT in the track menu opens the text edit panel.
        Touch.tap(trackMenu().getMenuMainButton("TEXT"));
        LetterTextEditLayout panel = Touch.find(root(), LetterTextEditLayout.class, View::isShown);
        assertNotNull(panel);
        DesignInstantNavigationBar bar = Touch.find(root(), DesignInstantNavigationBar.class, View::isShown);
        // An empty text cannot be confirmed.
        assertFalse(bar.getChildAt(bar.getChildCount() - 1).isEnabled());
        // Idles after setText so the work the text change posts is run before the next step.
        Touch.find(panel, EditText.class, View::isShown).setText("Hello from the editor");
        Touch.idle();
        // The second recommended font, tapped using its name as the tag.
        FontPresetItem font = FontPresetData.data().getRecommendGroup().getItem(1);
        Touch.tap(panel.findViewWithTag(font.getName()));
        Touch.tap(panel.findViewWithTag("#FF3B30"));
        Touch.tap(panel.findViewWithTag("Label"));
        SeekBar opacity = panel.findViewWithTag("opacity");
        // Presses at 90% of the bar and drags left by 40% of its width, so the strength asserted
        // below ends under 0.9.
        Touch.dragFrom(opacity, opacity.getWidth() * 0.9f, opacity.getHeight() / 2f, -opacity.getWidth() * 0.4f, 0);
        // The first text animation preset, tapped by its name.
        LetterTextAnimationPresetItem animation = (LetterTextAnimationPresetItem) PresetStore.store().getData(LetterTextAnimationPresetData.KEY).getItem(0);
        Touch.tap(panel.findViewWithTag(animation.getName()));
        // The panel's value carries every choice made above: font, fill colour from the tapped
        // swatch, a FILL label, strength and animation.
        LetterTextValue value = panel.getEditingText().getValue();
        assertEquals(font.getName(), value.getFontName());
        assertEquals(1f, value.getFillColor().getRed(), 0.01);
        assertEquals(0f, value.getFillColor().getGreen(), 0.3);
        assertEquals(LetterTextValueLabel.Type.FILL, value.getLabel().getType());
        assertTrue(value.getStrength() < 0.9f);
        assertEquals(animation, value.getAnimationItem());
        confirm();

        // On the canvas: scaled and turned by its corner button, then moved by a finger.
        TransformView view = Touch.find(root(), TransformView.class, View::isShown);
        float scale = view.getViewScale();
        View corner = Touch.find(view, TransformControlButton.class, b -> b.getTag() == TransformControlButton.TransformControlPosition.BOTTOM_RIGHT);
        Touch.drag(corner, 20, 60);
        // A 20, 60 drag on the bottom-right corner more than doubles the scale and also turns the
        // view.
        assertTrue(view.getViewScale() > scale * 2);
        assertTrue(view.getViewAngle() != 0);
        PointF center = new PointF(view.getViewCenter().x, view.getViewCenter().y);
        // The view's centre is in its canvas's coordinates.
        Touch.dragFrom((View) view.getParent(), center.x, center.y, 30, 20);
        // x moves by the drag's 30 px, within 2 px.
        assertEquals(center.x + 30, view.getViewCenter().x, 2);
        // Apply leaves the tool, and the project then holds one DESIGN addon with the typed text.
        Touch.tap(fixture.controller.get().findViewById(R.id.av_apply_button));
        assertEquals(1, designAddons().size());
        assertEquals("Hello from the editor", ((TextAddon) designAddons().get(0)).getLetterText().getText());
    }

    @Test
    public void aStickerFromATagIsDownloadedAddedArrangedCopiedAndDeleted() throws Exception {
        serveContent();
        fixture.openOn(3);
        DesignCommander commander = openTool("Stickers");
        Touch.tap(trackMenu().getMenuMainButton("STICKER"));
        StickerContentListLayout list = Touch.find(root(), StickerContentListLayout.class, View::isShown);
        // Each sticker shows its picture from the content host.
        Touch.await("timed out", () -> ((ImageView) ((ViewGroup) list.findViewWithTag("Heart")).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The love tag filters the list: Star drops out and Heart stays.
        Touch.tap(list.findViewWithTag("STICKER_THEME_TAG_LOVE"));
        assertNull(list.findViewWithTag("Star"));
        Touch.tap(list.findViewWithTag("Heart"));
        // Adding waits on the download; the sticker counts once a trimmer shows on the timeline.
        Touch.await("timed out", () -> trimmers(commander) == 1);

        // The history lists it (a tap beside the sticker unselects it, bringing back the main menu).
        Touch.tapAt(Touch.find(root(), DesignCanvasLayout.class, View::isShown), 5, 5);
        Touch.tap(trackMenu().getMenuMainButton("STICKER"));
        StickerContentListLayout again = Touch.find(root(), StickerContentListLayout.class, View::isShown);
        Touch.tap(again.findViewWithTag("History"));
        assertNotNull(again.findViewWithTag("Heart"));
        assertNull(again.findViewWithTag("Star"));
        again.dismissLayout(false);
        // Runs what closing the list posts before the canvas is used.
        Touch.idle();

        // A tap on it selects it again.
        TransformView sticker = Touch.find(root(), TransformView.class, View::isShown);
        Touch.tap(sticker);
        // Its bottom-left button flips it.
        Touch.tap(Touch.find(sticker, TransformControlButton.class, b -> b.getTag() == TransformControlButton.TransformControlPosition.BOTTOM_LEFT));
        // The flip has reached the selected addon.
        assertTrue(((StickerAddon) commander.getSelectedAddon()).getFlip());
        // COPY adds a second addon, giving 2 trimmers.
        tapSub("COPY");
        assertEquals(2, trimmers(commander));
        tapSub("ARRANGE");
        DesignArrangeLayout arrange = Touch.find(root(), DesignArrangeLayout.class, View::isShown);
        Touch.tap(arrange.findViewWithTag("BACK"));
        Touch.tap(Touch.find(arrange, SelectedImageView.class, View::isShown));
        // DELETE removes the selected addon, back to 1.
        tapSub("DELETE");
        assertEquals(1, trimmers(commander));
        // A long press on delete, with a sticker selected, clears them all.
        Touch.tap(Touch.find(root(), TransformView.class, View::isShown));
        // A zero-distance drag keeps the finger down on the button; the confirm dialog it brings
        // up is accepted below.
        Touch.dragFrom(trackMenu().getMenuSubButton("DELETE"), 10, 10, 0, 0);
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Nothing is left on the timeline.
        assertEquals(0, trimmers(commander));
    }

    private void tapSub(String tag) {
        // Sub buttons act on the currently selected addon.
        Touch.tap(trackMenu().getMenuSubButton(tag));
    }

    @Test
    public void aGifFromTheGifPageIsAddedLikeASticker() throws Exception {
        serveContent();
        fixture.openOn(3);
        DesignCommander commander = openTool("Stickers");
        Touch.tap(trackMenu().getMenuMainButton("STICKER"));
        ContentNavigationBarLayout bar = Touch.find(root(), ContentNavigationBarLayout.class, View::isShown);
        // The content bar's last tab opens the GIF page.
        Touch.tap(bar.getChildAt(bar.getChildCount() - 1));
        StickerGiphyBaseLayout page = Touch.find(root(), StickerGiphyBaseLayout.class, View::isShown);
        // Waits until the wave item exists and its thumbnail has loaded from the server.
        Touch.await("timed out", () -> page.findViewWithTag("wave") != null
                && ((ImageView) page.findViewWithTag("wave")).getDrawable() instanceof BitmapDrawable);
        Touch.tap(page.findViewWithTag("wave"));
        Touch.await("timed out", () -> trimmers(commander) == 1);
        assertTrue(commander.getSelectedAddon() instanceof ImageStickerAddon);
        // The GIF becomes an ImageStickerAddon and is left selected; the assert expects a width of
        // 48.
        assertEquals(48, ((ImageStickerAddon) commander.getSelectedAddon()).getSize().width);
    }

    @Test
    public void undoAndRedoTakeBackAndBringAgainAnAddedAndADeletedText() throws Exception {
        fixture.openOn(2);
        DesignCommander commander = openTool("Text");
        Touch.tap(trackMenu().getMenuMainButton("TEXT"));
        LetterTextEditLayout panel = Touch.find(root(), LetterTextEditLayout.class, View::isShown);
        Touch.find(panel, EditText.class, View::isShown).setText("Hi");
        Touch.idle();
        confirm();
        assertEquals(1, trimmers(commander));

        // These are the tool's own undo and redo buttons, inside its view rather than the
        // activity's.
        View undo = commander.getView().findViewById(R.id.av_undo_button);
        View redo = commander.getView().findViewById(R.id.av_redo_button);
        // Undo takes back the add (1 to 0), and redo brings it again (0 to 1).
        Touch.tap(undo);
        assertEquals(0, trimmers(commander));
        Touch.tap(redo);
        assertEquals(1, trimmers(commander));

        // Selects the text on the canvas so that DELETE acts on it.
        Touch.tap(Touch.find(root(), TransformView.class, View::isShown));
        tapSub("DELETE");
        assertEquals(0, trimmers(commander));
        // Undo restores the deleted text, and redo deletes it again.
        Touch.tap(undo);
        assertEquals(1, trimmers(commander));
        Touch.tap(redo);
        assertEquals(0, trimmers(commander));
    }

    @Test
    public void homesAddTextPicksThenOpensTheEditorOnANewText() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Home is built directly here, so this test sets the permissions and the first-appear flag
        // as open() does, plus the notification permission.
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForNotification());
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadTotalAndWrite());
        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("startApplication", true)
                .putExtra("startApplicationWithIntro", false)
                .putExtra("startApplicationWithEvent", false)).setup().get();
        Touch.idle();
        // Home first shows the subscription; its back button closes it.
        Touch.tap(home.findViewById(R.id.subscription_back_button));
        Touch.tap(home.findViewById(R.id.addTextButton));
        // The add-text button starts the picker; its intent carries the init-action that Home
        // later passes on.
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());

        // The picker hands its init-action back, and Home passes it on to the editor.
        fixture.pick("p0.png", Color.RED);
        // Opens the editor as Home would when the picker returns, with the init-action next to the
        // picker key.
        fixture.open(new Intent().putExtra("key", "picker").putExtra("init-action", picker.getStringExtra("init-action")));
        Touch.idle();
        // The init-action opens the text tool at once: the first child fragment is a
        // DesignCommander, and the text panel is shown.
        assertTrue(fixture.editor().getChildFragmentManager().getFragments().get(0) instanceof DesignCommander);
        assertNotNull(Touch.find(root(), LetterTextEditLayout.class, View::isShown));
    }
}
