/*
 * Runs the editor screen: it picks its child views out as they are set up, plays the track and
 * keeps the timeline and play control in step with the player, opens commander fragments over the
 * editor, and keeps an undo/redo list of track copies. initChildView must have seen every child
 * before initChildBack runs, and the menu layout and play layout must be found before the views
 * inside them. mTrack, mEditingTrack, mPlayerService, mEditingCommander and mBaseLayout come from
 * EditorBase and are shared by every path here. A commander is created in performCommander and
 * ends in onCommandApply or onCommandBack, which both go through closeCommander.
 */
package com.privodex.av.edit;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.privodex.R;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.edit.ui.editor.TitleLayout;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.gl.GLLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.SeekBar;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor screen (layout av_editor): title, player, timeline and menu. A menu item with a
 * commander class opens that commander over the editor, lending it the player's rendering layout; on
 * apply the editor takes the commander's track, on back it keeps its own. Every taken change
 * (applied commander or quick command) is a step of the editor's undo/redo history.
 */
public class Editor extends EditorBase implements
        MenuLayout.OnEventListener,
        TitleLayout.OnEventListener,
        ControlLayout.OnEventListener,
        PlayLayout.OnEventListener,
        PlayLayout.OnWatermarkEventListener,
        TimelineLayout.OnEventListener,
        CommanderBase.OnCommandListener,
        GuidePinchZoomTutorialLayout.OnEventListener {

    /**
     * Each view field is set once, by initChildView, from the first matching child, and stays null
     * if no such child exists, so every use here checks it first.
     */
    protected RootLayout mRootLayout;
    protected TitleLayout mTitleLayout;
    protected PlayLayout mPlayLayout;
    protected ControlLayout mControlLayout;
    protected TimelineLayout mTimelineLayout;
    protected MenuLayout mMenuLayout;
    /**
     * Only a view with the menu scroll id that lies inside mMenuLayout is taken, so it can be
     * found only after mMenuLayout.
     */
    protected ViewGroup mMenuScrollLayout;

    /** The rendering layout the player draws into, while it is lent to the open commander. */
    protected GLLayout mRenderingLayout;

    /**
     * Stays true until the first onLoadCompletedBack.
     */
    protected boolean mFirstEnter = true;
    protected boolean mLoadingCanceled;
    protected boolean mCheckClipStatus;
    /**
     * Set when addPinchTutorial adds the tutorial and cleared when it is dismissed.
     */
    protected boolean mFirstCreatedMainTimeTutorial;
    protected GuidePinchZoomTutorialLayout mPinchZoomTutorialLayout;

    /**
     * A counter rather than a flag, so nested pairs work: restoreHistory raises it to 1, a
     * progress event raises it to 2 and lowers it back to 1, and scrolls stay ignored until the
     * restore's completion brings it to 0.
     */
    protected int mIgnoringScrollCount;

    /** Copies of the track after each taken change; mHistoryIndex is the one in force. */
    protected final List<MultiTrack> mHistory = new ArrayList<>();
    /**
     * -1 means no step yet; the first recordHistory makes it 0, and undo needs it above 0.
     */
    protected int mHistoryIndex = -1;

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_editor;
    }

    /***********************************************************************************************
     * Init
     **********************************************************************************************/

    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        // Each branch also needs its field to be still null, so only the first view of each type
        // is taken; a later one of the same type falls through to the id checks below.
        if (view instanceof RootLayout && mRootLayout == null) {
            mRootLayout = (RootLayout) view;
        } else if (view instanceof TitleLayout && mTitleLayout == null) {
            mTitleLayout = (TitleLayout) view;
            mTitleLayout.setOnEventListener(this);
        } else if (view instanceof PlayLayout && mPlayLayout == null) {
            mPlayLayout = (PlayLayout) view;
            mPlayLayout.setIsEditor(true);
            mPlayLayout.setOnEventListener(this);
            mPlayLayout.setOnWatermarkListener(this);
            mPlayLayout.setPlayTimeLayoutEnabled(true);
        } else if (view instanceof ControlLayout && mControlLayout == null) {
            mControlLayout = (ControlLayout) view;
            mControlLayout.setOnEventListener(this);
        } else if (view instanceof TimelineLayout && mTimelineLayout == null) {
            mTimelineLayout = (TimelineLayout) view;
            mTimelineLayout.setOnEventListener(this);
        } else if (view instanceof MenuLayout && mMenuLayout == null && view.getId() == R.id.av_editor_menu_layout) {
            mMenuLayout = (MenuLayout) view;
            mMenuLayout.setOnEventListener(this);
        } else if (view.getId() == R.id.av_menu_scroll_layout && mMenuScrollLayout == null
                && mMenuLayout != null && view.getParent() != null && isInside(view, mMenuLayout)) {
            mMenuScrollLayout = (ViewGroup) view;
        } else if (view.getId() == R.id.av_full_screen_button && mPlayLayout != null && isInside(view, mPlayLayout)) {
            // The play control's button enters full screen and leaves it.
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> {
                if (mPlayLayout.isFullScreen()) {
                    dismissFullScreen();
                } else {
                    presentFullScreen();
                }
            });
        }
    }

    /**
     * Walks up the parents while they are Views and stops at the first parent that is not, or at
     * null; the view itself does not count as its own ancestor.
     */
    private static boolean isInside(View view, View ancestor) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The timeline gets the editing track (the player's rendering layout comes in initFinalizeBack). */
    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mPlayLayout != null && mEditingTrack != null) {
            mPlayLayout.changeRatio(mEditingTrack.getRatio());
        }
        if (mTimelineLayout != null && mEditingTrack != null) {
            mTimelineLayout.changeTrack(mEditingTrack);
        }
        // The loaded track becomes step 0 of the history, so undo stays disabled until a change is
        // recorded.
        if (mTrack != null) {
            recordHistory();
        }
    }

    /***********************************************************************************************
     * Loading
     **********************************************************************************************/

    public boolean isFirstEnter() {
        return mFirstEnter;
    }

    public boolean isLoadingCanceled() {
        return mLoadingCanceled;
    }

    public void setLoadingCanceled(boolean loadingCanceled) {
        mLoadingCanceled = loadingCanceled;
    }

    @Override
    public void onLoadCompletedBack() {
        super.onLoadCompletedBack();
        // From here on, isFirstEnter reports false.
        mFirstEnter = false;
        // The play control (time, seek bar, full screen) shows while the player is paused.
        if (mPlayLayout != null) {
            mPlayLayout.showHidePlayControl(true, false, false);
        }
    }

    /** Runs once after the first load with the track as it was loaded. */
    protected void checkClipStatus(MultiTrack track) { }

    public void saveProject() {
        if (mTrack != null) {
            // Saves mTrack, the track the history holds, not the track the player shows.
            StudioManager.saveProject(mTrack);
        }
    }

    public TimelineLayout getTimelineLayout() {
        return mTimelineLayout;
    }

    @Override
    public boolean dispatchBackPressed() {
        // While a commander is open, back goes to it alone and the editor does not handle it.
        if (mEditingCommander != null) {
            return mEditingCommander.dispatchBackPressed();
        }
        return super.dispatchBackPressed();
    }

    /***********************************************************************************************
     * History
     **********************************************************************************************/

    private void recordHistory() {
        // Drops the redo steps past the current one before appending. Example: 4 steps at index 1
        // drop to 2, the new step makes 3, and the index becomes 2, so redo turns off.
        while (mHistory.size() > mHistoryIndex + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        // Stores a copy, so later changes to mTrack leave the recorded step as it was.
        mHistory.add(new MultiTrack(mTrack));
        mHistoryIndex = mHistory.size() - 1;
        refreshUndoRedo();
    }

    /** A quick command changed mTrack: it becomes a history step. */
    public void onQuickCommandFinalize() {
        recordHistory();
    }

    public boolean undoAvailable() {
        // Step 0 is the loaded track, so there is nothing to undo before it.
        return mHistoryIndex > 0;
    }

    public boolean redoAvailable() {
        return mHistoryIndex < mHistory.size() - 1;
    }

    public void undo() {
        if (undoAvailable()) {
            mHistoryIndex--;
            restoreHistory();
        }
    }

    public void redo() {
        if (redoAvailable()) {
            mHistoryIndex++;
            restoreHistory();
        }
    }

    private void restoreHistory() {
        stopPlayer();
        // Copies again, so editing after an undo never changes the stored step and redo can still
        // return to it.
        mTrack = new MultiTrack(mHistory.get(mHistoryIndex));
        // endIgnoringScroll runs only in the completion below, so scroll events seek nothing until
        // the track change has finished and the timeline has moved.
        beginIgnoringScroll();
        // Keeps the timeline's current time across the change, or zero without a timeline.
        Time time = mTimelineLayout != null ? mTimelineLayout.getTime() : Time.zero();
        changeEditingTrack(mTrack, time, true, false, () -> {
            if (mTimelineLayout != null) {
                mTimelineLayout.changeTrack(mTrack, true, false, true);
            }
            endIgnoringScroll();
        });
        refreshUndoRedo();
    }

    public void refreshUndoRedo() {
        if (mTitleLayout != null && mTitleLayout.getUndoRedoLayout() != null) {
            mTitleLayout.getUndoRedoLayout().setUndoButtonEnabled(undoAvailable());
            mTitleLayout.getUndoRedoLayout().setRedoButtonEnabled(redoAvailable());
        }
    }

    /***********************************************************************************************
     * Commanders
     **********************************************************************************************/

    @Override
    public void onMenuLayoutCommandItemClicked(MenuLayout menuLayout, MenuItem menuItem) { }

    @Override
    public void onMenuLayoutCommandClassItemClicked(MenuLayout menuLayout, MenuItem menuItem) {
        performCommander(menuLayout, menuItem, getOptionMap(menuLayout, menuItem));
    }

    /** The menu item's name; a clip commander also gets the clip selected on the timeline. */
    public OptionMap getOptionMap(MenuLayout menuLayout, MenuItem menuItem) {
        OptionMap map = OptionMap.getMap("menu_item_name", menuItem.getName());
        if (menuItem.getCommanderClass() != null && isClipCommander(menuItem.getCommanderClass())
                && mTimelineLayout != null && mTimelineLayout.getSelectedClip() != null) {
            // The timeline's selected clip is passed by its identifier as an int, only to
            // ClipCommander classes.
            map.put("selected_clip_identifier", mTimelineLayout.getSelectedClip().getIdentifier().intValue());
        }
        return map;
    }

    public boolean isClipCommander(Class commanderClass) {
        // True for ClipCommander itself and any subclass of it.
        return ClipCommander.class.isAssignableFrom(commanderClass);
    }

    /**
     * Opens the item's commander over the editor on a copy of the track. Only one commander is
     * open at a time.
     */
    public void performCommander(MenuLayout menuLayout, MenuItem menuItem, OptionMap menuOption) {
        // Does nothing while another commander is open, for an item without a class, or with no
        // base layout to hold the fragment.
        if (mEditingCommander != null || menuItem.getCommanderClass() == null || mBaseLayout == null) {
            return;
        }
        Commander commander;
        try {
            // Needs a no-argument constructor; any failure here, a wrong type included, is printed
            // and no commander opens.
            commander = (Commander) menuItem.getCommanderClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Pauses first, so the player is not running when its rendering layout goes to the
        // commander.
        stopPlayer();

        CommanderBase.InitialOption option = new CommanderBase.InitialOption();
        option.track = mTrack;
        option.additionalOption = menuOption;
        // Kept here so closeCommander can give the layout back to the play layout.
        mRenderingLayout = mPlayLayout != null ? mPlayLayout.getRenderingLayout() : null;
        option.renderingLayout = mRenderingLayout;
        commander.setInitialOption(option);
        commander.setOnCommandListener(this);

        mEditingCommander = commander;
        // A fragment transaction needs a container id, so a base layout without one is given a
        // generated id.
        if (mBaseLayout.getId() == View.NO_ID) {
            mBaseLayout.setId(View.generateViewId());
        }
        // commitNow adds the commander before onCommandPerform runs, not later.
        getChildFragmentManager().beginTransaction()
                .add(mBaseLayout.getId(), commander)
                .commitNow();

        onCommandPerform(commander);
    }

    /** The commander's fragment was added. */
    public void onCommandPerform(Fragment fragment) { }

    @Override
    public void onCommandBack(CommanderBase commander, CommanderBase.BackResult backResult) {
        // Falls back to the player's current time when the commander gives no time.
        Time time = backResult.time != null ? backResult.time : mPlayerService.getTime();
        closeCommander(commander);
        // mTrack is unchanged on back, so the editing track is reset to it and whatever the
        // commander showed in the player is dropped.
        changeEditingTrack(mTrack, time, true, false, backResult.completion);
    }

    /** The edited track becomes the editor's track and a history step. */
    @Override
    public void onCommandApply(CommanderBase commander, CommanderBase.ApplyResult applyResult) {
        // With no track in the result, mTrack stays as it is and the steps below still run.
        if (applyResult.track != null) {
            mTrack = applyResult.track;
            // A tool may have changed a clip's length: the clips after it move.
            mTrack.refresh();
        }
        Time time = applyResult.time != null ? applyResult.time : mPlayerService.getTime();
        // Closes first, so the play layout has its rendering layout again before the track is
        // changed and redrawn.
        closeCommander(commander);
        recordHistory();
        changeEditingTrack(mTrack, time, true, false, () -> {
            if (mTimelineLayout != null) {
                mTimelineLayout.changeTrack(mTrack, true, false, false);
                mTimelineLayout.setTime(time, false);
            }
            if (applyResult.completion != null) {
                applyResult.completion.run();
            }
        });
    }

    /** Removes the commander and takes the rendering layout back. */
    protected void closeCommander(CommanderBase commander) {
        // The fragment is removed only while it is still added, so a commander already gone is
        // just destroyed.
        commander.destroy();
        if (commander.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(commander).commitNow();
        }
        if (mPlayLayout != null && mRenderingLayout != null) {
            mPlayLayout.setRenderingLayout(mRenderingLayout);
        }
        // Clearing this lets performCommander open the next commander.
        mRenderingLayout = null;
        mEditingCommander = null;
    }

    /***********************************************************************************************
     * Player
     **********************************************************************************************/

    public void stopPlayer() {
        // The button is set to paused even when the player was not playing.
        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }
        if (mPlayerService != null && mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }
    }

    public void presentFullScreen() {
        if (mPlayLayout != null) {
            // After full screen is presented, the play control shows; the last argument follows
            // the playing state, as in onPlayerServiceEvent.
            mPlayLayout.presentFullScreen(() -> mPlayLayout.showHidePlayControl(true, true, mPlayerService.stateIsPlaying()));
        }
    }

    public void dismissFullScreen() {
        if (mPlayLayout != null) {
            mPlayLayout.dismissFullScreen(true);
        }
    }

    public void refreshPlayLayoutWatermark() {
        if (mPlayLayout != null) {
            mPlayLayout.refreshWatermark();
        }
    }

    @Override
    public void onPlayerServiceEvent(AVPlayer avPlayer, AVPlayerState.Event event, OptionMap userInfo) {
        super.onPlayerServiceEvent(avPlayer, event, userInfo);

        if (event == AVPlayerState.Event.PLAY) {
            if (mControlLayout != null) {
                mControlLayout.setPlayPause(true);
            }
            // Playing, the play control hides after a moment.
            if (mPlayLayout != null) {
                // The last argument is true only for PLAY; for PAUSE and END below it is false.
                mPlayLayout.showHidePlayControl(true, true, true);
            }
        } else if (event == AVPlayerState.Event.PAUSE || event == AVPlayerState.Event.END) {
            if (mControlLayout != null) {
                mControlLayout.setPlayPause(false);
            }
            if (mPlayLayout != null) {
                mPlayLayout.showHidePlayControl(true, true, false);
            }
        } else if (event.isProgressing()) {
            // The timeline follows only while playing; its scroll is ignored, so moving it does
            // not seek the player back.
            if (mTimelineLayout != null && mPlayerService.stateIsPlaying()) {
                beginIgnoringScroll();
                mTimelineLayout.setTime(mPlayerService.getTime(), false);
                endIgnoringScroll();
            }
            if (mPlayLayout != null && mPlayerService.stateIsPlaying()) {
                // The seek bar is set from the player's time ratio only while playing, so it does
                // not jump while the user drags it.
                mPlayLayout.setPlaySeekBarRatio((float) mPlayerService.getTimeRatio());
            }
            if (mPlayLayout != null) {
                mPlayLayout.refreshTimeText();
            }
        }
    }

    /** Play from the timeline's time, or pause. */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        if (view != null && view.getId() == R.id.av_play_button && mPlayerService != null) {
            if (mPlayerService.stateIsPlaying()) {
                mPlayerService.commandPause();
            } else {
                mPlayerService.commandPlayPause(mTimelineLayout != null ? mTimelineLayout.getTime() : null);
            }
        }
    }

    /** While scroll events are ignored (the editor moves the timeline itself) they seek nothing. */
    public void beginIgnoringScroll() {
        mIgnoringScrollCount++;
    }

    public void endIgnoringScroll() {
        // Never drops below zero, so an extra end call is harmless.
        if (mIgnoringScrollCount > 0) {
            mIgnoringScrollCount--;
        }
    }

    /** A scroll by the user moves the player to the timeline's time. */
    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int x, int y, int deltaX, int deltaY, RelayHorizontalScrollView.EventState state) {
        // Scrolls seek nothing while ignored or while playing, since progress events move the
        // timeline then.
        if (mIgnoringScrollCount > 0 || mPlayerService == null || mPlayerService.stateIsPlaying()) {
            return;
        }
        // Seeks to each time while the scroll goes on and confirms the time once it ends.
        if (state.isEnded()) {
            mPlayerService.commandSeekConfirm(timelineLayout.getTime());
        } else {
            mPlayerService.commandSeekTo(timelineLayout.getTime());
        }
    }

    @Override
    public void onTitleLayout(TitleLayout titleLayout, View view) { }

    @Override
    public void onWatermarkClicked(boolean isFullScreen) { }

    @Override
    public void onPlayLayoutClicked(PlayLayout playLayout) { }

    @Override
    public void onRenderingLayoutParamsUpdated(PlayLayout playLayout) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopPlayer();
        mPlayerService.commandSeekBegin(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        // The bar's value scales the total duration; a 60 s track at 0.5 confirms a seek to 30 s.
        mPlayerService.commandSeekConfirm(mPlayerService.getTotalDuration().multiply(seekBar.getValue()));
    }

    /** The bar reports while the finger moves it and once more as it lifts: the player and the timeline follow. */
    @Override
    public void onProgressChanged(SeekBar seekBar, float ratio, int progress, boolean fromUser) {
        // Same scaling as on release; the timeline then moves with its scroll ignored, so it does
        // not seek a second time.
        Time time = mPlayerService.getTotalDuration().multiply(ratio);
        mPlayerService.commandSeekTo(time);
        if (mTimelineLayout != null) {
            beginIgnoringScroll();
            mTimelineLayout.setTime(time, false);
            endIgnoringScroll();
        }
    }

    /***********************************************************************************************
     * Pinch tutorial
     **********************************************************************************************/

    /** Shows the timeline's pinch-zoom tutorial until it was once dismissed. */
    public void addPinchTutorial() {
        // The key under which the guide records whether the MAIN tutorial still needs to show.
        String key = GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.MAIN);
        // Shows nothing without a root layout, while one is already shown, without a guide
        // manager, or once the tutorial needs no more showing.
        if (mRootLayout == null || mPinchZoomTutorialLayout != null
                || GuideManager.getManager() == null || !GuideTutorialLayout.needsToShowTutorial(key)) {
            return;
        }
        mPinchZoomTutorialLayout = new GuidePinchZoomTutorialLayout(getContext());
        mPinchZoomTutorialLayout.setType(GuidePinchZoomTutorialLayout.Type.MAIN);
        mPinchZoomTutorialLayout.setOnEventListener(this);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Full width and its own height, with its bottom pinned to the parent's bottom.
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        mPinchZoomTutorialLayout.setLayoutParams(params);
        mRootLayout.addView(mPinchZoomTutorialLayout);
        mPinchZoomTutorialLayout.showHideLayout(true, true);

        mFirstCreatedMainTimeTutorial = true;
    }

    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {
        if (mPinchZoomTutorialLayout != null) {
            // mRootLayout is not null here, since addPinchTutorial added the tutorial only with a
            // root layout.
            mRootLayout.removeView(mPinchZoomTutorialLayout);
            mPinchZoomTutorialLayout.destroy();
            mPinchZoomTutorialLayout = null;
        }
        mFirstCreatedMainTimeTutorial = false;
    }
}
