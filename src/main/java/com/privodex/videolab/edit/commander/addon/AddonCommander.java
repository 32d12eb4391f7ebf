/*
 * Runs the addon editing screen, where stickers, text and music sit on a multi-track timeline
 * whose rows mirror an addon track group of the editing track. Each edit builds an OptionMap with
 * the command type, the addon, the track index and the group, and sends it through
 * taskCommandToTrack so it lands in the undoable task history. The TimelineTrackControl items are
 * then brought back in line with mEditingTrack's group. Subclasses supply the group type and the
 * menu items through hooks that return null here. Setup runs in order: initChildBack finds the
 * track control, then initFinalizeBack loads the addons, the undo/redo buttons and the tutorial.
 * The class also handles a download progress overlay, a snapshot and restore of the group, and the
 * subscription banner.
 */
package com.privodex.videolab.edit.commander.addon;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.commander.TimelineCommander;
import com.privodex.av.edit.ui.TimelineTrackControl;
import com.privodex.av.edit.ui.TimelineWrapLayout;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.edit.ui.menu.track.TrackControlMenuLayout;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.download.DownloadProgressLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the listener for the track control, the track menu, the undo/redo buttons and the
 * pinch-zoom tutorial. Most of these callbacks only stop playback here and leave the real work to
 * subclasses.
 */
