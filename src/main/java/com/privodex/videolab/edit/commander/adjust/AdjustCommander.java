/*
 * Drives the video editor's adjust screen, where a user tunes light, color, sharpen and vignetting
 * values on clips of the editing track. Menu-button taps pick an AdjustOption and open the bottom
 * seek-bar overlay, and seek-bar events write the chosen value into the selected clip's INPUT
 * layer for that option's layer type. Values are sent as live commands while dragging and recorded
 * on touch-up. The menu icons are refreshed from the layers after each change. A custom-touch
 * "apply to all clips" button copies the selected clip's four layer value lists onto every clip.
 * Holding the compare control swaps every layer to defaults and back. initChildView must bind the
 * child layouts before initChildBack or any event runs, since most methods dereference them and
 * the timeline's selected clip without null checks.
 */
package com.privodex.videolab.edit.commander.adjust;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.lang.OptionMap;
import com.privodex.ui.RoundedConstraintLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.util.FormatUtil;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for all three child layouts: menu clicks from the content layout, compare
 * touches from the top overlay and seek-bar events from the bottom overlay all end up as layer
 * changes on clips of mEditingTrack.
 */
public class AdjustCommander extends TrackCommander implements AdjustContentLayout.OnEventListener,
        AdjustOverlayTopLayout.OnEventListener, AdjustOverlayBottomLayout.OnEventListener {

    protected MainLayout mAdjustMainLayout;
    protected AdjustOverlayTopLayout mAdjustOverlayTopLayout;
    protected AdjustOverlayBottomLayout mAdjustOverlayBottomLayout;
    protected AdjustContentLayout mAdjustContentLayout;
    /**
     * Currently highlighted menu button, or null when none is chosen. It is cleared after a reset
     * and after tapping the selected button again; dismissFullScreen uses it to decide whether to
     * reopen the seek-bar overlay.
     */
    protected MenuButton mSelectedButton;

    private RoundedConstraintLayout mAllApplyButton;

    private RefTextView mAllApplyButtonText;

    /**
     * Last option picked from the menu, set in onButtonClicked before changeAdjustOption reads it.
     * It stays null until a non-reset button is tapped, and the seek-bar handlers dereference it,
     * so a seek-bar event must come after an option choice.
     */
    protected AdjustOption mAdjustOption;

    /**
     * Handles the apply-all button by hand instead of with a click listener: it dims and presses
     * on down, tracks whether the finger is still inside while moving, and fires only on a release
     * inside the button.
     */
    private View.OnTouchListener mAllApplyButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int touchEvent = event.getAction();
            // Only the size of this rect matters after the offset; for example, a 200x60 button
            // placed at (40, 500) in its parent becomes (0, 0, 200, 60), which is what local event
            // coordinates are tested against.
            Rect buttonRect = PositionUtil.getRectOnParent(mAllApplyButton);
            buttonRect.offsetTo(0, 0); // the event is in the button's own coordinates

            if (touchEvent == MotionEvent.ACTION_DOWN) {
                mAllApplyButton.setAlpha(0.5F);
                mAllApplyButton.setPressed(true);
            } else if (touchEvent == MotionEvent.ACTION_MOVE) {
                // Sliding off the button removes the pressed look and sliding back restores it, so
                // the user can see whether releasing will trigger the action.
                if (buttonRect.contains((int) event.getX(), (int) event.getY())) {
                    mAllApplyButton.setAlpha(0.5F);
                    mAllApplyButton.setPressed(true);
                } else {
                    mAllApplyButton.setAlpha(1.0F);
                    mAllApplyButton.setPressed(false);
                }
            } else if (touchEvent == MotionEvent.ACTION_UP) {
                // A release outside the button only clears the pressed look and applies nothing.
                if (buttonRect.contains((int) event.getX(), (int) event.getY())) {
                    logFromEvent("ApplyToAllClips");

                    // When playback is running, the apply waits until stopPlayer has stopped the
                    // player and then runs the runnable; otherwise it runs at once.
                    Runnable runnable = () -> applyAllAdjustValues();
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        stopPlayer(runnable);
                    } else {
                        runnable.run();
                    }
                }

                // The button returns to full alpha on every ACTION_UP, whether or not the apply
                // fired.
                mAllApplyButton.setAlpha(1.0F);
                mAllApplyButton.setPressed(false);
            }
            // Returning true consumes every event, so this listener receives the whole gesture.
            return true;
        }
    };

    //////////////////////////////////////////////////////////////////////
        /*          ------------------  Super  ------------------        */
    //////////////////////////////////////////////////////////////////////

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_adjust_commander;
    }

    @Override
    public String defaultTitle() {
        return GlobalResource.getString("adjust");
    }

    @Override
    public Class defaultCommandClass() {
        return AdjustCommand.class;
    }

    @Override
    public boolean defaultUseOverlayTopLayout() {
        return true;
    }

    @Override
    public boolean defaultUseOverlayBottomLayout() {
        return true;
    }

    @Override
    public int defaultNoticeMarginHeight() {
        return GlobalResource.getPxInt(-55F);
    }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        // Clips on this screen show no trim handles.
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    @Override
    public boolean getShownOverlayBottomLayout() {
        // Used throughout the class as the test for whether the seek-bar overlay is currently
        // open.
        return mAdjustOverlayBottomLayout.isShownOverlayLayout();
    }

    @Override
    public int getOverlayLayoutBottomHeight() {
        return GR.dimenInt("av_overlay_bottom_layout_height");
    }

    public String getAllApplyButtonText() {
        return GlobalResource.getString("apply_all_clips");
    }

    /**
     * Called once per child view while the layout is built; each view is matched by id. The null
     * guards on the content and bottom layouts keep only the first match, and the listener is
     * attached as each layout is bound.
     */
    @Override
    public void initChildView(View childView) {
        super.initChildView(childView);

        if (mAdjustContentLayout == null && childView.getId() == com.privodex.R.id.av_content_layout) {
            mAdjustContentLayout = ((AdjustContentLayout) childView);
            mAdjustContentLayout.setOnEventListener(this);
        } else if (mAdjustOverlayBottomLayout == null && childView.getId() == com.privodex.R.id.av_overlay_bottom_layout) {
            mAdjustOverlayBottomLayout = ((AdjustOverlayBottomLayout) childView);
            mAdjustOverlayBottomLayout.setOnEventListener(this);

            // The seek-bar overlay starts hidden without animation and opens only once an option
            // is chosen.
            mAdjustOverlayBottomLayout.showHideOverlayLayout(false, false);
        } else if (childView instanceof RefTextView && childView.getId() == R.id.av_apply_all_button_text) {
            mAllApplyButtonText = ((RefTextView) childView);
            mAllApplyButtonText.setText(getAllApplyButtonText());
            mAllApplyButtonText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        } else if (childView instanceof RoundedConstraintLayout && childView.getId() == R.id.av_apply_all_button) {
            mAllApplyButton = ((RoundedConstraintLayout) childView);
            mAllApplyButton.setOnTouchListener(mAllApplyButtonListener);
        }
    }

    /**
     * Runs after the children are bound. It takes the timeline's main layout and, only when the
     * inherited top overlay is an AdjustOverlayTopLayout, registers this class for compare events.
     * It then fills the menu icons for the selected clip, so a selected clip must already exist.
     */
    @Override
    public void initChildBack() {
        super.initChildBack();

        mAdjustMainLayout = mTimelineLayout.getTimelineMainLayout();

        if (mOverlayTopLayout != null && mOverlayTopLayout instanceof AdjustOverlayTopLayout) {
            mAdjustOverlayTopLayout = (AdjustOverlayTopLayout) mOverlayTopLayout;
            mAdjustOverlayTopLayout.mEventListener = this;
        }

        changeIconValues(true);
    }

    /**
     * Releases the overlays and button references before the superclass tears down the rest.
     */
    @Override
    public void destroy() {
        mAdjustMainLayout = null;

        if (mAdjustOverlayTopLayout != null) {
            mAdjustOverlayTopLayout.destroy();
            mAdjustOverlayTopLayout = null;
        }

        if (mAdjustOverlayBottomLayout != null) {
            mAdjustOverlayBottomLayout.destroy();
            mAdjustOverlayBottomLayout = null;
        }

        mAllApplyButtonText = null;

        mAllApplyButton = null;

        super.destroy();
    }

    //////////////////////////////////////////////////////////////////////
        /*          ------------------  Setter  ------------------        */
    //////////////////////////////////////////////////////////////////////

    private void changeAdjustValues(float value, boolean isDone) {
            // With isDone false, the value is applied as a live command and pushed to the player
            // so the preview follows the drag. With isDone true, it is recorded through
            // taskCommandToClip with refresh_track. inputLayer is looked up before this call's
            // command runs, so on the done path nothing is recorded unless an INPUT layer already
            // exists.
            AdjustCommand adjustCommand = (AdjustCommand) defaultCommand();

            if (adjustCommand != null) {
                String layerType = mAdjustOption.asLayerType();
                String layerName = AdjustOption.asLayerName(layerType);

                Clip selectedClip = mTimelineLayout.getSelectedClip();
                // The timeline's selected clip is resolved through its identifier to the clip held
                // by mEditingTrack, which is the object commands and the player receive.
                Clip clip = mEditingTrack.getClip(selectedClip.getIdentifier());

                Layer inputLayer = clip.getLayerContains(layerName, Layer.Location.INPUT);

                OptionMap optionMap = new OptionMap();
                optionMap.put("layer_type", layerType);
                optionMap.put("layer_name", layerName);
                // asLayerValues gets the clip, the layer type and the new seek-bar value and
                // returns the list stored under "values" for the whole layer.
                optionMap.put("values", mAdjustOption.asLayerValues(
                        clip, layerType, value));

                if (isDone) {
                    // 조정 값 내역 저장
                    if (inputLayer != null) {
                        optionMap.put("refresh_track", true);
                        taskCommandToClip(clip, optionMap, false);
                    }
                } else {
                    // 조정 값 명령어 실행
                    commandTo(clip, optionMap);

                    clip.getLayerContains(layerName, Layer.Location.INPUT);
                    if (mPlayer != null) {
                        mPlayer.updateClip(clip);
                    }
                }
            }
        }

    /**
     * Takes the layer type from mAdjustOption rather than from the argument, so callers must set
     * mAdjustOption to the same option first, as onButtonClicked does. When the clip has no INPUT
     * layer of that type yet, a layer holding the defaults is recorded first. The seek-bar values
     * are then read back from it.
     */
    private void changeAdjustOption(AdjustOption adjustOption) {
        if (adjustOption != null) {
            String layerType = mAdjustOption.asLayerType();
            String layerName = AdjustOption.asLayerName(layerType);

            Clip selectedClip = mTimelineLayout.getSelectedClip();
            Clip clip = mEditingTrack.getClip(selectedClip.getIdentifier());

            Layer layer = clip.getLayerContains(layerName, Layer.Location.INPUT);
            if (layer == null) {
                OptionMap defaultOptionMap = new OptionMap();
                defaultOptionMap.put("layer_type", layerType);
                defaultOptionMap.put("layer_name", layerName);
                defaultOptionMap.put("values", AdjustOption.asDefaultValues(layerType));
                defaultOptionMap.put("refresh_track", true);
                taskCommandToClip(clip, defaultOptionMap, false);
            }

            OptionMap optionMap = new OptionMap();
            // The boolean picks which value is read: true gives the default position the seek bar
            // can reset to, and false gives the clip's current value.
            optionMap.put("default_progress", adjustOption.asSeekBarValue(
                    clip, layerType, true));
            optionMap.put("progress", adjustOption.asSeekBarValue(
                    clip, layerType, false));
            optionMap.put("max_progress", adjustOption.asMaxSeekBarValue());
            optionMap.put("min_progress", adjustOption.asMinSeekBarValue());

            mAdjustOverlayBottomLayout.changeSeekBars(adjustOption, optionMap);
        }
    }

    /**
     * Builds a map keyed by option name holding the current value of each option whose layer
     * exists on the selected clip. Options whose layer is missing get no key. The map then goes to
     * the menu buttons, with isLast telling them whether the value is final or mid-drag.
     */
    private void changeIconValues(boolean isDone) {
        OptionMap optionMap = new OptionMap();

        Clip selectedClip = mTimelineLayout.getSelectedClip();
        Clip clip = mEditingTrack.getClip(selectedClip.getIdentifier());

        Layer lightLayer = clip.getLayerContains(
                AdjustOption.asLayerName("light"), Layer.Location.INPUT);
        Layer colorLayer = clip.getLayerContains(
                AdjustOption.asLayerName("color"), Layer.Location.INPUT);
        Layer sharpenLayer = clip.getLayerContains(
                AdjustOption.asLayerName("sharpen"), Layer.Location.INPUT);
        Layer vignettingLayer = clip.getLayerContains(
                AdjustOption.asLayerName("vignetting"), Layer.Location.INPUT);

        if (lightLayer != null) {
            // The light layer's list is read by position, so index 0 is brightness, 1 contrast, 2
            // fade, 3 highlights and 4 shadows; the color layer follows the same pattern for hue
            // through tint.
            List currentLightValues = AdjustOption.asLayerValues(clip, "light", false);

            optionMap.put(AdjustOption.BRIGHTNESS.asString(), currentLightValues.get(0));
            optionMap.put(AdjustOption.CONTRAST.asString(), currentLightValues.get(1));
            optionMap.put(AdjustOption.FADE.asString(), currentLightValues.get(2));
            optionMap.put(AdjustOption.HIGHLIGHTS.asString(), currentLightValues.get(3));
            optionMap.put(AdjustOption.SHADOWS.asString(), currentLightValues.get(4));
        }
        if (colorLayer != null) {
            List currentColorValues = AdjustOption.asLayerValues(clip, "color", false);

            optionMap.put(AdjustOption.HUE.asString(), currentColorValues.get(0));
            optionMap.put(AdjustOption.SATURATION.asString(), currentColorValues.get(1));
            optionMap.put(AdjustOption.VIBRANCE.asString(), currentColorValues.get(2));
            optionMap.put(AdjustOption.COLOR_TEMP.asString(), currentColorValues.get(3));
            optionMap.put(AdjustOption.TINT.asString(), currentColorValues.get(4));
        }
        if (sharpenLayer != null) {
            List currentSharpenValues = AdjustOption.asLayerValues(clip, "sharpen", false);

            optionMap.put(AdjustOption.SHARPEN.asString(), currentSharpenValues.get(0));
        }
        if (vignettingLayer != null) {
            List currentVignettingValues = AdjustOption.asLayerValues(clip, "vignetting", false);
            optionMap.put(AdjustOption.VIGNETTING.asString(), currentVignettingValues.get(0));
        }
        optionMap.put("isLast", isDone);

        mAdjustContentLayout.setMenuButtonValues(mAdjustOption, optionMap);
    }

    /**
     * Takes a snapshot of the selected clip's four layer value lists, using the defaults for any
     * missing layer, and then records those lists onto every clip of the editing track, the
     * selected clip included. The toast is shown before the work starts.
     */
    private void applyAllAdjustValues() {
        Clip selectedClip = mTimelineLayout.getSelectedClip();
        Clip clip = mEditingTrack.getClip(selectedClip.getIdentifier());

        if (clip != null) {
            makeToast(GlobalResource.getString("applied_all_clips"));

            ArrayList<String> layerTypes = new ArrayList<>();
            layerTypes.add("light");
            layerTypes.add("color");
            layerTypes.add("sharpen");
            layerTypes.add("vignetting");

            // Kept parallel to layerTypes, so an entry is found by its type's index; for example,
            // "sharpen" is at index 2 in both lists.
            ArrayList<List> allClipValues = new ArrayList<>();

            for (String layerType : layerTypes) {
                String layerName = AdjustOption.asLayerName(layerType);

                Layer inputLayer = clip.getLayerContains(layerName, Layer.Location.INPUT);
                if (inputLayer == null) {
                    allClipValues.add(AdjustOption.asDefaultValues(layerType));
                } else {
                    allClipValues.add(inputLayer.getValues());
                }
            }

            for (Clip editingClip : mEditingTrack.getClips()) {
                for (String layerType : layerTypes) {
                    String layerName = AdjustOption.asLayerName(layerType);

                    OptionMap optionMap = new OptionMap();
                    optionMap.put("layer_type", layerType);
                    optionMap.put("layer_name", layerName);
                    // Each clip gets its own ArrayList built from the snapshot, so the clips do
                    // not receive one shared list instance.
                    optionMap.put("values", new ArrayList<>(allClipValues.get(layerTypes.indexOf(layerType))));
                    optionMap.put("refresh_track", true);
                    taskCommandToClip(editingClip, optionMap, false);
                }
            }
        }
    }

    /**
     * Removes the four adjust layers from the selected clip directly, without going through
     * commands, and then pushes the changed clip to the player.
     */
    private void resetAllValues() {
        Clip selectedClip = mTimelineLayout.getSelectedClip();
        Clip clip = mEditingTrack.getClip(selectedClip.getIdentifier());

        removeClipLayers(clip, AdjustOption.asLayerName("light"));
        removeClipLayers(clip, AdjustOption.asLayerName("color"));
        removeClipLayers(clip, AdjustOption.asLayerName("sharpen"));
        removeClipLayers(clip, AdjustOption.asLayerName("vignetting"));

        mPlayer.updateClip(clip);
    }

    /**
     * Removes a layer only after checking that the clip has an INPUT layer with that name.
     */
    private void removeClipLayers(Clip clip, String layerName) {
        Layer inputLayer = clip.getLayerContains(layerName, Layer.Location.INPUT);

        if (inputLayer != null) {
            clip.removeLayer(layerName, Layer.Location.INPUT);
        }
    }

    /**
     * Passing a null option with an empty map leaves the menu buttons with no values to show.
     */
    private void resetIconValues() {
        if (mAdjustContentLayout != null) {
            OptionMap optionMap = new OptionMap();

            mAdjustContentLayout.setMenuButtonValues(null, optionMap);
        }
    }

    // 필터 value notice
    private void showSeekBarNotice(String text, boolean hideAfterPlay, boolean autoHide) {
        // Shows a message over the play layout, used for live seek-bar values, the reset notice
        // and the "original" label while comparing. hideAfterPlay and autoHide are passed straight
        // through.
        CommanderAddNotice.showNotice(this, getBaseLayout(),
                mPlayLayout, text, false, hideAfterPlay, autoHide);
    }

    //////////////////////////////////////////////////////////////////////
        /*            ------------------  UI  ------------------          */
    //////////////////////////////////////////////////////////////////////

    public void showRemoveAllDialog(Runnable onOk) {
        // Confirms before clearing. On OK it first runs onOk so the button selection is updated,
        // then drops the selection, removes the clip's adjust layers, blanks the icons, closes the
        // seek-bar overlay if it is open and shows a toast. Cancel does nothing.
        AlertDialog dialog = showDialog(getActivity(), GlobalResource.getString("clear_title"),
                GlobalResource.getString("clear_all_message"),
                false, GlobalResource.getString("ok"), GlobalResource.getString("cancel"),
                () -> {

                    if (onOk != null) {
                        onOk.run();
                    }

                    // For a reset tap, onOk only deselects the previously chosen button and never
                    // sets mSelectedButton, so it is cleared here to match.
                    mSelectedButton = null;

                    resetAllValues();
                    resetIconValues();

                    if (getShownOverlayBottomLayout()) {
                        mAdjustOverlayBottomLayout.showHideOverlayLayout(false, true);
                    }

                    // toast 메서지
                    makeToast(GlobalResource.getString("clear"));
                }, null).show();

        // The dialog's buttons are read after show(), because AlertDialog creates them only when
        // it is shown.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    //////////////////////////////////////////////////////////////////////
        /*      ------------------  Layout Binder  ------------------    */
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onButtonClicked(MenuButton menuButton) {
        // Options are looked up from the menu item's tag name; an unknown tag yields null, and the
        // whole click is then ignored apart from building the runnable.
        AdjustOption adjustOption = AdjustOption.fromString(menuButton.getItem().getTagName());

        // Moves the highlight: it deselects any other button and selects this one unless it is the
        // reset button, which never stays highlighted.
        Runnable runnable = () -> {
            if (mSelectedButton != null && mSelectedButton != menuButton) {
                mSelectedButton.setSelected(false);
            }

            if (adjustOption != AdjustOption.RESET) {
                menuButton.setSelected(true);
                mSelectedButton = menuButton;
            }
        };

        if (adjustOption != null) {
            logFromEvent(adjustOption.asLogString());

            // A reset only goes through the dialog, and the selection runnable runs only on OK, so
            // cancelling leaves the current selection as it was.
            if (adjustOption.isReset()) {
                showRemoveAllDialog(runnable);
                return;
            }

            // Playback is stopped and the timeline is moved to the current time before any option
            // changes, so the edits apply to a still frame.
            timelinePositionToCurrentTimeAfterStopPlayer(null);

            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlayer();
            }

            // Tapping the already selected button toggles it off: it becomes unselected,
            // mSelectedButton becomes null, and the overlay flips, which closes it when it was
            // open.
            if (mSelectedButton != null && mSelectedButton == menuButton) {

                mSelectedButton.setSelected(!mSelectedButton.isSelected());
                mSelectedButton = null;

                mAdjustOverlayBottomLayout.showHideOverlayLayout(!getShownOverlayBottomLayout(), true);
            } else {
                // The order matters: mAdjustOption must be set before changeAdjustOption, which
                // reads the field and not its argument to find the layer type.
                runnable.run();
                mAdjustOption = adjustOption;

                changeAdjustOption(adjustOption);

                // The overlay is opened only when it is closed, so switching between options does
                // not replay the opening animation.
                if (!getShownOverlayBottomLayout()) {
                    mAdjustOverlayBottomLayout.showHideOverlayLayout(true, true);
                }
            }
        }
    }

    /**
     * Follows one seek-bar gesture. TOUCH_DOWN stops playback, each CHANGED applies a live value
     * and shows it as a notice, TOUCH_UP records the final value and hides the notice, and RESET
     * records the bar's default value.
     */
    @Override
    public void onSeekBarEvented(SeekBar seekBar, int id, SeekBar.TouchEventType eventType) {
        if (eventType == SeekBar.TouchEventType.CHANGED) {
            showSeekBarNotice(mAdjustOption.asSeekBarValueString(
                    seekBar.getValue(), true), false, false);

            changeAdjustValues(seekBar.getValue(), false);

            changeIconValues(false);

        } else if (eventType == SeekBar.TouchEventType.TOUCH_UP) {
            changeAdjustValues(seekBar.getValue(), true);

            changeIconValues(true);

            CommanderAddNotice.hideAllNotice();
        } else if (eventType == SeekBar.TouchEventType.TOUCH_DOWN) {
            timelinePositionToCurrentTimeAfterStopPlayer(null);

            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlayer();
            }
        } else if (eventType == SeekBar.TouchEventType.RESET) {
            // The bar moves back to its default first, and that default is then recorded as a
            // finished change. For this case the notice hides itself and the play controls come
            // back into view.
            seekBar.resetSeekBarValue();

            changeAdjustValues(seekBar.getDefaultValue(), true);
            changeIconValues(true);

            showSeekBarNotice(GlobalResource.getString("reset"), true, true);

            // Play, Stop 버튼 visible 처리
            if (mPlayLayout != null) {
                mPlayLayout.showHidePlayControl(true, true, false);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
        /*     ------------------  Util Binder  ------------------        */
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // The view's tag is logged before the superclass handles the control, so every control
        // view must carry a non-null tag.
        logFromEvent(view.getTag().toString());

        super.onControlLayout(controlLayout, view);
    }

    //////////////////////////////////////////////////////////////////////
        /*        ------------------  Button  ------------------         */
    //////////////////////////////////////////////////////////////////////

    @Override
    public void performApply() {
        logFromEvent("Apply");

        // Closes the seek-bar overlay without animation before the superclass applies the edit.
        if (getShownOverlayBottomLayout()) {
            mAdjustOverlayBottomLayout.showHideOverlayLayout(false, false);
        }

        super.performApply();
    }

    @Override
    public void performBack() {
        logFromEvent("Back");

        // Closes the seek-bar overlay without animation before the superclass handles going back.
        if (getShownOverlayBottomLayout()) {
            mAdjustOverlayBottomLayout.showHideOverlayLayout(false, false);
        }

        super.performBack();
    }

    //////////////////////////////////////////////////////////////////////
        /*     ------------------  Full Screen  ------------------       */
    //////////////////////////////////////////////////////////////////////

    @Override
    public void presentFullScreen() {
        super.presentFullScreen();

        // The compare icon and the seek-bar overlay are hidden in full screen. dismissFullScreen
        // shows the icon again and reopens the overlay only when a menu button is still selected.
        mAdjustOverlayTopLayout.showHideCompareIconView(false, true);

        if (getShownOverlayBottomLayout()) {
            mAdjustOverlayBottomLayout.showHideOverlayLayout(false, true);
        }
    }

    @Override
    public void dismissFullScreen() {
        super.dismissFullScreen();

        mAdjustOverlayTopLayout.showHideCompareIconView(true, true);

        if (mSelectedButton != null) {
            mAdjustOverlayBottomLayout.showHideOverlayLayout(true, true);
        }
    }

    //////////////////////////////////////////////////////////////////////
        /*  ----------------  TimelineLayout Binder  ----------------   */
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        // After the new clip is selected, the seek bars and icons are refreshed from that clip's
        // layers. changeAdjustOption does nothing while no option has been chosen.
        timelineLayout.performSelectClipLayout(clipLayout);

        if (mSelectedButton != null && mAdjustContentLayout != null) {
            mAdjustContentLayout.scrollToMenuButtonCenter(mSelectedButton);
        }

        changeAdjustOption(mAdjustOption);

        changeIconValues(true);

        timelinePositionToCurrentTimeAfterStopPlayer(null);
    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        // Deselecting only clears the timeline selection and leaves the seek bars and icons
        // unchanged.
        timelineLayout.performSelectClipLayout(null);
    }

    //////////////////////////////////////////////////////////////////////
        /*    ----------------  OverlayTopLayout Binder  ----------------    */
    //////////////////////////////////////////////////////////////////////

    @Override
    public void compareOriginalTouchDown() {
        logFromEvent("CompareOriginal");

        // Originals show only while the control is held; compareOriginalTouchUp restores the
        // edited values.
        performCompare(true);

        showSeekBarNotice(GlobalResource.getString("general_original1"), false, false);
    }

    @Override
    public void compareOriginalTouchUp() {
        performCompare(false);

        CommanderAddNotice.hideAllNotice();
    }

    /**
     * With compare true, it caches each existing adjust layer's values and replaces them with the
     * defaults. With false, it restores them from the cache. Calls must therefore come in
     * true/false pairs or the cache is out of step. Clips without a layer are skipped, and only
     * the frame is redrawn rather than the clip being updated.
     */
    public void performCompare(boolean compare) {
        List<Clip> clips = mEditingTrack.getClips();

        ArrayList<String> layerTypes = new ArrayList<>();
        layerTypes.add("light");
        layerTypes.add("color");
        layerTypes.add("sharpen");
        layerTypes.add("vignetting");

        if (compare) {
            for (Clip clip : clips) {
                for (String layerType : layerTypes) {
                    Layer layer = clip.getLayerContains(
                            AdjustOption.asLayerName(layerType), Layer.Location.INPUT);

                    if (layer != null) {
                        layer.cacheValues();
                        layer.setValues(AdjustOption.asDefaultValues(layerType));
                    }
                }
            }
        } else {
            for (Clip clip : clips) {
                for (String layerType : layerTypes) {
                    Layer layer = clip.getLayerContains(
                            AdjustOption.asLayerName(layerType), Layer.Location.INPUT);

                    if (layer != null) {
                        layer.setValues(layer.getCacheValues());
                    }
                }
            }
        }

        if (mPlayer != null) {
            mPlayer.refreshFrame();
        }
    }

    //////////////////////////////////////////////////////////////////////
        /*          ------------------  Log  ------------------          */
    //////////////////////////////////////////////////////////////////////

    private void logFromEvent(String tag) {
        // Maps an event tag to a category and value before logging it. For example, "Brightness"
        // gives AdjustMenu/Brightness, and "full_screen" gives Menu/FullScreen. "play" reads the
        // player state before the toggle, so a stopped player logs "Play". Any unknown tag is
        // still logged, with an empty category and value.
        String category = "Menu";
        String value = tag;

        if (tag.equalsIgnoreCase("ApplyToAllClips")
                || tag.equalsIgnoreCase("CompareOriginal")
                || tag.equalsIgnoreCase("Back")
                || tag.equalsIgnoreCase("Apply")) {
            // ApplyToAllClips
            // CompareOriginal
            // Back
            // Apply
        } else if (tag.equalsIgnoreCase("play")) {
            // Play
            // Pause
            if (!mPlayer.isPlaying()) {
                value = "Play";
            } else {
                value = "Pause";
            }
        } else if (tag.equalsIgnoreCase("full_screen")) {
            // FullScreen
            value = "FullScreen";
        } else if (tag.equalsIgnoreCase("Reset")
                || tag.equalsIgnoreCase("Brightness")
                || tag.equalsIgnoreCase("Contrast")
                || tag.equalsIgnoreCase("Fade")
                || tag.equalsIgnoreCase("Highlights")
                || tag.equalsIgnoreCase("Shadows")
                || tag.equalsIgnoreCase("Hue")
                || tag.equalsIgnoreCase("Saturation")
                || tag.equalsIgnoreCase("Vibrance")
                || tag.equalsIgnoreCase("ColorTemp")
                || tag.equalsIgnoreCase("Tint")
                || tag.equalsIgnoreCase("Sharpen")
                || tag.equalsIgnoreCase("Vignetting")) {
            // Reset
            // Brightness
            // Contrast
            // Fade
            // Highlights
            // Shadows
            // Hue
            // Saturation
            // Vibrance
            // ColorTemp
            // Tint
            // Sharpen
            // Vignetting
            category = "AdjustMenu";
        } else {
            category = "";
            value = "";
        }

        GlobalLog.logEvent("Adjust", GlobalLog.getParam(category, value));
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult result) {
        // Logs one event per adjusted value across all clips. Each index i of an existing layer's
        // values list is mapped to its option through fromLayerType, and the value is logged only
        // when isChanged reports it differs. Layers the clips do not have produce no events.
        GlobalLog.performSafety(() -> {
            ArrayList<String> layerTypes = new ArrayList<>();
            layerTypes.add("light");
            layerTypes.add("color");
            layerTypes.add("sharpen");
            layerTypes.add("vignetting");

            for (Clip clip : mEditingTrack.getClips()) {
                for (String layerType : layerTypes) {
                    Layer layer = clip.getLayerContains(
                            AdjustOption.asLayerName(layerType), Layer.Location.INPUT);

                    if (layer != null) {
                        List values = layer.getValues();

                        for (int i = 0; i < values.size(); i++) {
                            AdjustOption adjustOption = AdjustOption.fromLayerType(layerType, i);

                            double originalValue = adjustOption.asLogValue(clip, layerType, false);

                            if (adjustOption.isChanged(originalValue)) {
                                GlobalLog.logEvent("Adjust", GlobalLog.getParam(adjustOption.asLogString(),
                                        FormatUtil.getStringForAdditionalFormat((float) originalValue,
                                                FormatUtil.Type.HUNDRED_NORMAL)));
                            }
                        }
                    }
                }
            }
        });
    }
}
