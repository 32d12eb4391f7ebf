/*
 * Tests the filter, adjust and canvas tools, each opened from the editor's main menu on a fresh
 * fixture and used through simulated touches. openTool opens the editor on a number of pictures,
 * taps the tool's menu entry and returns the view of the editor's first child fragment. The tests
 * then search that view by class with find() or by tag. Results are read back from the project:
 * layers on clips, the track's ratio, and the canvas options kept in each clip's operation layer.
 * The content-host test points WebFeature at a local server for its duration and restores the
 * property in finally.
 */
package com.privodex.videolab.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.support.web.WebFeature;
import com.privodex.support.web.stub.LocalContentServer;
import com.privodex.ui.TouchTransform3DLayout;
import com.privodex.ui.color.ColorPickerItemLayout;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.videolab.Application;
import com.privodex.videolab.R;
import com.privodex.videolab.Touch;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundBasePickerLayout;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundTypeButton;
import com.privodex.videolab.edit.commander.canvas.format.CanvasFormatRatio;
import com.privodex.videolab.edit.commander.canvas.format.CanvasFormatRatioButton;
import com.privodex.videolab.edit.commander.canvas.resize.CanvasResizeFunctionButton;
import com.privodex.videolab.edit.commander.filter.FilterQuickItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The look tools (filter, adjust, canvas) opened from the editor's main menu and used by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LookToolsTest {

    private final EditorFixture fixture = new EditorFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    private View openTool(String tag, int pictures) throws Exception {
        // The editor is built inside this call, so a test calls openTool only once.
        EditorFixture.tapMenu(fixture.openOn(pictures), R.id.av_editor_menu_layout, tag);
        // The tool is the editor's first child fragment; its view is the root that a test's
        // searches start from.
        return fixture.editor().getChildFragmentManager().getFragments().get(0).getView();
    }

    private List<Clip> clips() {
        return fixture.editor().getTrack().getClips();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails the test when no dialog was shown or the last one is already closed.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static boolean onScreen(View view) {
        // isShown alone is true for a view scrolled out of its list; getGlobalVisibleRect also
        // requires part of it to be visible on screen.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void filterPremiumCategoryBringsItsItemsAndApplyingOneAsksForTheSubscription() throws Exception {
        View content = openTool("Filter", 1);

        // Tapping the category moves the item list to that category, so the items on screen
        // afterwards belong to it.
        Touch.tap(Touch.find(content, QuickCategoryNameLayout.class, l -> "PREMIUM".equalsIgnoreCase(l.getCategoryName())));
        FilterQuickItemLayout item = Touch.find(content, FilterQuickItemLayout.class,
                l -> onScreen(l) && ((FilterPresetItem) l.getItem()).isPremium());
        assertNotNull("no premium filter in view", item);
        Touch.tap(item);
        // Choosing a premium filter shows the subscription banner inside the tool, before anything
        // is applied.
        assertNotNull(Touch.find(content, SubscriptionBannerLayout.class, View::isShown));
        Touch.tap(content.findViewById(R.id.av_apply_button));

        // Applying a premium filter opens the subscription screen, which is searched from the root
        // because it sits outside the tool. No FilterCommand layer reaches the first clip.
        assertNotNull(Touch.find(content.getRootView(), SubscriptionLayout.class, View::isShown));
        assertNull(fixture.editor().getTrack().getFirstClip().getLayerContains("FilterCommand", Layer.Location.INPUT));
    }

    @Test
    public void adjustResetAsksCancelKeepsOkClearsAndApplyToAllReachesEveryClip() throws Exception {
        View content = openTool("Adjust", 3);
        Touch.tap(content.findViewWithTag("BRIGHTNESS"));
        // After brightness is chosen, a 60 px drag on the primary bar adds a LightCommand layer to
        // the clip.
        Touch.drag(content.findViewById(R.id.av_adjust_seekbar_primary), 60, 0);

        Touch.tap(content.findViewWithTag("RESET"));
        // Cancel keeps the adjustment, so the layer is still there.
        Touch.tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // The clip is taken from the tool's own timeline, where the change shows before it is
        // applied to the project.
        Clip editing = Touch.find(content, TimelineLayout.class, v -> true).getTimelineMainLayout().getClipLayouts().get(0).getClip();
        assertNotNull(editing.getLayerContains("LightCommand", Layer.Location.INPUT));
        Touch.tap(content.findViewWithTag("RESET"));
        // OK clears the adjustment, so the layer is gone.
        Touch.tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(editing.getLayerContains("LightCommand", Layer.Location.INPUT));

        Touch.tap(content.findViewWithTag("CONTRAST"));
        Touch.drag(content.findViewById(R.id.av_adjust_seekbar_primary), 60, 0);
        // Apply-to-all followed by apply gives each of the three project clips a LightCommand
        // layer.
        Touch.tap(content.findViewById(R.id.av_apply_all_button));
        Touch.tap(content.findViewById(R.id.av_apply_button));
        for (Clip clip : clips()) {
            assertNotNull(clip.getLayerContains("LightCommand", Layer.Location.INPUT));
        }
        // One undo takes back the whole apply-to-all, so even clip 2 loses the layer.
        Touch.tap(fixture.controller.get().findViewById(R.id.av_undo_button));
        assertNull(clips().get(2).getLayerContains("LightCommand", Layer.Location.INPUT));
    }

    @Test
    public void adjustsTimelineSwipeMovesThePlayerAndItsPlayButtonPlaysFromThereAndPauses() throws Exception {
        View content = openTool("Adjust", 2);
        TimelineLayout timeline = Touch.find(content, TimelineLayout.class, View::isShown);
        // The strip under the clips, so the finger scrolls rather than holds a clip.
        Touch.dragFrom(timeline, timeline.getWidth() / 2f, timeline.getHeight() - 4, -60, 0);
        double playhead = timeline.getTime().getSeconds();
        assertTrue(playhead > 0.3);
        // Waited for rather than read at once: the player has to land within 0.01 s of the
        // timeline's time.
        Touch.await("the player does not follow the timeline",
                () -> Math.abs(PlayerService.service().getTimeSeconds() - playhead) < 0.01);

        Touch.tap(content.findViewById(R.id.av_play_button));
        // The first tap starts playback at once; after the second tap, the test waits until the
        // player reports it has paused.
        assertTrue(PlayerService.service().stateIsPlaying());
        Touch.tap(content.findViewById(R.id.av_play_button));
        Touch.await("the player does not pause", () -> !PlayerService.service().stateIsPlaying());
        // After some playback the player is past the swiped-to time, so it went forward from
        // there.
        assertTrue(PlayerService.service().getTimeSeconds() > playhead);
    }

    private static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
        T view = Touch.find(root, type, test);
        // The message names the missing type, as in "no TimelineLayout".
        assertNotNull("no " + type.getSimpleName(), view);
        return view;
    }

    private static Clip editingClip(View content) {
        // The clip behind the first layout on the tool's timeline, found anywhere under content.
        return find(content, TimelineLayout.class, v -> true).getTimelineMainLayout().getClipLayouts().get(0).getClip();
    }

    private static OptionMap canvasOf(Clip clip) {
        // Canvas settings are read by key from the clip's operation layer: "canvas-transform" for
        // the fill and move, and "canvas-preset" for the background.
        return clip.getOperationLayer().getOptionMap();
    }

    @Test
    public void canvasFormatFillMoveApplyToAllAndBackgroundReachTheProjectAndUndoTakesThemBack() throws Exception {
        View content = openTool("Canvas", 3);
        // The steps run in order through the tool's categories: format 4:5, then resize to fill
        // and a 30 px move, then apply-to-all, then a solid black background.
        Touch.tap(find(content, CanvasFormatRatioButton.class, b -> b.getRatioType() == CanvasFormatRatio.FIXED_4_5));
        Touch.tap(find(content, QuickCategoryNameLayout.class, l -> "RESIZE".equalsIgnoreCase(l.getCategoryName())));
        Touch.tap(find(content, CanvasResizeFunctionButton.class, b -> "FILL".equals(b.getStyle().tag)));
        // The drag on the transform layer moves the picture right, which the loop below checks as
        // a positive x translate.
        Touch.drag(find(content, TouchTransform3DLayout.class, v -> true), 30, 0);
        Touch.tap(content.findViewById(R.id.av_canvas_apply_all_button));
        Touch.tap(find(content, QuickCategoryNameLayout.class, l -> "BACKGROUND".equalsIgnoreCase(l.getCategoryName())));
        Touch.tap(find(content, CanvasBackgroundTypeButton.class, b -> b.getType() == ColorPresetItem.Type.SOLID));
        Touch.tap(find(content, ColorPickerItemLayout.class, l -> l.isShown() && l.getColorPresetItem() != null && "Black".equals(l.getColorPresetItem().getName())));
        Touch.tap(content.findViewById(R.id.av_apply_button));

        // After apply, toString of the track's ratio gives "4:5".
        assertEquals("4:5", fixture.editor().getTrack().getRatio().toString());
        for (Clip clip : clips()) {
            Transform3D transform = canvasOf(clip).get("canvas-transform");
            // A 64:36 picture fills a 4:5 canvas at (64 / 36) / (4 / 5) = 2.22, moved right by the finger.
            assertEquals(2.22, transform.scale.sx, 0.01);
            assertTrue(transform.translate.x > 0);
        }
        // The background is checked on clip 0 only.
        assertEquals("Black", ((ColorPresetItem) canvasOf(clips().get(0)).get("canvas-preset")).getName());

        Touch.tap(fixture.controller.get().findViewById(R.id.av_undo_button));
        // One undo takes back the whole canvas change: the ratio returns to the pictures' own
        // 64:36, and clip 2 has no transform.
        assertEquals("64:36", fixture.editor().getTrack().getRatio().toString());
        assertNull(canvasOf(clips().get(2)).get("canvas-transform"));
    }

    @Test
    public void canvasMovingBackgroundDownloadsThroughTheContentHostAndReachesTheProject() throws Exception {
        // Serves files from stubs/content; the host property set below sends the app's content
        // requests to it.
        LocalContentServer server = new LocalContentServer(new File("stubs/content"), 0);
        System.setProperty(WebFeature.HOST_PROPERTY, server.hostPath());
        try {
            View content = openTool("Canvas", 1);
            Touch.tap(find(content, QuickCategoryNameLayout.class, l -> "BACKGROUND".equalsIgnoreCase(l.getCategoryName())));
            Touch.tap(find(content, CanvasBackgroundTypeButton.class, b -> b.getType() == ColorPresetItem.Type.VIDEO));
            ColorPickerItemLayout bubble = find(content, ColorPickerItemLayout.class,
                    l -> l.isShown() && l.getColorPresetItem() != null && "Bubble".equals(l.getColorPresetItem().getName()));
            Touch.tap(bubble);
            // The archive is fetched and its frames checked on background threads.
            long end = System.currentTimeMillis() + 10_000;
            while (!bubble.isSelected()) {
                assertTrue("not downloaded", System.currentTimeMillis() < end);
                Thread.sleep(20);
                // Idling the main looper on each pass runs the work posted back from the
                // background threads; the item becomes selected once that work is done.
                Touch.idle();
            }
            Touch.tap(content.findViewById(R.id.av_apply_button));

            // The downloaded preset is stored on the clip under "canvas-preset" and checked by
            // name.
            assertEquals("Bubble", ((ColorPresetItem) canvasOf(clips().get(0)).get("canvas-preset")).getName());
        } finally {
            // The property is cleared and the server stopped even when an assert fails, so later
            // tests use the default host.
            System.clearProperty(WebFeature.HOST_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void canvasPaletteTakesASecondColourAndBlurReachesTheClip() throws Exception {
        View content = openTool("Canvas", 1);
        Touch.tap(find(content, QuickCategoryNameLayout.class, l -> "BACKGROUND".equalsIgnoreCase(l.getCategoryName())));
        Touch.tap(find(content, CanvasBackgroundTypeButton.class, b -> b.getType() == ColorPresetItem.Type.SOLID));
        // Kept so the solid picker's selection can be read after each palette drag.
        CanvasBackgroundBasePickerLayout solid = find(content, CanvasBackgroundBasePickerLayout.class, l -> l.getType() == ColorPresetItem.Type.SOLID);
        Touch.tap(find(content, ColorPickerItemLayout.class, l -> l.isShown() && l.getType() == ColorPresetItem.Type.PALETTE));
        ColorPaletteWrapLayout palette = find(content, ColorPaletteWrapLayout.class, View::isShown);
        // Two short drags along the palette's middle, at x 30 and x 150, pick two different
        // colours while the selection keeps the PALETTE type.
        Touch.dragFrom(palette, 30, palette.getHeight() / 2f, 20, 0);
        String first = solid.getSelectedItem().getColorString();
        Touch.dragFrom(palette, 150, palette.getHeight() / 2f, 20, 0);
        assertEquals(ColorPresetItem.Type.PALETTE, solid.getSelectedItem().getType());
        assertNotEquals(first, solid.getSelectedItem().getColorString());
        Touch.tap(palette.getChildAt(1));

        Touch.tap(find(content, CanvasBackgroundTypeButton.class, b -> b.getType() == ColorPresetItem.Type.GLASS));
        View glass = find(content, CanvasBackgroundBasePickerLayout.class, l -> l.getType() == ColorPresetItem.Type.GLASS);
        // A 40 px drag on the glass picker's shown bar changes the blur.
        Touch.drag(find(glass, com.privodex.ui.SeekBar.class, View::isShown), 40, 0);
        Touch.tap(content.findViewById(R.id.av_apply_button));

        ColorPresetItem applied = canvasOf(clips().get(0)).get("canvas-preset");
        assertEquals(ColorPresetItem.Type.GLASS, applied.getType());
        // The assert expects the blur strength to have moved off 0.8 after the drag.
        assertNotEquals(0.8f, applied.getBlurStrength(), 0.01f);
    }
}