public class AddonCommander extends TimelineCommander implements
        TimelineTrackControl.ItemListener,
        TrackControlMenuLayout.OnClickMenuItemListener,
        UndoRedoLayout.OnEventListener,
        GuidePinchZoomTutorialLayout.OnEventListener {

    /**
     * Names for the tags on menu items, so a clicked MenuItem's tag name can be turned into an
     * action.
     */
    public enum MenuType {
        STICKER, TEXT, MUSIC, EDIT, ARRANGE, COPY, DELETE;

        /**
         * The match is exact and case-sensitive, and any other string falls through to DELETE.
         * "COPY" gives COPY, while "copy", "" or an unknown tag gives DELETE. A null value throws
         * a NullPointerException because equals is called on it.
         */
        public static MenuType fromString(String value) {
            if (value.equals("STICKER")) {
                return STICKER;
            } else if (value.equals("TEXT")) {
                return TEXT;
            } else if (value.equals("MUSIC")) {
                return MUSIC;
            } else if (value.equals("EDIT")) {
                return EDIT;
            } else if (value.equals("ARRANGE")) {
                return ARRANGE;
            } else if (value.equals("COPY")) {
                return COPY;
            } else {
                return DELETE;
            }
        }

        /**
         * Gives back the same text as the constant's name, so fromString(x.toString()) returns x
         * for all seven constants.
         */
        @Override
        public String toString() {
            if (this == STICKER) {
                return "STICKER";
            } else if (this == TEXT) {
                return "TEXT";
            } else if (this == MUSIC) {
                return "MUSIC";
            } else if (this == EDIT) {
                return "EDIT";
            } else if (this == ARRANGE) {
                return "ARRANGE";
            } else if (this == COPY) {
                return "COPY";
            } else {
                return "DELETE";
            }
        }
    }

    /**
     * Shows no title text, because the title bar carries the undo/redo buttons and the blur
     * background set up in initChildBack.
     */
    @Override
    public String defaultTitle() { return null; }

    @Override
    public boolean defaultUsePlayTimeLayout() { return false; }

    /**
     * The layout inflated for this commander, which provides the control, menu, title and content
     * containers used in initChildBack.
     */
    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_addon_commander;
    }

    /**
     * The command class handed to the task system, which runs the ADD/REMOVE/COPY/CHANGE options
     * built below.
     */
    @Override
    public Class defaultCommandClass() {
        return AddonCommand.class;
    }

    // ==== VIEW ==== //

    protected DownloadProgressLayout mDownloadProgressLayout;

    /**
     * The track menu is built in initChildBack and added to mMenuLayout only when that container
     * exists, so it is null otherwise.
     */
    protected TrackControlMenuLayout mTrackMenuLayout;

    /**
     * Non-null only while the tutorial overlay is attached. removeAddonTutorial and
     * destroyAddonTutorial set it back to null.
     */
    protected GuidePinchZoomTutorialLayout mGuidePinchZoomTutorialLayout;

    /**
     * Set only when the control layout's timeline wrap is a TimelineTrackControl. Most methods
     * below use it without a null check, so they need initChildBack to have found it.
     */
    protected TimelineTrackControl mTrackControl;

    /**
     * Taken from the title layout in initUndoRedoLayout. refreshUndoRedo uses it directly.
     */
    protected UndoRedoLayout mUndoRedoLayout;

    /**
     * Put at child index 0 of the title layout so it draws behind the title's own children.
     * destroy uses this reference to remove it.
     */
    protected View mTitleLayoutBackgroundOverlayView;

    /**
     * Hook for subclasses. The overloads that take no group type all go through this method, and
     * addAddon, removeAddon and copyAddon call toString on the group type, so a subclass has to
     * return a real type before using them.
     */
    public AddonTrackGroup.Type getAddonTrackGroupType() {
        return null;
    }

    /**
     * A null return leaves "main_items" out of the map built in menuOptions.
     */
    public MenuItem[] getMainMenuItems() {
        return null;
    }

    /**
     * A null return leaves "sub_items" out of the map built in menuOptions.
     */
    public MenuItem[] getSubMenuItems() {
        return null;
    }

    @Override
    public void initChildView(View fragmentView) {
        super.initChildView(fragmentView);
    }

    /**
     * Wires up views after the base class sets its containers. Each block checks that its
     * container exists, so a layout without a menu or title area only skips that part.
     */
    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mControlLayout != null) {
            TimelineWrapLayout timelineWrapLayout = mControlLayout.getTimelineWrapLayout();
            // instanceof already rejects null. The check makes sure the cast below can't fail and
            // that mTrackControl stays null when the wrap layout is some other type.
            if (timelineWrapLayout != null && timelineWrapLayout instanceof TimelineTrackControl) {
                mTrackControl = (TimelineTrackControl) mControlLayout.getTimelineWrapLayout();
                // Limits come from overridable hooks. The defaults allow adding tracks, up to
                // MAX_TRACK_COUNT of them.
                mTrackControl.setAddTrackEnabled(enableAddTrack());
                mTrackControl.setTrackMaxCount(maxTrackCount());
                mTrackControl.setItemListener(this);
            }
        }

        if (mMenuLayout != null) {
            // Built from the two menu hooks. A subclass that returns null from both hands an empty
            // map to the menu layout.
            HashMap<String, MenuItem[]> menuOptions = menuOptions();

            mTrackMenuLayout = new TrackControlMenuLayout(getContext(), menuOptions);
            mTrackMenuLayout.setOnClickMenuItemListener(this);
            // Fixes the menu height to a dimension resource while the width fills the parent.
            mTrackMenuLayout.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            GR.dimenInt(R.dimen.av_timeline_commander_menu_height)));

            mMenuLayout.setBackgroundResource(R.color.av_commander_content_background);

            mMenuLayout.addView(mTrackMenuLayout);
        }

        // The overlay is added before the title's background is set, so both draw the same blur
        // resource.
        if (mTitleLayout != null) {
            initTitleBackgroundOverlayView();
            mTitleLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }

        if (mContentLayout != null) {
            mContentLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }

        // Created only once, as a 50 ms one-shot at the platform's default amplitude (-1 is
        // VibrationEffect.DEFAULT_AMPLITUDE). occurImpact reuses it, and destroy sets it back to
        // null.
        if (mVibrationEffect == null) {
            mVibrationEffect = VibrationEffect.createOneShot(50, -1);
        }

        // New lists replace any earlier ones each time this runs. destroy clears them and sets
        // them to null.
        mParentClipChildrenList = new ArrayList<Boolean>();
        mParentClipPaddingList = new ArrayList<Boolean>();
    }

    /**
     * The order matters. The guide manager is pushed before addAddonTutorial, which only builds
     * the tutorial when GuideManager.getManager() is non-null. Addons are loaded before the
     * undo/redo buttons are set up, and scroll positions are refreshed last, once the trimmers
     * exist.
     */
    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        GuideManager.pushManager(getActivity());

        addAddonTutorial();

        loadAddonTrackGroup();

        initUndoRedoLayout();

        refreshScrollTrackControlItems();
    }

    /**
     * When useUndoRedo() is false or there is no title layout, mUndoRedoLayout stays null.
     * refreshUndoRedo dereferences it without checking.
     */
    protected void initUndoRedoLayout() {
        if (useUndoRedo() && mTitleLayout != null) {
            mUndoRedoLayout = mTitleLayout.getUndoRedoLayout();
            mUndoRedoLayout.setVisibility(View.VISIBLE);
            mUndoRedoLayout.setOnEventListener(this);

            refreshUndoRedo();
        }
    }

    /**
     * Calls initializeAddon once for every addon on every track of the group, passing the addon's
     * own layer tag rather than the loop index. With two tracks holding 3 and 1 addons, it makes 4
     * calls. Without a group it does nothing.
     */
    protected void loadAddonTrackGroup() {
        AddonTrackGroup addonTrackGroup = getAddonTrackGroup();
        if (addonTrackGroup != null) {
            int addonTrackCount = addonTrackGroup.getAddonTrackSize();
            for (int j = 0; j < addonTrackCount; j++) {

                List<Addon> addons = addonTrackGroup.getAddonTrack(j).getAddons();

                for (Addon addon : addons) {
                    initializeAddon(addon, addon.getLayerTag());
                }
            }
        }
    }

    /**
     * No-op hook run for each stored addon during loadAddonTrackGroup. Subclasses use it to
     * rebuild per-addon state.
     */
    protected void initializeAddon(Addon addon, int trackIndex) {}

    /**
     * Needs mTitleLayout to be non-null. initChildBack only calls it inside that check.
     */
    protected void initTitleBackgroundOverlayView() {
        mTitleLayoutBackgroundOverlayView = new View(getContext());
        mTitleLayoutBackgroundOverlayView.setBackgroundResource(defaultFakeBlurResourceId());
        mTitleLayout.addView(mTitleLayoutBackgroundOverlayView, 0);
    }

    /**
     * Detaches the tutorial overlay before the base class tears the views down.
     */
    @Override
    public void onDestroyView() {
        destroyAddonTutorial();
        super.onDestroyView();
    }

    // ==== DESTROY ==== //

    @Override
    public void destroy() {
        if (mTrackControl != null) {
            mTrackControl.destroy();
        }

        if (mTitleLayoutBackgroundOverlayView != null) {
            // The overlay is only created when mTitleLayout exists, so a non-null overlay means
            // the title layout is there to remove it from.
            mTitleLayout.removeView(mTitleLayoutBackgroundOverlayView);
        }

        // Matches GuideManager.pushManager in initFinalizeBack, so the two calls should stay
        // paired.
        GuideManager.popManager(requireActivity());

        mVibrationEffect = null;

        if (mParentClipChildrenList != null) {
            mParentClipChildrenList.clear();
            mParentClipChildrenList = null;
        }

        if (mParentClipPaddingList != null) {
            mParentClipPaddingList.clear();
            mParentClipPaddingList = null;
        }

        clearTrackGroupCache();

        super.destroy();
    }

    @Override
    public void performBack() {
        performSubscriptionBannerShowHide(false);
        super.performBack();
    }

    // ==== TASK ==== //

    @Override
    public void taskCommandToTrack(OptionMap options) {
        super.taskCommandToTrack(options);
        refreshUndoRedo();
    }

    // ==== ADD ==== //

    protected TimelineAddonItem addAddon(Addon addon, int trackIndex, AddonTrackGroup.Type groupType) {
        OptionMap options = new OptionMap();
        options.put("type", AddonCommand.Type.ADD.toInt());
        options.put("addon", addon);
        options.put("track_index", trackIndex);
        // The group is stored as its string form here, while getCommandOptionMap stores the enum
        // value itself.
        options.put("track_group", groupType.toString());

        taskCommandToTrack(options);

        TimelineAddonItem timelineAddonItem = addTimelineItem(addon, trackIndex);

        refreshTrackControlItems(groupType);

        mTrackControl.selectedItem(timelineAddonItem, true);

        int delayMillis = 100;
        // Runs 100 ms later on the root layout and reads the selection at that moment. If the
        // selection changed or was cleared in between, it centers the addon selected then, or does
        // nothing.
        mRootLayout.postDelayed(() -> {
            Addon selectedAddon = getSelectedAddon();
            if (selectedAddon != null) {
                trackControlScrollToVerticalCenter(selectedAddon.getIdentifier());
            }
        }, delayMillis);

        return  timelineAddonItem;
    }

    /**
     * All steps sit in one try block. An exception at any point is printed and the remaining steps
     * are skipped, so the command may already be recorded when that happens.
     */
    protected void removeAddon(Addon addon, AddonTrackGroup.Type groupType) {
        try {
            OptionMap options = new OptionMap();
            options.put("type", AddonCommand.Type.REMOVE.toInt());
            options.put("addon", addon);
            options.put("track_group", groupType.toString());

            taskCommandToTrack(options);

            // 트랙 아이템 삭제
            mTrackControl.removeTrackItem(addon.getIdentifier());

            // After the item is removed, empty tracks left at the end are dropped, and only then
            // is the data of the remaining items refreshed.
            refreshDefaultLastTrack();

            refreshTrackControlItems(groupType);

            mTrackControl.setSelectedTrimmer(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last track over and over while the control allows it and that track has no
     * trimmer. For tracks [A][ ][ ], the two empty trailing tracks go and the loop stops at the
     * track holding A. Empty tracks between filled ones are kept. Setting the flag and continuing
     * is how the loop ends.
     */
    private void refreshDefaultLastTrack() {
        boolean isTrackRemove = true;
        while (isTrackRemove) {
            if (!mTrackControl.canRemoveTrack() || mTrackControl.hasLastTrackTrimmer()) {
                isTrackRemove = false;
                continue;
            }
            mTrackControl.removeLastTrack();
        }
    }

    /**
     * Uses the subclass's group type. The DELETE long-press dialog calls it.
     */
    protected void removeAllAddon() {
        removeAllAddon(getAddonTrackGroupType());
    }

    /**
     * Unlike removeAddon, this neither trims empty tracks nor refreshes item data. It clears every
     * track item, drops the trimmer selection and closes the menu's sub layout. Any exception is
     * printed and ends the remaining steps.
     */
    protected void removeAllAddon(AddonTrackGroup.Type groupType) {
        try {
            OptionMap options = new OptionMap();
            options.put("type", AddonCommand.Type.REMOVE_ALL.toInt());
            options.put("track_group", groupType.toString());

            taskCommandToTrack(options);

            // 트랙 아이템 삭제
            mTrackControl.removeAllTrackItem();

            mTrackControl.setSelectedTrimmer(null);

            mTrackMenuLayout.hideSubLayoutAnimation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addAddon, but it doesn't select the new item. The scroll refresh and the vertical
     * centering both target the passed addon's identifier, posted once right away and once after
     * 100 ms.
     */
    protected TimelineAddonItem copyAddon(Addon addon, int trackIndex, AddonTrackGroup.Type groupType) {
        OptionMap options = new OptionMap();
        options.put("type", AddonCommand.Type.COPY.toInt());
        options.put("addon", addon);
        options.put("track_index", trackIndex);
        options.put("track_group", groupType.toString());

        taskCommandToTrack(options);

        TimelineAddonItem timelineAddonItem = addTimelineItem(addon, trackIndex);

        refreshTrackControlItems(groupType);

        mRootLayout.post(() -> {
            refreshScrollTrackControlTrimmer(addon.getIdentifier());
        });

        int delayMillis = 100;
        mRootLayout.postDelayed(() -> {
            trackControlScrollToVerticalCenter(addon.getIdentifier());
        }, delayMillis);

        return timelineAddonItem;
    }

    /**
     * The options come from getCommandOptionMap, with isRestorePlayFlag as the "refresh_track"
     * value. When that flag is false and a player exists, the player redraws its current frame
     * after the command.
     */
    protected void changeAddon(Addon addon, boolean isRestorePlayFlag, AddonTrackGroup.Type groupType, AddonCommand.Type type) {
        OptionMap options = getCommandOptionMap(
                addon,
                type,
                isRestorePlayFlag);

        taskCommandToTrack(options);

        refreshTrackControlItems(groupType);

        if (!isRestorePlayFlag && mPlayer != null) {
            mPlayer.refreshFrame();
        }
    }

    /**
     * Uses the plain CHANGE command type.
     */
    protected void changeAddon(Addon addon, boolean isRestorePlayFlag, AddonTrackGroup.Type groupType) {
        changeAddon(addon, isRestorePlayFlag, groupType, AddonCommand.Type.CHANGE);
    }

    /**
     * Uses the subclass's group type.
     */
    protected void changeAddon(Addon addon, boolean isRestorePlayFlag) {
        changeAddon(addon, isRestorePlayFlag, getAddonTrackGroupType());
    }

    /**
     * The shortest form. It sets refresh_track to true, so no frame refresh follows.
     */
    protected void changeAddon(Addon addon) {
        changeAddon(addon, true, getAddonTrackGroupType());
    }


    /**
     * Sends one CHANGE_ALL command whose options carry the whole list under "addons" and no single
     * addon or track index.
     */
    protected void changeAddons(List<Addon> addons, AddonTrackGroup.Type groupType) {
        OptionMap options = getCommandOptionMap(
                addons,
                AddonCommand.Type.CHANGE_ALL,
                groupType);

        taskCommandToTrack(options);

        refreshTrackControlItems(groupType);
    }

    protected void changeAddons(List<Addon> addonList) {
        changeAddons(addonList, getAddonTrackGroupType());
    }


    // ==== UNDO / REDO ==== //

    @Override
    public void undo() {

        // 노티 표시
        showUndoRedoNotice(true);

        // 에디팅 애드온 selection 해제
        trackControlUnselectedAddon(getSelectedAddon());

        super.undo();
        // Reconciles the timeline items with the group after undo, then refreshes item data,
        // trimmer layouts and scroll positions.
        refreshAddon();

        refreshTrackControlItems();

        if (mTrackControl != null) {
            mTrackControl.refreshAllTrimmerLayout();
            refreshScrollTrackControlItems();
        }
    }

    /**
     * Clears the selection first, so no trimmer stays selected on an addon the redo may move or
     * remove.
     */
    @Override
    public void redo() {

        // 에디팅 애드온 selection 해제
        trackControlUnselectedAddon(getSelectedAddon());

        super.redo();

        // 노티 표시
        showUndoRedoNotice(false);

        refreshAddon();

        refreshTrackControlItems();

        if (mTrackControl != null) {
            mTrackControl.refreshAllTrimmerLayout();
            refreshScrollTrackControlItems();
        }
    }

    @Override
    public void onChangeTask(CommandTask task, int commandId, Command command, MultiTrack track, OptionMap options) {
        super.onChangeTask(task, commandId, command, track, options);
        refreshTrackControlItems();
    }

    /**
     * Makes the track control match the group in three passes. It adds items for addons that have
     * none, moves items whose track differs from the addon's layer tag, and removes addon items
     * whose identifier is gone. For group {1 on layer 0, 2 on layer 1} and control {1 on 0, 2 on
     * 0, 3 on 0}, item 2 moves to track 1 and item 3 is removed.
     */
    protected void refreshAddon() {

        AddonTrackGroup addonTrackGroup = mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType());

        for (Addon addon : addonTrackGroup.getAddons()) {

            if (!mTrackControl.hasTimelineItem(addon.getIdentifier())) {
                addTimelineItem(addon, addon.getLayerTag());
            } else {
                TimelineItem timelineItem = mTrackControl.getTimelineItem(addon.getIdentifier());

                if (timelineItem != null) {
                    if (timelineItem.getTrackIndex() != addon.getLayerTag()) {
                        moveTimelineItem(addon, timelineItem.getTrackIndex(), addon.getLayerTag());
                    }
                }
            }
        }

        for (TimelineItem timelineItem : mTrackControl.getTimelineItems()) {

            // Items of other kinds are never removed by this reconciliation.
            if (!(timelineItem instanceof TimelineAddonItem)) continue;

            if (!addonTrackGroup.hasAddon(((TimelineAddonItem) timelineItem).getIdentifier())) {
                mTrackControl.removeTrackItem(timelineItem);
                refreshDefaultLastTrack();
            }
        }
    }

    /**
     * Only updates data on items that already exist. An addon with no item gives null, which fails
     * the instanceof test and is skipped.
     */
    protected void refreshTrackControlItems(AddonTrackGroup.Type groupType) {
        AddonTrackGroup addonTrackGroup = mEditingTrack.getAddonTrackGroup(groupType);
        for (Addon addon : addonTrackGroup.getAddons()) {
            TimelineItem timelineItem = mTrackControl.getTimelineItem(addon.getIdentifier());
            if (timelineItem instanceof TimelineAddonItem) {
                ((TimelineAddonItem) timelineItem).setData(addon);
            }
        }
    }

    protected void refreshTrackControlItems() {
        refreshTrackControlItems(getAddonTrackGroupType());
    }

    /**
     * Assumes every addon in the group already has a timeline item and a trimmer. Each trimmer
     * refreshes its scroll in a posted runnable, after the current layout work.
     */
    protected void refreshScrollTrackControlItems() {
        AddonTrackGroup addonTrackGroup = mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType());
        for (Addon addon : addonTrackGroup.getAddons()) {
            TimelineItem timelineItem = mTrackControl.getTimelineItem(addon.getIdentifier());
            TrimmerLayout trimmerLayout = mTrackControl.getTrimmer(timelineItem.getIdentifier());
            trimmerLayout.post(() -> trimmerLayout.refreshScroll());
        }
    }

    /**
     * The item is built from the addon and the requested track index. The caller decides whether
     * that index is the addon's layer tag.
     */
    protected TimelineAddonItem addTimelineItem(Addon addon, int trackIndex) {
        TimelineAddonItem timelineAddonItem = new TimelineAddonItem(addon, trackIndex);
        mTrackControl.addTrackItem(timelineAddonItem);
        return timelineAddonItem;
    }

    /**
     * Does nothing when the addon has no item. Otherwise it hands the track change to the control.
     */
    protected void moveTimelineItem(Addon addon, int fromLayerIndex, int toLayerTag) {
        TimelineItem timelineItem = mTrackControl.getTimelineItem(addon.getIdentifier());
        if (timelineItem != null) {
            mTrackControl.changeTrackItem(timelineItem, fromLayerIndex, toLayerTag);
        }
    }

    protected void trackControlSelectedAddon(Addon addon) {
        trackControlSelectedAddon(addon.getIdentifier());
    }

    /**
     * Passes whatever getTimelineItem returns straight to selectedItem, including null for an
     * unknown identifier.
     */
    protected void trackControlSelectedAddon(int identifier) {
        TimelineItem timelineItem = mTrackControl.getTimelineItem(identifier);
        mTrackControl.selectedItem(timelineItem);
    }

    /**
     * Uses -1 for a null addon, so callers can pass the current selection without checking it.
     */
    protected void trackControlUnselectedAddon(Addon addon) {
        trackControlUnselectedAddon(addon != null ? addon.getIdentifier() : -1);
    }

    protected void trackControlUnselectedAddon(int identifier) {
        TimelineItem currentSelectedTimelineItem = mTrackControl.getTimelineItem(identifier);
        mTrackControl.unselectedItem(currentSelectedTimelineItem);
    }

    /**
     * If the playhead lies outside the selected addon's range, it scrolls to the center and seeks
     * to the middle of the range. A start of 4 s with a 3 s duration seeks to 5.5 s. If the
     * playhead is inside the range, it only scrolls the trimmer list vertically.
     */
    protected void trackControlFocusAddon() {
        Addon addon = getSelectedAddon();
        if (addon != null) {
            Time currentTime = mTrackControl.getCurrentTime();
            TimeRange timeRange = addon.getTimeRange();

            if (!timeRange.contains(currentTime)) {

                if (mTrackControl != null) {
                    mTrackControl.scrollToCenter();
                }

                double centerTime = timeRange.getStart().getSeconds() + (timeRange.getDuration().getSeconds() / 2);
                Time time = new Time(centerTime);

                mPlayer.seekConfirm(time);

            } else {

                // 트림 리스트 레이아웃 미드 포인트로 스크롤
                if (mTrackControl != null) {
                    mTrackControl.scrollToVerticalCenter();
                }
            }
        }
    }

    /**
     * Reads the selection after the delay, not at call time, so a later selection change decides
     * which trimmer bounces.
     */
    protected void performTrimmerBounceAnimation(int delay) {
        mBaseLayout.postDelayed(() -> {
            Addon addon = getSelectedAddon();
            if (addon != null) {
                trimmerBounceAnimation(addon.getIdentifier());
            }
        }, delay);
    }

    protected void trimmerBounceAnimation(int identifier) {
        TimelineItem item = mTrackControl.getTimelineItem(identifier);
        if (item != null) {
            trimmerBounceAnimation(item);
        }
    }

    /**
     * Posts a 175-length bounce with no end callback. A missing trimmer is skipped.
     */
    protected void trimmerBounceAnimation(TimelineItem item) {
        TrimmerLayout trimmerLayout = mTrackControl.getTrimmer(item);
        if (trimmerLayout != null) {
            trimmerLayout.post(() -> {
                trimmerLayout.bounceAnimation(175, null);
            });
        }
    }

    /**
     * Needs an existing addon item for the identifier. A missing item throws a
     * NullPointerException, and a non-addon item fails the cast. getAddonFromItem returns null in
     * those cases.
     */
    protected Addon getAddon(int identifier) {
        TimelineAddonItem addonTimelineItem = (TimelineAddonItem) mTrackControl.getTimelineItem(identifier);
        return addonTimelineItem.getAddon();
    }

    protected Addon getAddonFromItem(TimelineItem timelineItem) {
        if (timelineItem instanceof TimelineAddonItem) {
            return ((TimelineAddonItem) timelineItem).getAddon();
        }
        return null;
    }

    /**
     * Filters the current group with Class.isInstance, so subclasses count too. Passing
     * StickerAddon.class returns only sticker addons, in group order.
     */
    protected List<Addon> getAddons(Class classType) {
        ArrayList<Addon> filterList = new ArrayList<>();
        for (Addon addon : getAddons()) {
            if (classType.isInstance(addon)) {
                filterList.add(addon);
            }
        }
        return filterList;
    }

    protected List<Addon> getAddons() {
        return getAddons(getAddonTrackGroupType());
    }

    /**
     * Returns the group's list as getAddons() gives it, without copying it here.
     */
    protected List<Addon> getAddons(AddonTrackGroup.Type trackGroupType) {
        return mEditingTrack.getAddonTrackGroup(trackGroupType).getAddons();
    }

    /**
     * Centers the trimmer for the identifier with animation on.
     */
    protected void trackControlScrollToVerticalCenter(int identifier) {
        TrimmerLayout trimmerLayout = mTrackControl.getTrimmer(identifier);
        mTrackControl.scrollToVerticalCenter(trimmerLayout, true);
    }

    /**
     * Runs at once, without posting. copyAddon calls it from a posted runnable so the new trimmer
     * already exists.
     */
    protected void refreshScrollTrackControlTrimmer(int identifier) {
        TrimmerLayout trimmerLayout = mTrackControl.getTrimmer(identifier);
        trimmerLayout.refreshScroll();
    }

    // ==== DOWNLOAD PROGRESS ==== //

    protected DownloadProgressLayout.DownloadProgressListener mDownloadProgressListener = new DownloadProgressLayout.DownloadProgressListener() {

        @Override
        public void onDownloadCancelClicked(View view) {
            cancelDownloadProgress();
        }
    };

    /**
     * Reset to false by finalizeDownloadProgress(). Subclasses set it and read it through
     * isDownloadCanceled.
     */
    protected boolean mDownloadCanceled;

    /**
     * Set and cleared only through beginDownloadFinalizing and endDownloadFinalizing.
     */
    protected boolean mDownloadFinalizing;

    protected VibrationEffect mVibrationEffect;

    /**
     * Created in initChildBack and cleared and nulled in destroy.
     */
    private ArrayList<Boolean> mParentClipChildrenList;
    private ArrayList<Boolean> mParentClipPaddingList;

    /**
     * Empty hook, called when the user cancels from the progress overlay.
     */
    public void cancelDownloadProgress() {

    }

    public void finalizeCancelDownloadProgress() {

    }

    /**
     * Inflates with a null parent, so explicit match-parent LayoutParams are set before the view
     * is added to mBaseLayout and wired to the cancel listener.
     */
    protected void initDownloadProgressLayout(Context context) {
        mDownloadProgressLayout = (DownloadProgressLayout) LayoutInflater.from(getContext())
                .inflate(
                        R.layout.ui_download_progress_layout,
                        null);

        mDownloadProgressLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        mBaseLayout.addView(mDownloadProgressLayout);

        mDownloadProgressLayout.setListener(mDownloadProgressListener);
    }

    /**
     * Inflates and attaches a new overlay on every call, then shows it with animation.
     */
    public void showDownloadProgress() {
        initDownloadProgressLayout(getContext());

        if (mDownloadProgressLayout != null) {
            mDownloadProgressLayout.showHideProgressLayout(true, true);
        }
    }

    /**
     * Nulls the field after starting the hide animation, so getDownloadProgressShown turns false
     * at once and a second call does nothing.
     */
    public void hideDownloadProgress() {
        if (mDownloadProgressLayout != null) {
            mDownloadProgressLayout.showHideProgressLayout(false, true);
            mDownloadProgressLayout = null;
        }
    }

    /**
     * Clears the canceled flag and then completes the bar the normal way.
     */
    public void finalizeDownloadProgress() {
        mDownloadCanceled = false;
        finalizeDownloadProgress(true);
    }

    /**
     * First posts a fill to 1.0 when asked. After 500 ms it hides the overlay and nulls it. The
     * delayed runnable checks the field again, so a hideDownloadProgress in between stops a second
     * hide.
     */
    public void finalizeDownloadProgress(boolean setCompletedValueFlag) {
        if (mDownloadProgressLayout != null) {
            if (setCompletedValueFlag) {
                mDownloadProgressLayout.post(() -> {
                    mDownloadProgressLayout.setProgressingValue(1.f);
                });
            }

            int delayMillis = 500;
            mDownloadProgressLayout.postDelayed(() -> {
                if (mDownloadProgressLayout != null) {
                    mDownloadProgressLayout.showHideProgressLayout(false, true);
                    mDownloadProgressLayout = null;
                }
            }, delayMillis);
        }
    }

    public boolean isDownloadCanceled() {
        return mDownloadCanceled;
    }

    public void beginDownloadFinalizing() {
        mDownloadFinalizing = true;
    }

    public void endDownloadFinalizing() {
        mDownloadFinalizing = false;
    }

    public boolean isDownloadFinalizing() {
        return mDownloadFinalizing;
    }

    // ==== TRACK CONTROL ITEM LISTENER ==== //

    @Override
    public void trackControlItemSelected(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, boolean changedFromAnotherTime) {

    }

    @Override
    public void trackControlItemUnselected(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem) {

    }

    /**
     * Pauses playback as soon as the user starts trimming an item.
     */
    @Override
    public void trackControlItemChangeBegan(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time) {
        Objects.nonNull(mPlayer);
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }
    }

    @Override
    public void trackControlItemChangeMoved(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time) {

    }

    @Override
    public void trackControlItemChangeEnded(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time) {

    }

    /**
     * Pauses playback when an item drag starts, the same way a trim does.
     */
    @Override
    public void trackControlItemDragBegan(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time) {
        Objects.nonNull(mPlayer);
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }
    }

    @Override
    public void trackControlItemDragCompleted(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time) {

    }

    // ==== TRACK CONTROL MENU ITEM LISTENER ==== //

    @Override
    public void onClickMenuItem(View view, MenuItem menuItem, TrackControlMenuLayout.Type type) {
        Objects.nonNull(mPlayer);
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }
    }

    /**
     * The long press also stops playback. Because fromString maps every unmatched tag to DELETE,
     * any item whose tag isn't one of the other six names opens the remove-all dialog too.
     */
    @Override
    public void onLongClickMenuItem(View view, MenuItem menuItem, TrackControlMenuLayout.Type type) {
        Objects.nonNull(mPlayer);
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        MenuType menuType = MenuType.fromString(menuItem.getTagName());
        if (menuType == MenuType.DELETE) {
            showRemoveAllDialog();
        }
    }

    /**
     * Opens a confirm dialog built from resource string keys. Only the positive button removes
     * every addon of the group and refreshes the premium banner. The buttons are looked up after
     * show(), which is when AlertDialog creates them. Touching outside doesn't close it.
     */
    public void showRemoveAllDialog() {
        AddonCommander self = this;
        String title = GlobalResource.getString("clear_title");
        String message = GlobalResource.getString("clear_all_message");
        String message1 = GlobalResource.getString("ok");
        String message2 = GlobalResource.getString("cancel");

        AlertDialog dialog = showDialog(getActivity(), title, message, false, message1, message2, () -> {
            self.removeAllAddon();
            refreshPremiumBannerView();
        }, null).show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);

        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Keys are "main_items" and "sub_items". A key is present only when its hook returns a
     * non-null array.
     */
    protected HashMap<String, MenuItem[]> menuOptions() {
        HashMap<String, MenuItem[]> menuOptions = new HashMap<String, MenuItem[]>();

        MenuItem mainMenuItems[] = getMainMenuItems();
        if (mainMenuItems != null) {
            menuOptions.put("main_items", mainMenuItems);
        }

        MenuItem subMenuItems[] = getSubMenuItems();
        if (subMenuItems != null) {
            menuOptions.put("sub_items", subMenuItems);
        }

        return menuOptions;
    }

    /**
     * Uses the subclass's group type and sets refresh_track to true.
     */
    public OptionMap getCommandOptionMap(
            Addon addon,
            AddonCommand.Type type) {
        return getCommandOptionMap(addon, type, getAddonTrackGroupType(), true);
    }

    public OptionMap getCommandOptionMap(
            Addon addon,
            AddonCommand.Type type, boolean isQueueInActivation) {
        return getCommandOptionMap(addon, type, getAddonTrackGroupType(), isQueueInActivation);
    }

    public OptionMap getCommandOptionMap(
            Addon addon,
            AddonCommand.Type type,
            AddonTrackGroup.Type groupType) {
        return getCommandOptionMap(addon, type, groupType, true);
    }

    /**
     * Builds the base options with no addon, so "addon" and "track_index" are absent, and adds the
     * list under "addons".
     */
    public OptionMap getCommandOptionMap(
            List<Addon> addonList,
            AddonCommand.Type type,
            AddonTrackGroup.Type groupType) {
        OptionMap options = getCommandOptionMap((Addon) null, type, groupType);
        options.put("addons", addonList);
        return options;
    }

    /**
     * Puts in the command type as an int, the group as the enum value, and the refresh flag. The
     * addon and its layer tag as "track_index" are added only for a non-null addon.
     */
    public OptionMap getCommandOptionMap(
            Addon addon,
            AddonCommand.Type type,
            AddonTrackGroup.Type groupType,
            boolean isQueueInActivation) {

        OptionMap options = new OptionMap();
        options.put("type", type.toInt());
        options.put("track_group", groupType);
        options.put("refresh_track", isQueueInActivation);

        if (addon != null) {
            options.put("addon", addon);
            options.put("track_index", addon.getLayerTag());
        }

        return options;
    }

    /**
     * Returns null when no trimmer is selected or when the selected trimmer's item isn't an addon
     * item.
     */
    public Addon getSelectedAddon() {
        Addon addon = null;

        TrimmerLayout trimlistLayout = mTrackControl.getSelectedTrimmer();
        if (trimlistLayout != null) {
            TimelineItem timelineItem = trimlistLayout.getItem();

            if (timelineItem instanceof TimelineAddonItem) {
                addon = ((TimelineAddonItem) timelineItem).getAddon();
            }
        }

        return addon;
    }

    public AddonTrackGroup getAddonTrackGroup(AddonTrackGroup.Type type) {
        return mEditingTrack.getAddonTrackGroup(type);
    }

    public AddonTrackGroup getAddonTrackGroup() {
        return getAddonTrackGroup(getAddonTrackGroupType());
    }

    /**
     * Passes the choice to the group. The single-argument overload passes -1 as the default track
     * index.
     */
    public int getAvailableTrackIndex(TimeRange timeRange, int defaultTrackIndex, AddonTrackGroup.Type groupType) {
        return mEditingTrack.getAddonTrackGroup(groupType).getAvailableTrackIndex(timeRange, defaultTrackIndex);
    }

    public int getAvailableTrackIndex(TimeRange timeRange, int defaultTrackIndex) {
        return getAvailableTrackIndex(timeRange, defaultTrackIndex, getAddonTrackGroupType());
    }

    public int getAvailableTrackIndex(TimeRange timeRange) {
        return getAvailableTrackIndex(timeRange, -1);
    }

    /**
     * Checks a range of 0.034 seconds starting at the given time.
     */
    public int getAvailableTrackIndex(Time time) {
        return getAvailableTrackIndex(new TimeRange(time, new Time(0.034)));
    }

    public boolean isAvailable(Time time, AddonTrackGroup.Type groupType) {
        return mEditingTrack.getAddonTrackGroup(groupType).isAvailable(time);
    }

    public String getHashCodeString() {
        return String.valueOf(this.hashCode());
    }

    /**
     * Casts the float dimensions to int, which drops the fraction. A width of 48.7 becomes 48.
     */
    public com.privodex.geometry.Size getMenuButtonSize() {
        return new com.privodex.geometry.Size((int)getMenuButtonWidth(), (int)getMenuButtonHeight());
    }

    public float getMenuButtonWidth() {
        return GlobalResource.getDimension("av_timeline_menu_button_width");
    }

    public float getMenuButtonHeight() {
        return GlobalResource.getDimension("av_timeline_menu_button_height");
    }

    /**
     * True when the group returns at least one addon for the range and track index.
     */
    public boolean hasAddon(TimeRange timeRange, int defaultTrackIndex) {
        List<Addon> addonList = mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType()).getAddons(timeRange, defaultTrackIndex);
        return addonList.size() > 0;
    }

    /**
     * Same query, but only addons that are instances of classType are counted.
     */
    public boolean hasAddon(Class classType, TimeRange timeRange, int defaultTrackIndex) {
        List<Addon> addonList = mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType()).getAddons(timeRange, defaultTrackIndex);
        int existCount = 0;

        for (Addon addon : addonList) {
            if (classType.isInstance(addon)) {
                existCount++;
            }
        }

        return existCount > 0;
    }

// ==== CACHE TRACK GROUP ==== //

    protected AddonTrackGroup mCacheTrackGroup;

    /**
     * Stores a clone so later edits don't change the snapshot. When the group is missing, any
     * earlier snapshot is kept.
     */
    protected void cacheTrackGroup(AddonTrackGroup.Type type) {
        AddonTrackGroup originTrackGroup = getAddonTrackGroup(type);
        if (originTrackGroup != null) {
            mCacheTrackGroup = originTrackGroup.clone();
        }
    }

    protected void cacheTrackGroup() {
        cacheTrackGroup(getAddonTrackGroupType());
    }

    /**
     * Does nothing but log when no snapshot exists. It installs the snapshot into the editing
     * track, updates or adds timeline items to match it, restores the trimmer selection, applies
     * the editing track, and refreshes all trimmers. Items whose addons are absent from the
     * snapshot aren't removed here.
     */
    protected void restoreTrackGroup(AddonTrackGroup.Type type) {
        if (mCacheTrackGroup == null) {
            Log.d("JBTEST", "ERROR: CACHE TRACK GROUP IS NULL");
            return;
        }

        mEditingTrack.setAddonTrackGroup(type, mCacheTrackGroup);

        // The selection is read before the items change, so it can be reapplied after the layouts
        // are requested again.
        Addon addon = getSelectedAddon();
        int identifier = -1;
        if (addon != null) {
            identifier = addon.getIdentifier();
        }

        List<Addon> addeds = new ArrayList<Addon>();

        for (Addon newAddon : mCacheTrackGroup.getAddons()) {
            TimelineItem dataItem = mTrackControl.getTimelineItem(newAddon.getIdentifier());

            if (dataItem == null) {
                addeds.add(newAddon);
            } else if (dataItem instanceof TimelineAddonItem) {
                ((TimelineAddonItem)dataItem).setData(newAddon);
                ((TimelineAddonItem)dataItem).refresh();
            }
        }

        // New items are collected first and added after the loop, so the items aren't added to
        // while the snapshot is walked.
        for (Addon addedNode : addeds) {
            addTimelineItem(addedNode, addedNode.getLayerTag());
        }

        mTrackControl.requestTrackLayouts();

        // Reselects only for a positive identifier. The -1 set when nothing was selected skips
        // this.
        if (identifier > 0) {
            TrimmerLayout trimmerLayout = mTrackControl.getTrimmer(identifier);
            if (trimmerLayout != null) {
                mTrackControl.setSelectedTrimmer(trimmerLayout);
            }
        }

        changeEditingTrack(mEditingTrack);

        mTrackControl.refreshAllTrimmerLayout();
    }

    protected void restoreTrackGroup() {
        restoreTrackGroup(getAddonTrackGroupType());
    }

    protected void clearTrackGroupCache() {
        mCacheTrackGroup = null;
    }

    /**
     * Vibrates with the effect made in initChildBack, and only on devices that report a vibrator.
     */
    protected void occurImpact() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(mVibrationEffect);
        }
    }

    // ==== UNDO/REDO NOTICE ==== //

    public void showUndoRedoNotice(final boolean isUndo) {

        OptionMap option = getTask().getCurrentTaskOption();
        String title = GlobalResource.getString("edit");

        if (option.containsKey("type")) {
            AddonCommand.Type type = AddonCommand.Type.fromInt((Integer)option.get("type"));

            if (type == AddonCommand.Type.ADD) {
                if (option.containsKey("addon")) {
                    Addon addon = (Addon) option.get("addon");

                    if (addon instanceof StickerAddon) {
                        title = GlobalResource.getString("sticker");
                    } else if (addon instanceof TextAddon) {
                        title = GlobalResource.getString("text");
                    } else if (addon instanceof MusicAddon) {
                        title = GlobalResource.getString("music");
                    }
                }
            } else if (type == AddonCommand.Type.COPY) {
                title = GlobalResource.getString("copy");
            } else if (type == AddonCommand.Type.REMOVE || type == AddonCommand.Type.REMOVE_ALL) {
                title = GlobalResource.getString("delete");
            }
        }

        if (isUndo) {
            title = GlobalResource.getString("undo") + " : " + title;
        } else {
            title = GlobalResource.getString("redo") + " : " + title;
        }

        CommanderAddNotice.showNotice(this, getBaseLayout(), getPlayLayout(), title, false, true, true);
    }

    /**
     * Subclasses return false to keep the undo/redo buttons hidden.
     */
    public boolean useUndoRedo() {
        return true;
    }

    // ==== ADDON TUTORIAL ==== //

public void addAddonTutorial() {

    String tutorialKey = getAddonTutorialKey();
    if (GuideManager.getManager() != null && GuideTutorialLayout.needsToShowTutorial(tutorialKey)) {
        initAddonTimeLineTutorialLayout();
    }
}

    public void refreshAddonTutorial() { }

    /**
     * Pins the overlay to the bottom of the root layout at full width, raised by 162 converted
     * through getPxInt, and then shows it with animation.
     */
    protected void initAddonTimeLineTutorialLayout() {
        mGuidePinchZoomTutorialLayout = new GuidePinchZoomTutorialLayout(getContext());
        mGuidePinchZoomTutorialLayout.setType(GuidePinchZoomTutorialLayout.Type.ADD_ON);
        mGuidePinchZoomTutorialLayout.setOnEventListener(this);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintSet.PARENT_ID;
        layoutParams.endToEnd = ConstraintSet.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        layoutParams.bottomMargin = GlobalResource.getPxInt(162.f);
        mGuidePinchZoomTutorialLayout.setLayoutParams(layoutParams);

        mRootLayout.addView(mGuidePinchZoomTutorialLayout);

        showHideAddonTutorial(true);
    }

    /**
     * The key under which the tutorial's completion is stored and checked.
     */
    public String getAddonTutorialKey() {
        return GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.ADD_ON);
    }

    public void showHideAddonTutorial(boolean formShow) {
        showHideAddonTutorial(formShow, true);
    }

    /**
     * Has no effect once the tutorial is complete or when no overlay exists.
     */
    public void showHideAddonTutorial(boolean formShow, boolean animatied) {
        if (mGuidePinchZoomTutorialLayout != null && GuideTutorialLayout.needsToShowTutorial(getAddonTutorialKey())) {
            mGuidePinchZoomTutorialLayout.showHideLayout(formShow, animatied);
        }
    }

    /**
     * Hides the overlay without animation before marking the tutorial complete, since
     * showHideAddonTutorial checks that completion. Then it detaches the overlay from whatever
     * parent holds it.
     */
    public void removeAddonTutorial() {
        if (mGuidePinchZoomTutorialLayout == null) return;

        showHideAddonTutorial(false, false);

        // 튜토리얼 보여주기 Boolean 저장
        GuideTutorialLayout.completeTutorial(getAddonTutorialKey());

        if(mGuidePinchZoomTutorialLayout.getParent() != null) {
            ((ViewGroup)mGuidePinchZoomTutorialLayout.getParent()).removeView(mGuidePinchZoomTutorialLayout);
        }

        mGuidePinchZoomTutorialLayout.setOnEventListener(null);
        mGuidePinchZoomTutorialLayout = null;
    }

    /**
     * Used on view teardown. Unlike removeAddonTutorial, it never calls completeTutorial, so the
     * tutorial stays pending.
     */
    public void destroyAddonTutorial() {
        if(mGuidePinchZoomTutorialLayout != null) {
            mGuidePinchZoomTutorialLayout.destroy();
            mGuidePinchZoomTutorialLayout.setOnEventListener(null);
            mRootLayout.removeView(mGuidePinchZoomTutorialLayout);

            mGuidePinchZoomTutorialLayout = null;
        }
    }

    /**
     * Empty hook for subclasses.
     */
    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {}

    /**
     * Chooses undo or redo by the button's view id. Any other id only refreshes. Either way the
     * buttons and the premium banner are refreshed after the change.
     */
    @Override
    public void onUndoRedoLayout(UndoRedoLayout undoRedoLayout, View view) {
        if (view.getId() == R.id.av_undo_button) {
            performUndo();
        } else if (view.getId() == R.id.av_redo_button) {
            performRedo();
        }

        refreshUndoRedo();
        refreshPremiumBannerView();
    }

    /**
     * Stops playback and any timeline fling first, so the timeline isn't scrolling while undo
     * rebuilds its items.
     */
    @Override
    protected void performUndo() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        Log.a("undo");
        undo();
    }

    /**
     * Same guards as performUndo, then redo.
     */
    @Override
    protected void performRedo() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        Log.a("redo");
        redo();
    }

    /**
     * Enables each button from the task's availability after every recorded command or undo/redo.
     */
    public void refreshUndoRedo() {
        mUndoRedoLayout.setUndoButtonEnabled(mTask.undoAvailable());
        mUndoRedoLayout.setRedoButtonEnabled(mTask.redoAvailable());
    }

    /**
     * Always clears the background first, so a false argument leaves the title with no background.
     */
    public void showHideTitleBackgroundResource(boolean isShown) {
        mTitleLayout.setBackground(null);
        if (isShown) {
            mTitleLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }
    }

    // ==== SUBSCRIPTION BANNER ==== //

    @Override
    public void onSubscriptionBannerClicked() {
        presentSubscriptionWithOptions(null);
    }

    /**
     * Size of the banner, 116 by 33 converted through getPxInt.
     */
    @Override
    public Size getSubscriptionBannerLayoutSize() {
        return new Size(GlobalResource.getPxInt(116.f), GlobalResource.getPxInt(33.f));
    }

    /**
     * Sets the visibility at once and then runs the animated show or hide. It does nothing when
     * the banner doesn't exist.
     */
    public void performSubscriptionBannerShowHide(boolean isShown) {

        if (mSubscriptionBannerLayout == null) return;

        if (isShown) {
            mSubscriptionBannerLayout.setVisibility(View.VISIBLE);
        } else {
            mSubscriptionBannerLayout.setVisibility(View.INVISIBLE);
        }

        showHideSubscriptionBanner(isShown);
    }

    /**
     * Also refreshes the apply button, so its icon follows the banner.
     */
    @Override
    public void showHideSubscriptionBanner(boolean isShown) {
        if (mSubscriptionBannerLayout == null) return;

        if (isShown) {
            mSubscriptionBannerLayout.showAnimation();
            mSubscriptionBannerLayout.bringToFront();

        } else {
            mSubscriptionBannerLayout.hideAnimation();
        }

        refreshApplyButtonImage();
    }

    /**
     * View.isShown needs the banner and all its ancestors to be visible. After
     * performSubscriptionBannerShowHide(false) sets INVISIBLE, it is false and the plain apply
     * icon is used.
     */
    private void refreshApplyButtonImage() {
        if (mSubscriptionBannerLayout.isShown()) {
            mTitleLayout.setApplyButtonDrawable(GlobalResource.getDrawable("top_sub_apply_premium"));
        } else {
            mTitleLayout.setApplyButtonDrawable(GlobalResource.getDrawable("top_sub_apply"));
        }
    }

    /**
     * True only when no subscription is owned and the group's addons include a premium item.
     */
    @Override
    public boolean getSubscriptionEnabledFromEditingTrack() {
        return !isSubscriptionOwned()
                && MultiTrackPremiumChecker.hasPremiumItemCheckTextWithVideoAddons(
                mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType()).getAddons());
    }

    /**
     * True from showDownloadProgress until the overlay is hidden or finalized.
     */
    public boolean getDownloadProgressShown() {
        return mDownloadProgressLayout != null;
    }

    /**
     * Hook read once in initChildBack to allow or block adding tracks.
     */
    protected boolean enableAddTrack() { return true; }

    /**
     * Hook read once in initChildBack for the track limit.
     */
    protected int maxTrackCount() {
        return MAX_TRACK_COUNT;
    }

    /**
     * A static, non-final field, so a change here applies to every instance that hasn't overridden
     * maxTrackCount.
     */
    protected static int MAX_TRACK_COUNT = 999;
}
