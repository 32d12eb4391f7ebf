/*
 * Runs the music step of a video editor: the user picks a song from a preset list, previews it,
 * places it as an addon in the audio addon track group, and can later retrim it, copy it, delete
 * it, or adjust clip volumes. Two players work side by side. mAudioPlayer previews a single song,
 * while the main player, reached through mPlayer and mPlayerService, plays the edited timeline,
 * and most actions pause one or both first. The mMode field records which screen is in front
 * (timeline, picker, music detail, track detail), and player callbacks branch on it to update only
 * the matching layout. The picker and license layouts are built lazily, while the two detail
 * layouts are captured from the inflated view tree and released in onDestroy. Tap-here guide
 * bubbles are shown or hidden on the menu buttons as menus and detail screens open and close.
 */
package com.privodex.videolab.edit.commander.music;

import android.animation.PropertyValuesHolder;
import android.view.LayoutInflater;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Size;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.TimelineTrackControl;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.edit.ui.menu.track.TrackControlMenuLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.AudioPlayer;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.music.tag.MusicTagHistoryItem;
import com.privodex.preset.music.tag.MusicTagItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.content.ContentNavigationBarLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.music.detail.music.DetailTopLayout;
import com.privodex.ui.music.detail.track.DetailTrackThumbnailLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.item.TimelineMusicAddonItem;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicDetailLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicLayout;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.addon.AddonCommander;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailContentLayout;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailLayout;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailTopLayout;
import com.privodex.videolab.edit.commander.music.detail.track.MusicDetailTrackLayout;
import com.privodex.videolab.edit.commander.music.detail.track.MusicDetailTrackThumbnailLayout;
import com.privodex.videolab.edit.commander.music.list.MusicContentListLayout;
import com.privodex.videolab.edit.commander.music.list.MusicLicenseLayout;
import com.pelratec.GlobalInteraction;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Implements the listener interfaces of every layout it drives, plus the preview player and the
 * play/pause control, so that all user and playback events of the music screens arrive at this one
 * object and can consult the shared mode and player state.
 */
public class MusicCommander extends AddonCommander
        implements MusicDetailLayout.OnEventListener, MusicDetailTopLayout.OnEventListener, MusicDetailContentLayout.OnEventListener, MusicDetailTrackLayout.OnEventListener,
        MusicContentListLayout.OnEventListener, MusicLicenseLayout.OnEventListener, AudioPlayer.OnEventListener, ControlLayout.OnEventListener, ContentNavigationBarLayout.OnButtonClickListener {

    /**
     * Which screen is in front. MAIN is the timeline with its menus, LIST the music picker,
     * DETAIL_MUSIC the editor of a selected music addon, and DETAIL_TRACK the clip volume editor.
     * Only presentMusicListLayout, dismissMusicListLayout, showHideDetailLayout and initChildFront
     * assign it.
     */
    protected enum Mode {
        MAIN,
        LIST,
        DETAIL_MUSIC,
        DETAIL_TRACK
    }

    /**
     * Read by onAudioPlayerEvented to decide whether preview progress goes to the picker or to the
     * detail editor, and by onPlayerServiceEvent and showHideDetailLayout to sync the track detail
     * screen.
     */
    protected Mode mMode;

    /**
     * Preview player, separate from the main timeline player. It is created in initChildFront and
     * destroyed and set to null in onDestroy, which is why every helper that touches it checks for
     * null first.
     */
    protected AudioPlayer mAudioPlayer;

    /**
     * Captured from the view tree in initChildView and destroyed and cleared in onDestroy.
     */
    protected MusicDetailLayout mMusicDetailLayout;
    protected MusicDetailTrackLayout mMusicDetailTrackLayout;
    /**
     * Built on demand by presentMusicListLayout and dropped in dismissMusicListLayout, so each
     * opening of the picker gets a fresh instance.
     */
    protected MusicContentListLayout mContentListLayout;

    /**
     * Created on first use by presentLicenseLayout and kept after dismissal, so later openings
     * reuse the same instance.
     */
    protected MusicLicenseLayout mLicenseLayout;

    /**
     * Used both as the id under which GuideManager stores the tap-here view on the main MUSIC
     * button and as the key of the boolean that showMusicMenuButtonTapHere reads to decide whether
     * to show it again.
     */
    public static String MUSIC_MENU_BUTTON_TAP_HERE_KEY = "MUSIC_MENU_BUTTON_TAP_HERE";
    /**
     * Same role for the EDIT sub-menu button. showMusicEditMenuButtonTapHere also reads the flag
     * stored under the MUSIC key above before it will show this one.
     */
    public static String MUSIC_EDIT_MENU_BUTTON_TAP_HERE_KEY = "MUSIC_EDIT_MENU_BUTTON_TAP_HERE";

    @Override
    public Integer defaultLayoutId() {
        return R.layout.music_commander;
    }

    @Override
    public Class defaultCommandClass() {
        return MusicCommand.class;
    }

    @Override
    public int defaultNoticeMarginHeight() {
        // A negative margin of 69 dp, converted to pixels for the current screen density.
        return GlobalResource.getPxInt(-69.0f);
    }

    @Override
    public AddonTrackGroup.Type getAddonTrackGroupType() {
        // Every addon lookup, add, remove and premium check in this class goes through the group
        // of this type.
        return AddonTrackGroup.Type.AUDIO;
    }

    /**
     * Calls the base setup first, then creates the preview player and registers this object so
     * that preview progress reaches onAudioPlayerEvented. The mode starts at MAIN.
     */
    @Override
    public void initChildFront() {
        super.initChildFront();
        //
        // MusicCommander 컨텐츠 생성
        //
        mAudioPlayer = new AudioPlayer(getContext());
        mAudioPlayer.setOnEventListener(this);

        //
        // 모드 설정
        //
        mMode = Mode.MAIN;
    }

    /**
     * Called for views of the commander layout. The null checks mean only the first matching
     * detail layout of each kind is kept.
     */
    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        if ( mMusicDetailLayout == null && view instanceof MusicDetailLayout) {
            mMusicDetailLayout = (MusicDetailLayout) view;
            // Starts fully transparent. showHideDetailLayout later fades the alpha to 1 when the
            // editor opens.
            mMusicDetailLayout.setAlpha(0);
            // Passes this object twice, once for each listener role it fills, because the class
            // implements both the detail top and detail content listener interfaces.
            mMusicDetailLayout.setDetailLayoutEventListener(this, this);
            mMusicDetailLayout.setOnEventListener(this);
        }
        if ( mMusicDetailTrackLayout == null && view instanceof MusicDetailTrackLayout) {
            mMusicDetailTrackLayout = (MusicDetailTrackLayout) view;
            // Also starts transparent until a clip is selected and onTimelineClipLayoutSelected
            // shows it.
            mMusicDetailTrackLayout.setAlpha(0);
            mMusicDetailTrackLayout.setOnEventListener(this);
        }
    }

    /**
     * Registers for play/pause taps so onControlLayout receives them, then sets the MUSIC menu's
     * enabled state from the player's current position before anything has played.
     */
    @Override
    public void initChildBack() {
        super.initChildBack();

        mControlLayout.setOnEventListener(this);

        // 초기 리스트 클릭 가능 OFF
        refreshMusicListViewEnabled();
    }

    /**
     * Wires both the picker's item and button events and its navigation bar. The left navigation
     * button closes the picker through onNavigationButtonClick.
     */
    public void initContentListLayout() {
        // 음악 피커 준비
        mContentListLayout = new MusicContentListLayout(getContext());
        mContentListLayout.setEventListener(this);
        mContentListLayout.setOnNavigationClickListener(this);
    }

    /**
     * Inflated for the base layout (so it keeps its full-screen size) but not attached;
     * presentLayout attaches it later.
     */
    public void initLicenseLayout() {
        mLicenseLayout = (MusicLicenseLayout) LayoutInflater
                .from(getContext())
                .inflate(getLicenseLayoutId(), mBaseLayout, false);
        // onLicenseLayoutEvented closes the layout when its left navigation button is tapped.
        mLicenseLayout.setEventListener(this);
    }

    /**
     * After the base class registers the addon, this creates its timeline item, which gives the
     * track control a trimmer keyed by the addon id. The trimmer's waveform width is then sized
     * from the ruler and the song's total seconds. If no trimmer exists for the id, sizing is
     * skipped.
     */
    @Override
    protected void initializeAddon(Addon addon, int index) {
        super.initializeAddon(addon, index);

        // TimelineItem 생성
        addTimelineItem(addon, index);

        // 트리머 심볼 길이 초기화
        TrimmerMusicLayout trimmerMusicLayout = (TrimmerMusicLayout) mTrackControl.getTrimmer(addon.getIdentifier());
        if ( trimmerMusicLayout != null) {
            MusicAddon musicAddon = (MusicAddon) addon;
            trimmerMusicLayout
                    .getMusicWaveFormLayout()
                    .setDefaultWaveTotalWidth(mTimelineLayout.getRuler(), musicAddon.getTotalSeconds());
        }
    }

    /**
     * Runs after the base back-end setup: styles the sub menu, refreshes the premium banner from
     * the current editing track, and shows the MUSIC tap-here if the guide conditions allow.
     */
    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // 서브 메뉴 설정
        if(mTrackMenuLayout != null) {
            mTrackMenuLayout.setSubViewBackground(GlobalResource.getDrawable("timeline_edit_menu_2"));
        }

        // 프리미엄 요청 정보 작성
        refreshPremiumBannerView();

        // 튜토리얼 표시
        showMusicMenuButtonTapHere();
    }

    /**
     * Re-registers the picker listener that onPause cleared, so list events resume only while the
     * commander is active.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 클래스 ON
        if( mContentListLayout != null )
            mContentListLayout.setEventListener(this);
    }

    /**
     * Both players are paused before the base class pauses. The preview pause passes false, so the
     * loaded song stays in place. The picker's and detail editor's top layouts are put into PAUSE
     * so their buttons match the stopped audio, and any download progress is hidden.
     */
    @Override
    public void onPause() {
        // 플레이어
        performPlayerPause();
        // 오디오 플레이어
        if (mAudioPlayer != null) {
            performAudioPlayerPause(false);
        }
        // 클래스 pause
        if( mContentListLayout != null ) {
            if ( mContentListLayout.getSelectedTopLayout() != null) {
                mContentListLayout.getSelectedTopLayout().setState(DetailTopLayout.State.PAUSE);
            }
            hideDownloadProgress();
            // Cleared here and restored in onResume, so no picker callbacks arrive while paused.
            mContentListLayout.setEventListener(null);
        }
        // 클래스 pause
        if( mMusicDetailLayout != null && mMusicDetailLayout.getDetailTopLayout() != null ) {
            mMusicDetailLayout.getDetailTopLayout().setState(DetailTopLayout.State.PAUSE);
        }

        super.onPause();
    }

    /**
     * Pauses the main player and releases the detail layouts. The preview is paused with a reset,
     * which drops its loaded song, before it is destroyed. Nulling the fields turns later
     * null-checked calls into no-ops.
     */
    @Override
    public void onDestroy() {
        performPlayerPause();

        if (mMusicDetailLayout != null) {
            mMusicDetailLayout.destroy();
            mMusicDetailLayout = null;
        }

        if (mMusicDetailTrackLayout != null) {
            mMusicDetailTrackLayout.destroy();
            mMusicDetailTrackLayout = null;
        }

        if (mAudioPlayer != null) {
            performAudioPlayerPause(true);
            mAudioPlayer.destroy();
            mAudioPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * After the base class restores the previous state, every trimmer reloads its item. Waveforms
     * are redrawn through a deferred post, and the MUSIC menu's enabled state is recomputed
     * because the restored addons may occupy different times.
     */
    @Override
    protected void performUndo() {

        super.performUndo();

        logFromEvent("Undo");

        refreshTrimmerLayoutItem();
        refreshTrimmerWaveform(true);
        refreshMusicListViewEnabled();
    }

    /**
     * Same follow-up as performUndo, for the opposite direction of the history.
     */
    @Override
    protected void performRedo() {

        super.performRedo();

        logFromEvent("Redo");

        refreshTrimmerLayoutItem();
        refreshTrimmerWaveform(true);
        refreshMusicListViewEnabled();
    }

    @Override
    public void performApply() {
        logFromEvent("Apply");
        super.performApply();
    }

    /**
     * Tags the subscription screen with the access point "MusicApply". The banner path in
     * onSubscriptionBannerClicked uses "MusicBanner" instead.
     */
    @Override
    public void performApplyToSubscription() {
        // 프리미엄 요청 정보 작성
        HashMap<String, String> accessPoint = new HashMap<>();
        accessPoint.put("accessPoint", "MusicApply");
        presentSubscriptionWithOptions(accessPoint);
    }

    /**
     * After the base back handling, any audio addon that exists in mEditingTrack but not in mTrack
     * is removed from the main player by id. For example, if the editing group holds ids 3 and 7
     * and mTrack holds only 3, then removeAudioItem(7) runs, so an unapplied song stops sounding
     * in the player.
     */
    @Override
    public void performCommandBack(boolean animated, Runnable completionHandler) {
        logFromEvent("Cancel");

        // 음악 에딧팅 변경사항을 플레이어에 적용하기 위해서 이곳에서 음악 삭제해줌.
        super.performCommandBack(animated, completionHandler);
        AddonTrackGroup addonTrackGroup = mTrack.getAddonTrackGroup(getAddonTrackGroupType());
        for (Addon addon : mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType()).getAddons()) {
            if ( addonTrackGroup.getAddon(addon.getIdentifier()) == null) {
                mPlayer.removeAudioItem(addon.getIdentifier());
            }
        }
    }

    /**
     * Takes a fraction. Callers divide a 0 to 100 slider value by 100, so a slider at 80 sends
     * 0.8.
     */
    protected void setAudioPlayerVolume(float volume) {
        if( mAudioPlayer != null )
            mAudioPlayer.setAudioVolume(volume);
    }

    /**
     * Uses a default fade duration of 3000000, in whatever unit AudioPlayer.setFadeIn takes for
     * its duration.
     */
    protected void setAudioPlayerFadeIn(boolean fadeIn) {
        setAudioPlayerFadeIn(fadeIn, 3000000);
    }

    protected void setAudioPlayerFadeIn(boolean fadeIn, long duration) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setFadeIn(fadeIn, duration);
        }
    }

    /**
     * Same default duration as the fade-in helper.
     */
    protected void setAudioPlayerFadeOut(boolean fadeOut) {
        setAudioPlayerFadeOut(fadeOut, 3000000);

    }

    protected void setAudioPlayerFadeOut(boolean fadeOut, long duration) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setFadeOut(fadeOut, duration);
        }
    }

    protected void setAudioPlayerLoop(boolean loop) {
        if( mAudioPlayer != null )
            mAudioPlayer.setLoop(loop);
    }

    /**
     * Called when playback reaches the end. The MUSIC menu's enabled state is recomputed because
     * the playhead's position has changed.
     */
    @Override
    public void setFinishPlayer() {
        super.setFinishPlayer();

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled();
    }

    /**
     * Checks availability in the audio group at the given time, using the base class's test.
     */
    protected boolean isAvailable(Time time) {
        return isAvailable(time, getAddonTrackGroupType());
    }

    /**
     * 라이센스 레이아웃 반환.
     */
    protected int getLicenseLayoutId() {
        // Resolved by resource name at run time rather than through R. The method is protected, so
        // a subclass can return a different layout.
        return GlobalResource.getId("layout", "music_license_layout");
    }

    /**
     * One MUSIC entry. Its MenuType string is what onClickMenuItem maps back with
     * MenuType.fromString and what initMusicMenuTapHereLayout uses to find the button.
     */
    @Override
    public MenuItem[] getMainMenuItems() {

        // 메인메뉴 아이템 반환
        int leftIconId = R.drawable.timeline_icon_music;
        Size size = getMenuButtonSize();

        return new MenuItem[] {
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("edit_music"), "MUSIC", AddonCommander.MenuType.MUSIC.toString(), leftIconId, size, GlobalResource.getPxInt(5.0f)),
        };
    }

    /**
     * The EDIT, COPY and DELETE entries appear once an addon is selected. onClickMenuItem
     * dispatches on their MenuType strings, and the EDIT string also anchors the edit tap-here
     * bubble.
     */
    @Override
    public MenuItem[] getSubMenuItems() {

        // 서브메뉴 아이템 반환
        int leftIconId2 = R.drawable.timeline_edit_icon_edit;
        int leftIconId3 = R.drawable.timeline_edit_icon_copy;
        int leftIconId4 = R.drawable.timeline_edit_icon_delete;
        Size size = getMenuButtonSize();

        return new MenuItem[] {
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_edit"), "EDIT", AddonCommander.MenuType.EDIT.toString(), leftIconId2, size, GlobalResource.getPxInt(4.0f)),
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_copy"), "COPY", AddonCommander.MenuType.COPY.toString(), leftIconId3, size, GlobalResource.getPxInt(4.0f)),
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_delete"), "DELETE", AddonCommander.MenuType.DELETE.toString(), leftIconId4, size, GlobalResource.getPxInt(4.0f), true),
        };
    }

    /**
     * Mutates and returns timeRange. The track range runs from zero to the track's end. With
     * isTrim, an end past the track end is clamped, so 8 to 14 s on a 10 s track becomes 8 to 10.
     * With isLoop, a shorter end is stretched to the track end, so 2 to 5 s becomes 2 to 10.
     */
    protected TimeRange getAvailableTimeRange(TimeRange timeRange, boolean isLoop, boolean isTrim, int addonIdentifier) {

        TimeRange trackTimeRange = new TimeRange(Time.zero(), mEditingTrack.getTrackEndTimePassRanged());
        if (isTrim) {
            if (timeRange.getEndValue() > trackTimeRange.getEndValue()) {
                timeRange.setEnd(trackTimeRange.getEnd());
            }
        }

        if (isLoop) {
            if (timeRange.getEndValue() < trackTimeRange.getEndValue()) {
                timeRange.setEnd(trackTimeRange.getEnd());
            }
        }

        // resetLayerTagIndex is a track free at the start time. availableLayerTagIndex is a track
        // free over the whole range, ignoring the addon with addonIdentifier.
        int resetLayerTagIndex = getAvailableTrackIndex(timeRange.getStart());
        int availableLayerTagIndex = getAvailableTrackIndex(timeRange, addonIdentifier);
        // The condition reduces to: no track is free for the whole range, but one is free at its
        // start. Only then is the range shortened by getArrangedTimeRange. If no track is free
        // even at the start, the range comes back unchanged.
        if ((availableLayerTagIndex >= 0 || resetLayerTagIndex >= 0)
                && availableLayerTagIndex < 0) {
            TimeRange arrangedTimeRange = getArrangedTimeRange(timeRange, addonIdentifier);
            return arrangedTimeRange;
        }

        return timeRange;
    }

    /**
     * Mutates timeRange in place. On the track that is free at the start, each other addon that
     * begins after the start and overlaps pulls the end back to its own start. Because each check
     * uses the already shortened end, the result ends at the earliest such start. For example, 2
     * to 9 s against addons starting at 6 and 4 becomes 2 to 4.
     */
    protected TimeRange getArrangedTimeRange(TimeRange timeRange, int addonIdentifier) {
        int layerTag = getAvailableTrackIndex(timeRange.getStart());
        AddonTrack addonTrack = getAddonTrackGroup().getAddonTrack(layerTag);
        if (addonTrack != null) {
            List<Addon> addons = addonTrack.getAddons();
            for (int i = 0; i < addons.size(); i++) {
                Addon addon = addons.get(i);
                // Skipping the addon's own id keeps an edited addon from clipping against itself.
                // New addons pass -1, so none are skipped.
                if (addon.getIdentifier() != addonIdentifier) {
                    TimeRange trackTimeRange = addon.getTimeRange();
                    if (timeRange.getStartValue() < trackTimeRange.getStartValue()) {
                        if (timeRange.getEndValue() > trackTimeRange.getStartValue()) {
                            timeRange.setEnd(trackTimeRange.getStart());
                        }
                    }
                }
            }
        }

        return timeRange;
    }

    /**
     * Builds a throwaway clone carrying the editor's time range, fades and loop, so the preview
     * can play the edited settings without touching the real addon. Volume is not among the copied
     * values. If cloning throws, the original addon is returned unchanged.
     */
    protected MusicAddon getEdtingMusicAddon(MusicAddon addon, MusicDetailContentLayout contentLayout) {
        try {
            MusicAddon editingAddon = addon.clone();
            editingAddon.setTimeRange(contentLayout.getTimeRange());
            editingAddon.setFadeIn(contentLayout.isFadeIn());
            editingAddon.setFadeOut(contentLayout.isFadeOut());
            editingAddon.setLoop(contentLayout.isLoop());
            return editingAddon;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return addon;
        }
    }

    protected MusicTagHistoryItem getHistoryTagItem() {
        // Finds the history tag by converting its numeric id to a string. The result may be null,
        // and the caller checks for that.
        MusicTagHistoryItem tagItem = (MusicTagHistoryItem) MusicTagData.data()
                .getGlobalGroup()
                .getItem(MusicTagItem.HISTORY_TAG_ID+"");
        return tagItem;
    }

    @Override
    public void onSubscriptionBannerClicked() {
        // 프리미엄 요청 정보 작성
        HashMap<String, String> accessPoint = new HashMap<>();
        accessPoint.put("accessPoint", "MusicBanner");
        presentSubscriptionWithOptions(accessPoint);
    }

    /**
     * 오디오 플레이를 중지시킨 후, 음악 리스트를 보여줌.
     */
    protected void presentMusicListLayout() {

        // 모드 설정
        mMode = Mode.LIST;

        // 일단, 정지
        performAudioPlayerPause(true);
        // Both players are stopped so that neither the timeline nor an earlier preview keeps
        // sounding under the picker.
        performPlayerPause();

        // 레이아웃 생성
        if( mContentListLayout == null )
            initContentListLayout();

        // 보여준다.
        mContentListLayout.presentLayout(mBaseLayout);

        // Resets the preview volume to the detail layout's default percentage, divided by 100, so
        // each new picker starts at the default level rather than the last slider value.
        setAudioPlayerVolume(MusicDetailContentLayout.getDefaultVolume() / 100.0f);

        // Hides the title buttons while the picker covers the screen. dismissMusicListLayout shows
        // them again.
        mTitleLayout.animateButtonShown(false, true);
    }

    /**
     * Returns the mode to MAIN and stops both players, including a reset of the preview. The
     * layout is dismissed with the caller's completion handler and the reference is dropped at
     * once, so the next present builds a new picker.
     */
    protected void dismissMusicListLayout(boolean animated, Runnable completionHandler) {

        // 모드 해제
        mMode = Mode.MAIN;

        // 일단, 정지
        performAudioPlayerPause(true);
        performPlayerPause();

        // 감춰준다.
        if (mContentListLayout != null) {
            mContentListLayout.dismissLayout(animated, completionHandler);
            mContentListLayout = null;
        }

        mTitleLayout.animateButtonShown(true, true);
    }

    /**
     * Touch is ignored from the start of the call until the presentation completion runs. The
     * preview is paused without a reset, so the picker's loaded song remains.
     */
    protected void presentLicenseLayout() {
        GlobalInteraction.beginIgnoringTouchEvents();

        // 일단, 정지
        performAudioPlayerPause();

        // 레이아웃 생성
        if( mLicenseLayout == null )
            initLicenseLayout();

        // 보여준다.
        mLicenseLayout.presentLayout(mBaseLayout, new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringTouchEvents();
            }
        });
    }

    /**
     * Animated dismissal. The instance is kept for the next presentLicenseLayout.
     */
    protected void dismissLicenseLayout() {
       if (mLicenseLayout != null)
           mLicenseLayout.dismissLayout(true);
    }

    /**
     * Writes every parameter into the preset item's process-info map under the MusicParsableKey
     * names, and builds the addon from that map. The addon's offset and duration come from
     * timeRange's start and duration, while compositionRange is only stored in the map.
     */
    protected MusicAddon createMusicAddon(MusicPresetItem presetItem, TimeRange timeRange, TimeRange compositionRange, float volume, boolean isFadeIn, boolean isFadeOut, boolean isLoop) {
        OptionMap processInfo = presetItem.getProcessInfo();
        processInfo.put(MusicParsableKey.TIME_RANGE.toString(), timeRange);
        processInfo.put(MusicParsableKey.COMPOSITION_RANGE.toString(), compositionRange);
        processInfo.put(MusicParsableKey.VOLUME.toString(), volume);
        processInfo.put(MusicParsableKey.FADE_IN.toString(), isFadeIn);
        processInfo.put(MusicParsableKey.FADE_OUT.toString(), isFadeOut);
        processInfo.put(MusicParsableKey.LOOP.toString(), isLoop);
        processInfo.put(MusicParsableKey.PRIMARY_FILE_PATH.toString(), presetItem.getPrimaryFilePath());
        processInfo.put(MusicParsableKey.SECONDARY_FILE_PATH.toString(), presetItem.getSecondaryFilePath());
        processInfo.put(MusicParsableKey.SUB_PATH.toString(), presetItem.getSubPath());
        processInfo.put(MusicParsableKey.PRESET_ITEM.toString(), presetItem);

        MusicAddon musicAddon = new MusicAddon(processInfo);
        musicAddon.setOffset(timeRange.getStart());
        musicAddon.setDuration(timeRange.getDuration());

        return musicAddon;
    }

    /**
     * Places the song at the current track time. For example, with the playhead at 4 s, a 10 s
     * selection and a 9 s track, the range 4 to 14 s is trimmed to 4 to 9 s. If the only free
     * track has another addon starting at 7 s, getAvailableTimeRange shortens it further to 4 to 7
     * s.
     */
    protected void addMusicAddon(MusicPresetItem presetItem, TimeRange timeRange, float volume, boolean isFadeIn, boolean isFadeOut, boolean isLoop) {

        // 지정 start 에서 사용 가능한 End 시간을 반환.
        TimeRange startAvailableTimeRange = new TimeRange(mTrackControl.getCurrentTime(), timeRange.getDuration());
        TimeRange availableTimeRange = getAvailableTimeRange(startAvailableTimeRange, isLoop, true, -1);

        // For non-looping songs that got less room than requested, the selection range passed on
        // as the composition range is cut to the same length. In the example above, a 5 s slot
        // leaves only the first 5 s of the 10 s selection.
        if (!isLoop && availableTimeRange.getDurationValue() >= Time.zero().getValue() && availableTimeRange.getDurationValue() < timeRange.getDurationValue()) {
            timeRange.setDuration(availableTimeRange.getDuration());
        }

        // 음악 객체 생성
        MusicAddon musicAddon = createMusicAddon(presetItem, availableTimeRange,  timeRange, volume, isFadeIn, isFadeOut, isLoop);
        // 타임라인에 빈영역에 Layer Tag는 넣어줘야함.
        int availableLayerTagIndex = getAvailableTrackIndex(availableTimeRange, musicAddon.getIdentifier());
        // The track is chosen for the final, possibly shortened range, using the new addon's own
        // id.
        musicAddon.setLayerTag(availableLayerTagIndex);

        // 오디오 트랙 그룹에 추가
        addAddon(musicAddon, availableLayerTagIndex, getAddonTrackGroupType());

        // 트리머 선택
        TimelineItem timelineItem = mTrackControl.getTimelineItem(musicAddon.getIdentifier());
        // Selecting the new item makes its trimmer the selected one, which the next lines size.
        mTrackControl.selectedItem(timelineItem);

        // 트리머 심볼 길이 초기화
        TrimmerMusicLayout selectedTrimmerMusicLayout = (TrimmerMusicLayout) mTrackControl.getSelectedTrimmer();
        if ( selectedTrimmerMusicLayout != null) {
            selectedTrimmerMusicLayout
                    .getMusicWaveFormLayout()
                    .setDefaultWaveTotalWidth(mTimelineLayout.getRuler(), musicAddon.getTotalSeconds());
        }

        // Bounces the new trimmer after a delay of 630 and refreshes the premium banner.
        finishAddAddonWithDelayTime(630);

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled();

        // 프리미엄 아닌데 프리미엄 아이템을 넣으면 토스트 보임.
        if (!GlobalPayment.ownedPremium() && presetItem.isPremium()) {
            makeToast(GlobalResource.getString("premium_item_added"));
        }


    }

    /**
     * Uses the music-specific timeline item. Registering it with the track control creates the
     * trimmer that initializeAddon and addMusicAddon then look up by addon id.
     */
    @Override
    protected TimelineAddonItem addTimelineItem(Addon addon, int trimIndex) {

        // TimelineItem 생성
        TimelineMusicAddonItem timelineItem = new TimelineMusicAddonItem(addon, trimIndex);

        // 트리머 핸들러 추가
        mTrackControl.addTrackItem(timelineItem);

        return timelineItem;
    }

    protected void finishAddAddonWithDelayTime(int delayTime) {
        // 트리머 바운스 애니메이션
        performTrimmerBounceAnimation(delayTime);

        // 프리미엄 요청 정보 작성
        refreshPremiumBannerView();
    }

    protected void removeMusicAddon() {

        // Does nothing when no addon is selected.
        MusicAddon musicAddon = (MusicAddon) getSelectedAddon();
        if (musicAddon != null) {
            removeMusicAddon(musicAddon);
        }
    }

    /**
     * Pauses the timeline first. The MUSIC menu is enabled directly, since removal frees space.
     * The addon is taken out of the audio group, and its audio item is removed from the main
     * player so it stops sounding.
     */
    protected void removeMusicAddon(MusicAddon musicAddon) {

        performPlayerPause();

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled(true);

        // 음악 삭제
        removeAddon(musicAddon, getAddonTrackGroupType());
        // 음악 삭제시 Play Range 삭제
        mPlayer.removeAudioItem(musicAddon.getIdentifier());
    }

    /**
     * Clears every audio item from the main player before the base class removes the addons
     * themselves.
     */
    @Override
    protected void removeAllAddon() {
        performPlayerPause();

        // 음악 삭제시 Play Range 삭제
        mPlayer.removeAllAudioItem();

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled(true);

        super.removeAllAddon();
    }

    /**
     * Pauses the timeline, then copies the selected addon, if there is one.
     */
    protected void copyMusicAddon() {

        performPlayerPause();

        MusicAddon musicAddon = (MusicAddon) getSelectedAddon();
        if (musicAddon != null) {
            copyMusicAddon(musicAddon);
        }
    }

    /**
     * The clone gets a new id. If no track is free even at its start, the copy is silently
     * skipped. If a track is free only at the start, the range is shortened on that track and the
     * copy goes there. For example, if a 2 to 6 s clone finds track 1 free at 2 s but another
     * addon starts there at 4 s, the copy lands on track 1 as 2 to 4 s. Any exception, including a
     * failed clone, is printed and the copy is abandoned.
     */
    protected void copyMusicAddon(MusicAddon musicAddon) {
        try {
            MusicAddon copyAddon = musicAddon.clone();
            copyAddon.refreshAddonId();

            // 트랙이 꽉찼을 경우, 복사가 되지 않도록.
            int resetLayerTagIndex = getAvailableTrackIndex(copyAddon.getTimeRange().getStart());
            int availableLayerTagIndex = getAvailableTrackIndex(copyAddon.getTimeRange(), copyAddon.getIdentifier());
            if (availableLayerTagIndex >= 0 || resetLayerTagIndex >= 0) {

                if (availableLayerTagIndex < 0) {
                    TimeRange arrangedTimeRange = getArrangedTimeRange(copyAddon.getTimeRange(), -1);
                    copyAddon.setTimeRange(arrangedTimeRange);
                    if (!copyAddon.isLoop()) {
                        // 복제한 모듈의 MusicTimeRange 세팅. 겹치는 부분을 제외하고 트림으로 잘리는 부분 만큼 줄어듬.
                        copyAddon.setMusicTimeRange(arrangedTimeRange);
                    }
                    // With the shortened range, the track chosen is the one that was free at the
                    // start.
                    availableLayerTagIndex = resetLayerTagIndex;
                }

                copyAddon.setLayerTag(availableLayerTagIndex);

                // 오디오 트랙 그룹에 추가
                copyAddon(copyAddon, availableLayerTagIndex, getAddonTrackGroupType());

                // 트리머 선택
                TimelineItem timelineItem = mTrackControl.getTimelineItem(copyAddon.getIdentifier());
                mTrackControl.selectedItem(timelineItem);

                // 트리머 심볼 길이 초기화
                TrimmerMusicLayout selectedTrimmerMusicLayout = (TrimmerMusicLayout) mTrackControl.getSelectedTrimmer();
                if ( selectedTrimmerMusicLayout != null) {
                    selectedTrimmerMusicLayout
                            .getMusicWaveFormLayout()
                            .setDefaultWaveTotalWidth(mTimelineLayout.getRuler(), copyAddon.getTotalSeconds());
                }

                // 리스트 클릭 가능하도록
                refreshMusicListViewEnabled();

                // Bounces the new trimmer after a delay of 50, posted on the base layout.
                mBaseLayout.postDelayed(() -> { trimmerBounceAnimation(copyAddon.getIdentifier()); }, 50);
            }
        } catch (Exception e) {
            // Clone failures and any other exceptions during the copy end up here, so a failed
            // copy leaves the track unchanged.
            e.printStackTrace();
        }
    }

    public void showHideDetailLayout(View view, boolean isShow, boolean animated) {
        showHideDetailLayout(view, isShow, animated, null);
    }

    /**
     * Switches mode and guide bubbles, then fades the view. When showing, the mode follows which
     * detail view is passed in, and both tap-here bubbles are removed. When hiding, the old mode
     * is read before it is reset to MAIN. Leaving track detail turns off the main player's music
     * mute and re-offers both bubbles, while leaving music detail re-offers only the edit bubble.
     */
    public void showHideDetailLayout(View view, boolean isShow, boolean animated, Runnable completionHandler) {

        if (isShow) {
            if (view == mMusicDetailLayout) {
                mMode = Mode.DETAIL_MUSIC;
            } else if (view == mMusicDetailTrackLayout) {
                mMode = Mode.DETAIL_TRACK;
            }


            // OFF
            hideMusicMenuButtonTapHere(false);
            hideMusicEditMenuButtonTapHere(false);
        } else {
            if (mMode == Mode.DETAIL_TRACK) {
                // 플레이어 Mute OFF
                mPlayer.setMuteMusicVolume(false);

                // ON
                showMusicMenuButtonTapHere();
                showMusicEditMenuButtonTapHere();
            } else if (mMode == Mode.DETAIL_MUSIC){
                showMusicEditMenuButtonTapHere();
            }

            // 모드 해제
            mMode = Mode.MAIN;

            // The edit bubble points at a sub-menu button, so it is removed again when the sub
            // menu is not on screen.
            if (!mTrackMenuLayout.getMenuSubShown()) {
                hideMusicEditMenuButtonTapHere(false);
            }
        }

        if (isShow) {

            mTitleLayout.animateButtonShown(false, true);

            // An animated show makes the view visible before fading the alpha to 1, since the view
            // starts at alpha 0 from initChildView. The completion handler runs after the fade
            // ends.
            if (animated) {
                view.setVisibility(View.VISIBLE);

                //
                // 에니메이션 처리
                //
                GlobalAnimator.animateView(view, 0.3f, new GlobalAnimator.AnimatorCallback() {

                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> valueHolders) {
                        valueHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }

                }, () -> {
                    // 에니매이션이 끝나면 ...

                    if (completionHandler != null)
                        completionHandler.run();

                });
            } else {
                view.setAlpha(0.0f);
                view.setVisibility(View.GONE);

                if (completionHandler != null)
                    completionHandler.run();
            }
        } else {

            mTitleLayout.animateButtonShown(true, true);

            // An animated hide fades the alpha to 0 and sets the view to GONE only in the end
            // callback, so the fade stays visible. The completion handler runs after that.
            if (animated) {

                //
                // 에니메이션 처리
                //
                GlobalAnimator.animateView(view, 0.3f, new GlobalAnimator.AnimatorCallback() {

                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> valueHolders) {
                        valueHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }

                }, () -> {
                    // 에니매이션이 끝나면 ...
                    view.setVisibility(View.GONE);

                    // 핸들러가 있으면 ...
                    if (completionHandler != null)
                        completionHandler.run();

                });
            } else {
                view.setAlpha(1.0f);
                view.setVisibility(View.VISIBLE);

                // 핸들러가 있으면 ...
                if (completionHandler != null)
                    completionHandler.run();
            }
        }

        // Hides the addon tutorial while a detail screen is open and brings it back when the
        // screen closes.
        refreshAddonTutorial(isShow);
    }

    /**
     * Acts only when the selected trimmer holds an addon item. cacheAddon keeps a copy that cancel
     * and confirm read back. While the editor is open, the addon's time range holds a clone of its
     * music time range, so the editor's trimmer works on a separate object, and both exit paths
     * restore a placement range from the cached copy.
     */
    public void showMusicEdit() {

        // 트림 처리 되도록 에딧 변경
        TrimmerMusicLayout selectedTrimmerMusicLayout = (TrimmerMusicLayout) SubTrackManager.manager().getSelectedTrimmer();
        if ( selectedTrimmerMusicLayout != null && selectedTrimmerMusicLayout.getItem() instanceof TimelineAddonItem) {
            // 일단, 정지
            performAudioPlayerPause(true);
            // 일단 정지
            performPlayerPause();

            final MusicAddon addon = (MusicAddon) selectedTrimmerMusicLayout.getItem().getAddon();
            addon.cacheAddon();
            // Trimmer 에서 트림 처리를 위해 복제해줌.
            TimeRange originTimeRange = addon.getMusicTimeRange().clone();
            addon.setTimeRange(originTimeRange);

            // 세팅
            MusicDetailTopLayout detailTopLayout = mMusicDetailLayout.getDetailTopLayout();
            detailTopLayout.setTitleText(addon.getName());
            // The top bar is reset for an existing addon: no tag text, paused state, no mark, and
            // no thumbnail rotation.
            detailTopLayout.setTagText(null);
            detailTopLayout.setThumbnailImage(addon.getThumbnailName());
            detailTopLayout.setState(DetailTopLayout.State.PAUSE);
            detailTopLayout.setImageViewMarkType(MusicDetailTopLayout.MarkType.NONE);
            detailTopLayout.resetThumbnailRotation();

            MusicDetailContentLayout detailContentLayout = mMusicDetailLayout.getDetailContentLayout();
            detailContentLayout.setAddon(addon);
            // Gesture handling for the trimmer is attached here and detached on cancel and
            // confirm, so it exists only while the editor is open.
            detailContentLayout.addTrimmerGestureManager();

            // 음악 애드온 상세 보여줌.
            showHideDetailLayout(mMusicDetailLayout, true, true);

            // The play bar stays hidden until preview progress arrives in onAudioPlayerEvented.
            detailContentLayout.getMusicTrimmerLayout()
                    .showHidePlayBar(false, false);

            mTitleLayout.animateButtonShown(false, true);
        }
    }

    /**
     * Logs "DeleteAll" before the base class shows its dialog.
     */
    @Override
    public void showRemoveAllDialog() {
        logFromEvent("DeleteAll");
        super.showRemoveAllDialog();
    }

    /**
     * 오디오 플레이를 중지시킨 후, 플레이를 시작함.
     */
    public void performAudioPlayerPlay(MusicPresetItem presetItem, MusicDetailContentLayout detailContentLayout) {
        performAudioPlayerPlay(presetItem, detailContentLayout, null);
    }

    /**
     * Previews the song with the editor's range and settings, and a composition range spanning the
     * whole song, from zero to its total seconds. The runnable runs right after playback is
     * requested, not when it finishes. Callers use it to end touch blocking.
     */
    public void performAudioPlayerPlay(MusicPresetItem presetItem, MusicDetailContentLayout detailContentLayout, Runnable runnable) {

        TimeRange timeRange = detailContentLayout.getTimeRange();
        float volume = detailContentLayout.getVolume();
        boolean isFadeIn = detailContentLayout.isFadeIn();
        boolean isFadeOut = detailContentLayout.isFadeOut();
        boolean isLoop = detailContentLayout.isLoop();

        Time compositionStart = Time.zero();
        Time compositionEnd = new Time(presetItem.getTotalSeconds());
        TimeRange compositionRange = new TimeRange(compositionStart, compositionEnd);

        MusicAddon musicAddon = createMusicAddon(presetItem, timeRange, compositionRange, volume, isFadeIn, isFadeOut, isLoop);
        performAudioPlayerPlay(musicAddon);

        if (runnable != null){
            runnable.run();
        }
    }

    /**
     * Stops any current preview without resetting, then loads this addon's audio options and
     * starts it. Both steps are skipped after onDestroy has nulled the player.
     */
    public void performAudioPlayerPlay(MusicAddon musicAddon) {

        performAudioPlayerPause();

        if (mAudioPlayer != null) {
            mAudioPlayer.setAudioItem(musicAddon.getAudioOptions());
            mAudioPlayer.setPlayPause(true);
        }
    }

    /**
     * 오디오 플레이를 중지시킨다.
     */
    public void performAudioPlayerPause() {
        performAudioPlayerPause(false);
    }

    /**
     * Reset clears the preview's loaded song, so the next play starts from scratch. Without reset,
     * the song stays loaded. Switching songs and trimming use a reset, while simple pause toggles
     * do not.
     */
    public void performAudioPlayerPause(boolean isReset) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setPlayPause(false);
            // 멈추면 리셋 시켜줌.
            if (isReset) {
                mAudioPlayer.resetAudioItem();
            }
        }
    }

    public void performPlayerPause() {
        performPlayerPause(null);
    }

    /**
     * Runs runnable exactly once in both branches: when the main player is playing, the service
     * receives it as the pause completion and the play button is switched off; otherwise it runs
     * immediately.
     */
    public void performPlayerPause(Runnable runnable) {
        if(mPlayerService.stateIsPlaying()) {
            // 일단 정지
            // Main Player 끄기.
            mPlayerService.commandPause(runnable);
            mControlLayout.setPlayPause(false);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Stops the preview with a reset. After the main player has paused, any play range is
     * cancelled. The addon's placement range is restored from the copy stored in showMusicEdit and
     * the cache is dropped. If no cache exists, the range is left as it is.
     */
    public void performDetailLayoutCancel() {
        // 일단, 정지
        performAudioPlayerPause(true);
        // Main Player 끄기.
        performPlayerPause(() -> {
            if( mPlayer != null )
                mPlayer.playRangeCancel();
        });

        // 트림 처리 되도록 에딧 변경
        TrimmerMusicLayout selectedTrimmerMusicLayout = (TrimmerMusicLayout) SubTrackManager.manager().getSelectedTrimmer();
        if ( selectedTrimmerMusicLayout != null && selectedTrimmerMusicLayout.getItem() instanceof TimelineAddonItem) {
            final MusicAddon addon = (MusicAddon) selectedTrimmerMusicLayout.getItem().getAddon();
            if (addon != null) {
                MusicAddon cachedAddon = addon.getCachedAddon();
                if (cachedAddon != null) {
                    addon.setTimeRange(cachedAddon.getTimeRange());
                    addon.removeCache();
                }
            }
        }

        MusicDetailContentLayout detailContentLayout = mMusicDetailLayout.getDetailContentLayout();
        detailContentLayout.removeTrimmerGestureManager();
        showHideDetailLayout(mMusicDetailLayout, false, true);

        mTitleLayout.animateButtonShown(true, true);
    }

    /**
     * Touch stays blocked until the main player has paused and its range is cancelled. Each clip's
     * volume is restored in both the model and the player from the list cached by the track
     * layout, matched by index, so that list needs at least as many entries as the track has
     * clips.
     */
    public void performDetailTrackCancel() {
        AppActivityLayout.beginIgnoringTouch();
        // 일단, 정지
        performAudioPlayerPause(true);
        // Main Player 끄기.
        performPlayerPause(() -> {
            if( mPlayer != null )
                mPlayer.playRangeCancel();

            AppActivityLayout.endIgnoringTouch();
        });

        // 캐시된 볼륨 세팅
        List<Double> cachedClipVolume = mMusicDetailTrackLayout.getCachedClipVolume();
        for (int i = 0; i < mEditingTrack.getClips().size(); i++) {
            Clip clip = mEditingTrack.getClips().get(i);
            clip.setVolume(cachedClipVolume.get(i));
            mPlayer.setClipVolume(clip.getIdentifier(), (float) cachedClipVolume.get(i).doubleValue());
        }

        // 음악 애드온 상세 감춤.
        showHideDetailLayout(mMusicDetailTrackLayout, false, true);
    }

    /**
     * Casts every trimmer in the shared manager to a music trimmer, so it relies on the manager
     * holding only music trimmers, then reloads each item and reattaches its waveform layout.
     */
    protected void refreshTrimmerLayoutItem() {
        for (TrimmerLayout trimmerLayout : SubTrackManager.manager().getTrimmers()) {
            TrimmerMusicLayout trimmerMusicLayout = (TrimmerMusicLayout) trimmerLayout;
            trimmerMusicLayout.refreshItem();
            trimmerMusicLayout.updateWaveFormLayoutParent();
        }
    }

    protected void refreshTrimmerWaveform() {
        refreshTrimmerWaveform(false);
    }

    /**
     * Deferred mode posts each redraw onto the waveform view's message queue instead of drawing at
     * once. Undo and redo use it so that redraws happen after the restored items are in place.
     * Trimmers of other types are skipped.
     */
    protected void refreshTrimmerWaveform(boolean isDeferred) {

        for (TrimmerLayout trimmerLayout : SubTrackManager.manager().getTrimmers()) {
            if (trimmerLayout instanceof TrimmerMusicLayout) {
                TrimmerMusicLayout trimmerMusicLayout = (TrimmerMusicLayout) trimmerLayout;
                if (isDeferred) {
                    trimmerMusicLayout
                            .getMusicWaveFormLayout()
                            .post(() -> trimmerMusicLayout.getMusicWaveFormLayout().invalidateDrawPath());
                } else {
                    trimmerMusicLayout.getMusicWaveFormLayout().invalidateDrawPath();
                }
            }
        }
    }

    /**
     * 가능 판독
     */
    protected void refreshMusicListViewEnabled() {

        // Disabled when the player is at least 99% of the way through the track or no track is
        // free at its time. For example, 9.95 s of 10 s gives 0.995, so adding is off.
        final boolean available = isAvailable(PlayerService.service().getTime());
        if (PlayerService.service().getTimeRatio() >= 0.99f || !available) {
            refreshMusicListViewEnabled(false);
        } else {
            refreshMusicListViewEnabled(true);
        }
    }

    /**
     * 가능 설정 재구성
     *
     * @param enabled 가능 설정
     */
    protected void refreshMusicListViewEnabled(boolean enabled) {
        // Besides toggling the main menu, dims the MUSIC tap-here bubble to half alpha when
        // disabled.
        mTrackMenuLayout.setEnableMenuMainView(enabled);

        // 버튼 상태를 반영해주는 코드.
        refreshMusicButtonTapHereEnabled(enabled);
    }

    /**
     * While a non-looping music addon is trimmed, keeps the music range shown in its trimmer in
     * step. The start moves by the same amount as the item's start, measured from the cached
     * values, and the duration follows the item. For example, with a cached start of 10 s, a
     * composition start of 3 s and an edge dragged to 12 s with 6 s left, the music range becomes
     * 5 to 11 s.
     */
    protected void updateTrimmerItemValues(TimelineTrackControl trackControl, TimelineItem timelineItem) {

        // 연관 애드온 값 조정
        TimelineAddonItem timelineAddonItem = (TimelineAddonItem) timelineItem;

        if (timelineAddonItem.getAddon() instanceof MusicAddon) {
            MusicAddon musicAddon = (MusicAddon) timelineAddonItem.getAddon();

            // Looping addons and trimmers of other types are left alone.
            if (musicAddon.isLoop() || !(trackControl.getSelectedTrimmer() instanceof TrimmerMusicLayout)) {
                return;
            }

            TrimmerMusicLayout trimmerMusicLayout = (TrimmerMusicLayout) trackControl.getSelectedTrimmer();
            // These cached values are read after trackControlItemChangeBegan has called cache() on
            // the addon.
            TimeRange cachedMusicTimeRage = musicAddon.getCachedTimeRange();
            TimeRange cachedComposotionTimeRage = musicAddon.getCachedCompositionRange();
            Time diffStartTime = timelineItem.getTimeRange().getStart().subtract(cachedMusicTimeRage.getStart());
            Time startTime = cachedComposotionTimeRage.getStart().add(diffStartTime);
            TimeRange musicTimeRange = new TimeRange(startTime, timelineItem.getTimeRange().getDuration());
            trimmerMusicLayout.setMusicTimeRange(musicTimeRange);
        }
    }

    /**
     * Both players stop first. The topmost overlay then closes in this order: license, picker,
     * music detail, track detail. The license is checked first because it opens over the picker.
     * True means the press was handled here, and anything else goes to the base class.
     */
    @Override
    public boolean dispatchBackPressed() {

        // 일단, 정지
        performAudioPlayerPause();
        // Main Player 끄기.
        performPlayerPause();

        // MusicLicenseLayout
        if(mLicenseLayout != null && mLicenseLayout.isShown()) {
            dismissLicenseLayout();
            return true;
        }
        // 음악 리스트
        if(mContentListLayout != null && mContentListLayout.isShown()) {
            dismissMusicListLayout(true, null);
            return true;
        }
        // 음악 에딧 상세
        if(mMusicDetailLayout != null && mMusicDetailLayout.isShown()) {
            performDetailLayoutCancel();
            // 프리미엄 요청 정보 작성
            refreshPremiumBannerView();
            return true;
        }
        // 음악 에딧 상세 Track
        if(mMusicDetailTrackLayout != null && mMusicDetailTrackLayout.isShown()) {
            performDetailTrackCancel();
            // 프리미엄 요청 정보 작성
            refreshPremiumBannerView();
            return true;
        }

        return super.dispatchBackPressed();
    }

    /**
     * 트랙 컨트롤 레이아웃에서 버튼을 눌렀을 때 등장하는 콜백
     *
     * @param menuView 클릭한 View
     * @param item 아이템
     * @param type 타입
     */
    @Override
    public void onClickMenuItem(View menuView, MenuItem item, TrackControlMenuLayout.Type type) {

        // The base class handles the tap first, and the tag name is then both logged and mapped to
        // a MenuType.
        super.onClickMenuItem(menuView, item, type);

        // Log
        logFromEvent(item.getTagName());

        // Key 값 초기화
        String key = item.getTagName();
        MenuType keyType = MenuType.fromString(key);

        // On the main menu, only MUSIC acts: it retires its bubble with an animation and opens the
        // picker. On the sub menu, EDIT opens the editor and hides the banner, COPY duplicates the
        // selection, and DELETE removes it and closes the sub menu along with the edit bubble.
        if (type == TrackControlMenuLayout.Type.MAIN) {

            // MUSIC 추가 버튼
            if (keyType == AddonCommander.MenuType.MUSIC) {

                // 도움말 제거
                hideMusicMenuButtonTapHere(true);
                hideMusicEditMenuButtonTapHere(false);

                // 음악 리스트 표시
                presentMusicListLayout();
            }
        } else {
            // EDIT 추가 버튼
            if (keyType == AddonCommander.MenuType.EDIT) {

                // 도움말 제거
                hideMusicEditMenuButtonTapHere(true);
                showMusicEdit();
                
                // 배너 제거
                showHideSubscriptionBanner(false);
            } else if (keyType == AddonCommander.MenuType.COPY) {
                copyMusicAddon();
            } else if (keyType == AddonCommander.MenuType.DELETE) {
                removeMusicAddon();

                // 프리미엄 요청 정보 작성
                refreshPremiumBannerView();

                // 닫는다.
                if( mTrackMenuLayout.getMenuSubShown() ) {

                    //////////////////////////////////////////////////////
                    // 편집 메뉴 OFF ///////////////////////////////////////
                    //////////////////////////////////////////////////////
                    hideMusicEditMenuButtonTapHere(false);

                    //////////////////////////////////////////////////////
                    // 메뉴 창 감추기 //////////////////////////////////////
                    //////////////////////////////////////////////////////
                    mTrackMenuLayout.hideSubLayoutAnimation();
                }
            }
        }
    }

    /**
     * 재생 OR 멈춤 버튼을 누를 때의 대응
     *
     * @param controlLayout 레이아웃
     * @param view 클릭한 View
     */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // Logs the tag before toggling, so logFromEvent can record Play or Pause from the player's
        // state. A play tap at the end of the track seeks to the start and plays from zero.
        // Anywhere else, play/pause is toggled at the timeline's current time.
        logFromEvent(view.getTag().toString());

        // Play or Pause
        if( view.getTag().equals("play") ) {

            // 멈춤 상태 이면 ...
            if( !mPlayer.isPlaying() ) {

                // 점이 끝이면 ...
                if( isOnPlayerEndTime() ) {

                    // 점을 맨앞으로 이동.
                    performPlayerSeekToStart(new Runnable() {
                        @Override
                        public void run() {
                            PlayerService
                                    .service()
                                    .commandPlayPause(Time.zero());
                        }
                    });

                    // 점이 앞이든 어디든  ..
                } else {

                    // 시작..
                    PlayerService
                            .service()
                            .commandPlayPause(mTimelineLayout.getTime());
                }
            } else {

                // 멈춤..
                PlayerService
                        .service()
                        .commandPlayPause(mTimelineLayout.getTime());
            }

            // The first play while the pinch-zoom tutorial is up removes that tutorial and moves
            // on to the MUSIC bubble.
            if(mGuidePinchZoomTutorialLayout != null) {
                removeAddonTutorial();
                showMusicMenuButtonTapHere();
            }
        }
    }

    /**
     * 트랙 컨트롤 레이아웃에서 트랙 선택할 시 등장하는 콜백
     *
     * @param timelineLayout 터치 레이아웃
     * @param clipLayout 클립 레이아웃
     * @param clip 클립
     */
    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {

        // Opens the clip volume editor. After the main player pauses, scrolling and touch are
        // blocked. The timeline moves to the clip's start, and non-zero starts are shifted by
        // Time.valueOf(28000). The player then seeks there, the layout fades in, and the clip
        // range plays. Scrolling and touch return only when play-range setup completes.
        logFromEvent("SelectClip");

        // 트랙 썸네일 레이아웃 설정
        mMusicDetailTrackLayout.initTrackLayout(clip, mEditingClips); // its own list: the layout clears it when destroyed

        // 오디오 플레이어 일시 정지
        performAudioPlayerPause(true);

        // 메인 플레이어 일시 정지
        performPlayerPause(() -> {

            // 스크롤 금지
            beginIgnoringScroll();
            // 터치 금지
            AppActivityLayout.beginIgnoringTouch();

            // 일시 정지 후.
            TimeRange startClipTimeRange = clip.getTimeRangePassRanged();
            Time time = startClipTimeRange.getStart();
            if (!time.isZero()) {
                time = time.add(Time.valueOf(28000));
            }

            // 타임 세팅
            if( mTimelineLayout != null )
                mTimelineLayout.setTime(time, false);

            // 시간 설정
            TimeRange timeRange = new TimeRange();
            timeRange.setStart(time);
            // Ends 1/30 before the clip's end, so the range stays inside this clip.
            timeRange.setEnd(startClipTimeRange.getEnd().subtract(new Time(1.0/30.0)));

            // 시간 이동.
            if( mPlayer != null ) {
                mPlayer.seekEnd(time, () -> {

                    // 레이아웃 보여주기.
                    showHideDetailLayout(mMusicDetailTrackLayout, true, true, () -> {
                        if( mPlayerService != null ) {
                            mPlayerService.commandPlayRange(timeRange, () -> {
                                endIgnoringScroll();
                                AppActivityLayout.endIgnoringTouch();
                            });
                        }
                    });
                });
            }
        });
    }

    /**
     * Logs the tapped tag and stops the preview with a reset, since changing tags changes the
     * list.
     */
    @Override
    public void onListTagClicked(MusicContentListLayout container, PresetTagItem selectedItem) {

        // Log
        logMusicTag(selectedItem.getName());

        // 일단, 정지
        performAudioPlayerPause(true);
    }

    /**
     * Confirm is logged through logMusicAdd instead of logMusicEvent. Touch is blocked, the song
     * is recorded in the history tag, and the sub menu is shown without animation. The addon is
     * then placed, and the picker closes before touch returns and the edit bubble appears. Loop,
     * FadeIn and FadeOut apply the toggled value to the running preview at once.
     */
    @Override
    public void onListLayoutButtonClicked(MusicContentListLayout container, View view) {

        // Log
        if (!view.getTag().equals("Confirm")) {
            logMusicEvent(view.getTag().toString());
        }


        if (view.getTag().equals("Confirm")) {
            GlobalInteraction.beginIgnoringTouchEvents();

            MusicPresetItem selectedMusicPresetItem = container.getSelectedPresetItem();
            MusicDetailContentLayout detailContentLayout = container.getSelectedContentLayout();

            // Log
            logMusicAdd(selectedMusicPresetItem);

            TimeRange timeRange = detailContentLayout.getTimeRange();
            float volume = detailContentLayout.getVolume();
            boolean isFadeIn = detailContentLayout.isFadeIn();
            boolean isFadeOut = detailContentLayout.isFadeOut();
            boolean isLoop = detailContentLayout.isLoop();

            // 최신순 태그에 추가
            MusicTagHistoryItem tagHistoryItem = getHistoryTagItem();
            if (tagHistoryItem != null) {
                tagHistoryItem.addPresetItem(selectedMusicPresetItem);
            }

            mTrackMenuLayout.showSubLayoutAnimation(false, false);
            addMusicAddon(selectedMusicPresetItem, timeRange, volume, isFadeIn, isFadeOut, isLoop);

            dismissMusicListLayout(true, () -> {
                GlobalInteraction.endIgnoringTouchEvents();

                showMusicEditMenuButtonTapHere();
            });
        } else if (view.getTag().equals("Loop")) {
            setAudioPlayerLoop(container.getSelectedContentLayout().isLoop());
        } else if (view.getTag().equals("FadeIn")) {
            setAudioPlayerFadeIn(container.getSelectedContentLayout().isFadeIn());
        } else if (view.getTag().equals("FadeOut")) {
            setAudioPlayerFadeOut(container.getSelectedContentLayout().isFadeOut());
        }
    }

    @Override
    public void onListLayoutDownloadStart() {
        showDownloadProgress();
    }

    @Override
    public void onListLayoutDownloadChanged(double ratio) {
        if (mDownloadProgressLayout != null) {
            // The ratio is scaled by 0.9 and truncated. For example, 50.0 becomes 45.
            int value = (int) (ratio * 0.9);
            mDownloadProgressLayout.setProgressingValue(value);
        }
    }

    @Override
    public void onListLayoutDownloadEnd() {
        hideDownloadProgress();
    }

    /**
     * Shows an error dialog. The progress view stays up until the dialog's confirm action hides
     * it.
     */
    @Override
    public void onListLayoutDownloadFail() {
        MusicCommander thisCommander = this;
        showDialog(  getActivity(),
                null,
                GlobalResource.getString("iap_error_message"),
                GlobalResource.getString("ok"),
                null,
                () -> {
                    thisCommander.hideDownloadProgress();
                },
                null);
    }

    /**
     * Runs before the picker switches its selection. The preview stops with a reset, and the old
     * trimmer's play bar returns to zero, is hidden and is disabled until onListItemClicked
     * enables it again.
     */
    @Override
    public void onListItemClickFront(MusicContentListLayout container, MusicDetailTopLayout detailTopLayout, MusicDetailContentLayout detailContentLayout, MusicPresetItem musicPresetItem, MusicPresetItem selectedItem) {

        // 음악을 클릭하면 다 같이 일시정지 되도록.
        performAudioPlayerPause(true);

        if (detailContentLayout != null && detailContentLayout.getMusicTrimmerLayout() != null) {
            TrimmerMusicDetailLayout musicTrimmerDetailLayout = detailContentLayout.getMusicTrimmerLayout();
            musicTrimmerDetailLayout.setPlayBarOffsetPercent(0.0f);
            musicTrimmerDetailLayout.showHidePlayBar(false, false);
            musicTrimmerDetailLayout.setPlayBarEnabled(false);
        }
    }

    /**
     * Plays only if the top bar is already in the PLAY state. The NEW badge is cleared the first
     * time an unchecked new song is opened.
     */
    @Override
    public void onListItemClicked(MusicContentListLayout container, MusicDetailTopLayout detailTopLayout, MusicDetailContentLayout detailContentLayout, MusicPresetItem musicPresetItem, MusicPresetItem selectedItem) {

        // 상세 플레이어 시작
        if (detailTopLayout.getState() == DetailTopLayout.State.PLAY) {
            performAudioPlayerPlay(selectedItem, detailContentLayout);
        }

        // NEW 표시 제거
        if (selectedItem.isNew() && !selectedItem.isNewChecked(getContext())) {
            selectedItem.setNewChecked(getContext(), true);
            detailTopLayout.setNewBadgeView(false);
        }

        if (detailContentLayout != null && detailContentLayout.getMusicTrimmerLayout() != null) {
            detailContentLayout.getMusicTrimmerLayout().setPlayBarEnabled(true);
        }
    }

    /**
     * Toggles the preview. Starting playback blocks touch until the play request has been issued.
     */
    @Override
    public void onListDetailControlViewClicked(MusicContentListLayout container, MusicDetailTopLayout detailTopLayout, MusicDetailContentLayout detailContentLayout, MusicPresetItem selectedItem) {
        if (detailTopLayout.getState() == DetailTopLayout.State.PLAY) {
            performAudioPlayerPause();
            detailTopLayout.setState(DetailTopLayout.State.PAUSE);
        } else {
            detailTopLayout.setState(DetailTopLayout.State.PLAY);

            AppActivityLayout.beginIgnoringTouch();
            performAudioPlayerPlay(selectedItem, detailContentLayout, () -> {
                AppActivityLayout.endIgnoringTouch();
            });
        }
    }

    /**
     * A trim drag pauses the preview with a reset and hides the play bar, which each move event
     * keeps hidden. When the drag ends, playback restarts on the new range.
     */
    @Override
    public void onListDetailTrimDragBegan(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        container.setDetailTopLayoutStatePause();

        performAudioPlayerPause(true);

        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onListDetailTrimDragMove(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    /**
     * Marks the top bar as playing and replays the selected song with the updated range, with
     * touch blocked until the request returns.
     */
    @Override
    public void onListDetailTrimDragEnded(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        container.setDetailTopLayoutStatePlay();

        AppActivityLayout.beginIgnoringTouch();
        performAudioPlayerPlay(container.getSelectedPresetItem(), detailContentLayout, () -> {
            AppActivityLayout.endIgnoringTouch();
        });
    }

    /**
     * Same handling as the drag callbacks for edge trims, and it also logs a Trim event.
     */
    @Override
    public void onListDetailTrimEdgeBegan(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {

        // 로그 생성
        logMusicEvent("Trim");

        container.setDetailTopLayoutStatePause();

        performAudioPlayerPause(true);

        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onListDetailTrimEdgeMove(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onListDetailTrimEdgeEnded(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        container.setDetailTopLayoutStatePlay();

        AppActivityLayout.beginIgnoringTouch();
        performAudioPlayerPlay(container.getSelectedPresetItem(), detailContentLayout, () -> {
            AppActivityLayout.endIgnoringTouch();
        });
    }

    @Override
    public void onListDetailVolumeEventStarted(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {

    }

    /**
     * Applies slider changes to the preview live. Ended and reset events send the same value in
     * case the last move was missed.
     */
    @Override
    public void onListDetailVolumeEvented(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {
        setAudioPlayerVolume(volumeTrackBar.getValue() / 100.0f);
    }

    @Override
    public void onListDetailVolumeEventEnded(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {
        setAudioPlayerVolume(volumeTrackBar.getValue() / 100.0f);
    }

    @Override
    public void onListDetailVolumeResetEvented(MusicContentListLayout container, MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {
        setAudioPlayerVolume(volumeTrackBar.getValue() / 100.0f);
    }

    @Override
    public void onListLicenseClicked(MusicContentListLayout container) {
        presentLicenseLayout();
    }

    /**
     * The left button closes the picker. If an addon's sub menu is still open, the edit bubble is
     * offered again.
     */
    @Override
    public void onNavigationButtonClick(View view, ContentNavigationBarLayout.ButtonPosition buttonPosition) {

        if (buttonPosition == ContentNavigationBarLayout.ButtonPosition.LEFT) {

            dismissMusicListLayout(true, null);

            if (mTrackMenuLayout.getMenuSubShown()) {
                showMusicEditMenuButtonTapHere();
            }
        }
    }

    @Override
    public void onMusicDetailLayoutCanceled(MusicDetailLayout musicDetailLayout) {
        performDetailLayoutCancel();
    }

    /**
     * Previews a clone of the selected addon carrying the editor's values when the top bar is in
     * PLAY, and otherwise pauses. The saved addon is never changed here.
     */
    @Override
    public void onDetailTopLayoutClicked(MusicDetailTopLayout detailTopLayout, View view) {
        if (detailTopLayout.getState() == DetailTopLayout.State.PLAY) {

            Addon addon = getSelectedAddon();
            if (addon instanceof MusicAddon) {
                MusicAddon musicAddon = (MusicAddon) addon;
                MusicAddon editingMusicAddon = getEdtingMusicAddon(musicAddon, mMusicDetailLayout.getDetailContentLayout());
                performAudioPlayerPlay(editingMusicAddon);
            }
        } else {
            performAudioPlayerPause();
        }
    }

    @Override
    public void onDetailTopLayoutControlViewClicked(MusicDetailTopLayout detailTopLayout, View view) {
        if (detailTopLayout.getState() == DetailTopLayout.State.PLAY) {
            Addon addon = getSelectedAddon();
            if (addon instanceof MusicAddon) {
                MusicAddon musicAddon = (MusicAddon) addon;
                MusicAddon editingMusicAddon = getEdtingMusicAddon(musicAddon, mMusicDetailLayout.getDetailContentLayout());
                performAudioPlayerPlay(editingMusicAddon);
            }
        } else {
            performAudioPlayerPause();
        }
    }

    /**
     * In the music editor, a trim drag pauses with a reset and hides the play bar. When it ends,
     * the bar goes back to PLAY and a clone with the new range is previewed.
     */
    @Override
    public void onMusicDetailTrimmerDragBegan(MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        mMusicDetailLayout.getDetailTopLayout().setState(DetailTopLayout.State.PAUSE);

        performAudioPlayerPause(true);

        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onMusicDetailTrimmerDragMove(MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onMusicDetailTrimmerDragEnded(MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        // 편집화면 재생 상태 재시작
        mMusicDetailLayout.getDetailTopLayout().setState(DetailTopLayout.State.PLAY);

        Addon addon = getSelectedAddon();
        if (addon instanceof MusicAddon) {
            MusicAddon musicAddon = (MusicAddon) addon;
            MusicAddon editingMusicAddon = getEdtingMusicAddon(musicAddon, detailContentLayout);
            performAudioPlayerPlay(editingMusicAddon);
        }
    }

    /**
     * Same handling for edge trims in the music editor.
     */
    @Override
    public void onMusicDetailTrimmerEdgeBegan(MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        mMusicDetailLayout.getDetailTopLayout().setState(DetailTopLayout.State.PAUSE);

        performAudioPlayerPause(true);

        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onMusicDetailTrimmerEdgeMove(MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        if (musicTrimmerLayout instanceof TrimmerMusicDetailLayout) {
            ((TrimmerMusicDetailLayout) musicTrimmerLayout).showHidePlayBar(false, false);
        }
    }

    @Override
    public void onMusicDetailTrimmerEdgeEnded(MusicDetailContentLayout detailContentLayout, TrimmerLayout musicTrimmerLayout) {
        // 편집화면 재생 상태 재시작
        mMusicDetailLayout.getDetailTopLayout().setState(DetailTopLayout.State.PLAY);

        Addon addon = getSelectedAddon();
        if (addon instanceof MusicAddon) {
            MusicAddon musicAddon = (MusicAddon) addon;
            MusicAddon editingMusicAddon = getEdtingMusicAddon(musicAddon, detailContentLayout);
            performAudioPlayerPlay(editingMusicAddon);
        }
    }

    @Override
    public void onMusicDetailVolumeEventStarted(MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {

    }

    /**
     * The editor's volume slider drives the preview only. The addon's volume is set on Confirm.
     */
    @Override
    public void onMusicDetailVolumeEvented(MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {
        setAudioPlayerVolume(volumeTrackBar.getValue() / 100.0f);
    }

    @Override
    public void onMusicDetailVolumeEventEnded(MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {
        setAudioPlayerVolume(volumeTrackBar.getValue() / 100.0f);
    }

    @Override
    public void onMusicDetailVolumeResetEvented(MusicDetailContentLayout detailContentLayout, SeekBar volumeTrackBar) {
        setAudioPlayerVolume(volumeTrackBar.getValue() / 100.0f);
    }

    /**
     * Confirm writes the editor's values into the selected addon and records it with changeAddon.
     * Loop, FadeIn and FadeOut only adjust the running preview.
     */
    @Override
    public void onMusicDetailButtonClicked(MusicDetailContentLayout detailContentLayout, View view) {

        if (view.getTag().equals("Confirm")) {

            TrimmerMusicLayout selectedTrimmerMusicLayout = (TrimmerMusicLayout) SubTrackManager.manager().getSelectedTrimmer();
            if ( selectedTrimmerMusicLayout != null && selectedTrimmerMusicLayout.getItem() instanceof TimelineAddonItem) {
                performAudioPlayerPause();
                performPlayerPause();


                TimelineAddonItem timelineAddonItem = selectedTrimmerMusicLayout.getItem();
                MusicAddon musicAddon = (MusicAddon) timelineAddonItem.getAddon();
                // The placement starts from the range cached when the editor opened. A non-looping
                // song keeps that start, takes the trimmed length, and is fitted around neighbors
                // while skipping its own id. For example, a 5 to 15 s placement trimmed to 4 s
                // becomes 5 to 9 s.
                TimeRange originTimeRange = musicAddon.getCachedAddon().getTimeRange(); // 오디오 plug 되는 위치와 사이즈 그리고 composition time range

                if (!detailContentLayout.isLoop()) {
                    originTimeRange.setDuration(detailContentLayout.getTimeRange().getDuration());
                    originTimeRange = getAvailableTimeRange(originTimeRange, false, false, musicAddon.getIdentifier());
                }

                TimeRange musicTimeRange = detailContentLayout.getTimeRange();
                musicAddon.setVolume(detailContentLayout.getVolume());
                musicAddon.setFadeIn(detailContentLayout.isFadeIn());
                musicAddon.setFadeOut(detailContentLayout.isFadeOut());
                musicAddon.setLoop(detailContentLayout.isLoop());
                musicAddon.setTimeRange(originTimeRange);
                musicAddon.setMusicTimeRange(musicTimeRange); // 오디오 cursor time range

                // The cache is dropped before recording the change, so a later cancel finds
                // nothing to restore.
                musicAddon.removeCache();

                changeAddon(musicAddon, true);

                // 트리머 심볼 길이 초기화
                selectedTrimmerMusicLayout
                        .getMusicWaveFormLayout()
                        .setDefaultWaveTotalWidth(mTimelineLayout.getRuler(), musicAddon.getTotalSeconds());

                // The trimmer gets the same item again and re-lays itself out so the new range and
                // waveform width show.
                selectedTrimmerMusicLayout.setItem(timelineAddonItem);
                selectedTrimmerMusicLayout.refreshLayout();

                detailContentLayout.removeTrimmerGestureManager();
                showHideDetailLayout(mMusicDetailLayout, false, true);

                if (mTitleLayout != null) {
                    mTitleLayout.animateButtonShown(true, true);
                }
            }

            // 프리미엄 요청 정보 작성
            refreshPremiumBannerView();
        } else if (view.getTag().equals("Loop")) {
            setAudioPlayerLoop(detailContentLayout.isLoop());
        } else if (view.getTag().equals("FadeIn")) {
            setAudioPlayerFadeIn(detailContentLayout.isFadeIn());
        } else if (view.getTag().equals("FadeOut")) {
            setAudioPlayerFadeOut(detailContentLayout.isFadeOut());
        }
    }

    /**
     * Selecting an item opens the EDIT, COPY and DELETE sub menu if it is closed, and offers the
     * edit bubble.
     */
    @Override
    public void trackControlItemSelected(TimelineTrackControl trackControl, TimelineItem timelineItem, boolean isChange) {

        super.trackControlItemSelected(trackControl, timelineItem, isChange);

        //////////////////////////////////////////////////////
        // 메뉴 창 보여주기 ///////////////////////////////////////
        //////////////////////////////////////////////////////
        if( !mTrackMenuLayout.getMenuSubShown() ) {
            mTrackMenuLayout.showSubLayoutAnimation();
            // ON
            showMusicEditMenuButtonTapHere();
        }
    }

    /**
     * Deselecting closes the sub menu and retires both bubbles without animation.
     */
    @Override
    public void trackControlItemUnselected(TimelineTrackControl trackControl, TimelineItem timelineItem) {
        super.trackControlItemUnselected(trackControl, timelineItem);

        // 닫는다.
        if( mTrackMenuLayout.getMenuSubShown() ) {

            //////////////////////////////////////////////////////
            // 편집 메뉴 OFF ///////////////////////////////////////
            //////////////////////////////////////////////////////
            hideMusicEditMenuButtonTapHere(false);

            //////////////////////////////////////////////////////
            // 메뉴 창 감추기 //////////////////////////////////////
            //////////////////////////////////////////////////////
            mTrackMenuLayout.hideSubLayoutAnimation();

            //////////////////////////////////////////////////////
            // 도움말 OFF ///////////////////////////////////////
            //////////////////////////////////////////////////////
            hideMusicMenuButtonTapHere(false);
            hideMusicEditMenuButtonTapHere(false);
        }
    }

    /**
     * Logs the trim and caches the addon's current values, which updateTrimmerItemValues measures
     * against on each move.
     */
    @Override
    public void trackControlItemChangeBegan(TimelineTrackControl trackControl, TimelineItem timelineItem, Time time) {
        super.trackControlItemChangeBegan(trackControl, timelineItem, time);

        // Log
        logFromEvent("TrimMusic");

        Addon _addon = getAddonFromItem(timelineItem);
        _addon.cache();
    }

    /**
     * Recomputes the trimmer's music range, lets the base class apply the move, then re-evaluates
     * whether music can be added at the current time.
     */
    @Override
    public void trackControlItemChangeMoved(TimelineTrackControl trackControl, TimelineItem timelineItem, Time time) {
        updateTrimmerItemValues(trackControl, timelineItem);

        // 원래 함수 실행
        super.trackControlItemChangeMoved(trackControl, timelineItem, time);

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled();
    }

    /**
     * Pauses the timeline, applies the final music range, and records the changed addon, if there
     * is one. This override does not call the base implementation.
     */
    @Override
    public void trackControlItemChangeEnded(TimelineTrackControl trackControl, TimelineItem timelineItem, Time time) {
        performPlayerPause();
        updateTrimmerItemValues(trackControl, timelineItem);

        // 컴파운더에 기록, 레이어 옮기기 이전.
        Addon _addon = getAddonFromItem(timelineItem);
        if (_addon != null) {
            changeAddon(_addon);
        }
    }

    @Override
    public void trackControlItemDragBegan(TimelineTrackControl trackControl, TimelineItem timelineItem, Time time) {
        super.trackControlItemDragBegan(trackControl, timelineItem, time);

        // Log
        logFromEvent("MoveMusic");
    }

    /**
     * After a move, pauses the timeline, records the addon, and re-checks whether the MUSIC menu
     * can be used.
     */
    @Override
    public void trackControlItemDragCompleted(TimelineTrackControl trackControl, TimelineItem timelineItem, Time time) {
        performPlayerPause();

        // 컴파운더에 기록, 레이어 옮김 후.
        Addon _addon = getAddonFromItem(timelineItem);
        if (_addon != null) {
            changeAddon(_addon);
        }

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled();
    }

    /**
     * Looks up the clip by index in mEditingClips and passes the slider value straight to the
     * player, without dividing by 100. Only the player changes here. performDetailTrackCancel
     * restores both the model and the player from the cached volumes.
     */
    @Override
    public void onTrackVolumeEvented(MusicDetailTrackLayout musicDetailTrackLayout, int trackIndex, SeekBar volumeTrackBar) {
        Clip clip = mEditingClips.get(trackIndex);
        mPlayer.setClipVolume(clip.getIdentifier(), volumeTrackBar.getValue());
    }

    @Override
    public void onTrackVolumeResetEvented(MusicDetailTrackLayout musicDetailTrackLayout, int trackIndex, SeekBar volumeTrackBar) {
    }

    /**
     * The tapped thumbnail becomes the selected one. In the PAUSE state, the main player pauses
     * with touch blocked until it completes. Otherwise, the clip plays, first pausing the service
     * if it is playing. Touch stays blocked until play-range setup completes.
     */
    @Override
    public void onTrackItemClicked(MusicDetailTrackLayout musicDetailTrackLayout, DetailTrackThumbnailLayout.State state, MusicDetailTrackThumbnailLayout musicDetailTrackThumbnailLayout, Clip clip) {

        musicDetailTrackLayout.setSelectedThumbnailLayout(musicDetailTrackThumbnailLayout);

        if (state == DetailTrackThumbnailLayout.State.PAUSE) {

            // 터치 금지
            AppActivityLayout.beginIgnoringTouch();
            performPlayerPause(() -> AppActivityLayout.endIgnoringTouch());
        } else {


            TimeRange currentClipPlayTimeRange = clip.getTimeRangePassRanged();
            Time currentTime = mTimelineLayout.getTime();
            Time time = currentClipPlayTimeRange.getStart();
            if (!time.isZero()) {
                time = time.add(Time.valueOf(28000));
            }

            //// 메인
            if ( currentClipPlayTimeRange.contains(currentTime) && currentTime.getValue() < currentClipPlayTimeRange.getEndValue() ) {
                //////////////////////////////////////////
                // CLIP 재생을 시작 ///////////////////////////
                //////////////////////////////////////////
                if( mPlayerService != null ) {

                    // 터치 금지
                    AppActivityLayout.beginIgnoringTouch();

                    // 레인지 설정
                    TimeRange clipPlayRange = new TimeRange();
                    // The playhead is strictly inside this clip, so playback resumes from where it
                    // is, up to 1/30 before the clip's end.
                    clipPlayRange.setStart(currentTime);
                    clipPlayRange.setEnd(currentClipPlayTimeRange.getEnd().subtract(new Time(1.0/30.0)));

                    // 재생 인디케이터(or 왼쪽에 파랑 동막대기) 표시.
                    Runnable runnable = () -> {
                        mPlayerService.commandPlayRange(clipPlayRange, () -> {
                            AppActivityLayout.endIgnoringTouch();
                        });
                    };

                    // 재생하고 있던 중이면 ...
                    if( mPlayerService.stateIsPlaying() ) {
                        //////////////////////////////////////////
                        // 멈춤 //////////////////////////////////////
                        //////////////////////////////////////////
                        mPlayerService.commandPause(() -> runnable.run());
                        //////////////////////////////////////////
                        // 재생 //////////////////////////////////////
                        //////////////////////////////////////////
                    } else
                        runnable.run();
                }
            } else {
                //////////////////////////////////////////
                // CLIP 의 INDEX 위치로 이동 + 재생 ///////////////
                //////////////////////////////////////////
                if( mPlayerService != null ) {

                    // 터치 금지
                    AppActivityLayout.beginIgnoringTouch();

                    // 레인지 설정
                    TimeRange clipPlayRange = new TimeRange();
                    // The playhead is outside the clip, so playback starts at the clip start,
                    // shifted by Time.valueOf(28000) when non-zero, as in
                    // onTimelineClipLayoutSelected.
                    clipPlayRange.setStart(time);
                    clipPlayRange.setEnd(currentClipPlayTimeRange.getEnd().subtract(new Time(1.0/30.0)));

                    // 재생하고 있던 중이면 ...
                    if( mPlayerService.stateIsPlaying() ) {
                        //////////////////////////////////////////
                        // 멈춤 //////////////////////////////////////
                        //////////////////////////////////////////
                        mPlayerService.commandPause(() -> {
                            //////////////////////////////////////////
                            // 재생 //////////////////////////////////////
                            //////////////////////////////////////////
                            mPlayerService.commandPlayRange(clipPlayRange, () -> {
                                AppActivityLayout.endIgnoringTouch();
                            });
                        });
                    } else {
                        //////////////////////////////////////////
                        // 재생 //////////////////////////////////////
                        //////////////////////////////////////////
                        mPlayerService.commandPlayRange(clipPlayRange, () -> {
                            AppActivityLayout.endIgnoringTouch();
                        });
                    }
                }
            }
        }
    }

    /**
     * Keeps the volumes already set on the player. Playback stops and its range is cancelled with
     * touch blocked until done, each clip's volume is logged, and the editor closes, which also
     * turns the player's music mute off.
     */
    @Override
    public void onTrackConfirmButtonClicked(MusicDetailTrackLayout musicDetailTrackLayout) {

        // 터치 금지
        AppActivityLayout.beginIgnoringTouch();
        // 현재 플레이어 정지
        performPlayerPause(() -> {
            if( mPlayer != null )
                mPlayer.playRangeCancel();

            AppActivityLayout.endIgnoringTouch();
        });

        // Log
        logMusicClipVolume();

        // 감춰준다.
        showHideDetailLayout(mMusicDetailTrackLayout, false, true);
    }

    @Override
    public void onLicenseLayoutEvented(MusicLicenseLayout musicLicenseLayout, ContentNavigationBarLayout.ButtonPosition buttonPosition) {
        if (buttonPosition == ContentNavigationBarLayout.ButtonPosition.LEFT) {
            dismissLicenseLayout();
        }
    }

    /**
     * Play and pause events update the track editor's thumbnails only while that editor is in
     * front. Progress events redraw waveforms during playback and re-check the MUSIC menu. The END
     * event restores the finished state and marks the thumbnails paused.
     */
    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {
        super.onPlayerServiceEvent(player, event, optionMap);
        if (event == AVPlayerState.Event.PAUSE) {
            // 일시정지 이벤트가 왔을 때, 종료되었을 때
            if (mMode == Mode.DETAIL_TRACK && mMusicDetailTrackLayout != null && mMusicDetailTrackLayout.isShown()) {
                mMusicDetailTrackLayout.setThumbnailLayoutState(DetailTrackThumbnailLayout.State.PAUSE);
            }
        } else if (event == AVPlayerState.Event.PLAY) {
            // 실행 이벤트가 왔을떼
            if (mMode == Mode.DETAIL_TRACK && mMusicDetailTrackLayout != null && mMusicDetailTrackLayout.isShown()) {
                mMusicDetailTrackLayout.setThumbnailLayoutState(DetailTrackThumbnailLayout.State.PLAY);
            }
        } else if (event.isProgressing()) {

            // 현재 리프레시
            if (mPlayer.isPlaying()) {
                refreshTrimmerWaveform();
            }

            // 리스트 클릭 가능하도록
            refreshMusicListViewEnabled();
        } else if (event == AVPlayerState.Event.END) {

            // 리스트 클릭 가능하도록
            setFinishPlayer();

            // Track UI 도 멈춰줌.
            if (mMode == Mode.DETAIL_TRACK && mMusicDetailTrackLayout != null && mMusicDetailTrackLayout.isShown()) {
                mMusicDetailTrackLayout.setThumbnailLayoutState(DetailTrackThumbnailLayout.State.PAUSE);
            }
        }
    }

    /**
     * Handles progress from the preview player. All UI work is posted to the main thread.
     */
    @Override
    public void onAudioPlayerEvented(AudioPlayer audioPlayer, final Time time, final float currentPercentage, AudioPlayer.Event event) {

        AppThread.runAsyncOnMain(() -> {

            if (mMode == Mode.LIST && mContentListLayout != null && mContentListLayout.getSelectedContentLayout() != null) {

                // In the picker, only PLAY reports with a percentage between 0 and 1 move the play
                // bar and time text. A PAUSE at 1 or more means the song ran out, and a
                // non-looping song is then reset and its UI set to paused.
                if (event == AudioPlayer.Event.PLAY) {
                    if (currentPercentage >= 0.0 && currentPercentage <= 1.0) {
                        mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout().setPlayBarOffsetPercent(currentPercentage);
                        mContentListLayout.getSelectedContentLayout().setTimeText(time);
                    }
                } else if (event == AudioPlayer.Event.PAUSE) {
                    if (currentPercentage >= 1.0f) {
                        // 멈춤으로 표시 변경.
                        MusicDetailContentLayout selectedDetailContentLayout = mContentListLayout.getSelectedContentLayout();
                        if (selectedDetailContentLayout != null && !selectedDetailContentLayout.isLoop()) {
                            // 일단, 정지
                            performAudioPlayerPause(true);
                            mContentListLayout.setDetailTopLayoutStatePause();
                            selectedDetailContentLayout.getMusicTrimmerLayout().showHidePlayBar(false, false);
                        }
                    }
                }
            }

            // In the music editor, any event with a non-negative percentage moves the bar and time
            // text. A PAUSE at 1 or more stops a non-looping song in the same way as in the
            // picker.
            if (mMode == Mode.DETAIL_MUSIC && mMusicDetailLayout != null && mMusicDetailLayout.getDetailContentLayout() != null) {

                if (currentPercentage >= 0.0f) {

                    MusicDetailContentLayout detailContentLayout = mMusicDetailLayout.getDetailContentLayout();
                    if (detailContentLayout != null) {
                        TrimmerMusicDetailLayout musicTrimmerLayout = mMusicDetailLayout.getDetailContentLayout().getMusicTrimmerLayout();
                        if (musicTrimmerLayout != null) {
                            musicTrimmerLayout.setPlayBarOffsetPercent(currentPercentage);
                        }

                        mMusicDetailLayout.getDetailContentLayout().setTimeText(time);

                        if (event == AudioPlayer.Event.PAUSE) {
                            if (currentPercentage >= 1.0f) {
                                // 멈춤으로 표시 변경.
                                if (!detailContentLayout.isLoop()) {
                                    // 일단, 정지
                                    performAudioPlayerPause(true);
                                    MusicDetailTopLayout musicDetailTopLayout = mMusicDetailLayout.getDetailTopLayout();
                                    if (musicDetailTopLayout != null) {
                                        musicDetailTopLayout.setState(DetailTopLayout.State.PAUSE);
                                    }

                                    if (musicTrimmerLayout != null) {
                                        musicTrimmerLayout.showHidePlayBar(false, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Scrolling redraws waveforms immediately and re-checks the MUSIC menu against the player
     * service's current time.
     */
    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int currentScrollX, int currentScrollY, int deltaScrollX, int deltaScrollY, RelayHorizontalScrollView.EventState eventState) {
        super.onTimelineScrollEvent(timelineLayout, currentScrollX, currentScrollY, deltaScrollX, deltaScrollY, eventState);

        refreshTrimmerWaveform();

        // 리스트 클릭 가능하도록
        refreshMusicListViewEnabled();
    }

    /**
     * Only during a zoom does each music waveform re-check its draw path index list, so plain
     * touches cost nothing extra.
     */
    @Override
    public void onTimelineTouchEvent(TimelineLayout timelineLayout, TimelineLayout.TouchDirection touchDirection, TimelineLayout.TouchState touchState) {
        super.onTimelineTouchEvent(timelineLayout, touchDirection, touchState);

        // 확대 축소 애니메이션 중일 때만 함.
        if (timelineLayout.isZooming()) {

            for (TrimmerLayout trimmerLayout : SubTrackManager.manager().getTrimmers()) {
                if (trimmerLayout instanceof TrimmerMusicLayout) {
                    TrimmerMusicLayout trimmerMusicLayout = (TrimmerMusicLayout) trimmerLayout;
                    trimmerMusicLayout.getMusicWaveFormLayout().checkDrawPathIndexList();
                }
            }
        }
    }

    /**
     * Once the pinch-zoom tutorial closes, the MUSIC bubble may appear next if its guide
     * conditions hold.
     */
    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {
        super.onPinchZoomTutorialLayoutDismissed(type);

        // 음악은 튜토리얼 진행이 필요하다면 다시 진행.
        showMusicMenuButtonTapHere();
    }

    /**
     * The banner applies only to users without a subscription whose editing audio group contains
     * premium music.
     */
    @Override
    public boolean getSubscriptionEnabledFromEditingTrack() {

        return (!isSubscriptionOwned() && MultiTrackPremiumChecker.hasPremiumItemCheckMusicWithMusicAddons(mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType()).getAddons()));
    }

    @Override
    public String getSubscriptionBannerName() {
        return "MusicSelect";
    }

    @Override
    public String getSubscriptionApplyName() {
        return "MusicApply";
    }

    /**
     * Returns 4 as this commander's track limit to the base class.
     */
    @Override
    protected int maxTrackCount() {
        return 4;
    }

    /**
     * The control layout's height plus 82 dp, or 0 before the control layout exists.
     */
    @Override
    public int getToastOffsetY() {
        if (mControlLayout != null) {
            return mControlLayout.getHeight() + GlobalResource.getPxInt(82.0f);
        } else {
            return 0;
        }
    }

    //
    // TAP HERE HIDE SHOW Private Methods
    //
    private void refreshAddonTutorial(boolean isShow) {
        if (isShow) {
            // ADDON Tap Here Off
            showHideAddonTutorial(false, false);
        } else {
            // ADDON Tap Here On
            showHideAddonTutorial(true);
        }
    }

    /**
     * Anchors a fading text bubble to the main MUSIC button inside the root layout. The callback
     * moves the created view 6 dp lower once GuideManager has positioned it.
     */
    private void initMusicMenuTapHereLayout(String key) {

        String title = GlobalResource.getString("tap_here");

        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("title", title);
        params.put("textSize", GlobalResource.getPx(11.0f));
        params.put("verticalSpacing", GlobalResource.getPx(6.0f));
        params.put("horizontalSpacing", GlobalResource.getPx(11.5f));
        params.put("arrowSpacing", GlobalResource.getPx(6.0f));

        MenuButton mainMusicMenuButton = mTrackMenuLayout.getMenuMainButton(AddonCommander.MenuType.MUSIC.toString());
        GuideManager.getManager().addTapHere(getContext(), mRootLayout, mainMusicMenuButton, key, GuideManager.TapHereType.TEXT_FADE, params, new GuideManager.Runnable() {
            @Override
            public void run(GuideTapHereView container) {
                // 좌표 조정.
                PointF point = new PointF(container.getX(), container.getY());
                point.y += GlobalResource.getPx(6.0f);
                container.setY(point.y);
            }
        });
    }

    /**
     * Same bubble for the EDIT sub button, added only while that button is not GONE.
     */
    private void initMusicEditMenuTapHereLayout(String key) {

        String title = GlobalResource.getString("tap_here");

        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("title", title);
        params.put("textSize", GlobalResource.getPx(11.0f));
        params.put("verticalSpacing", GlobalResource.getPx(6.0f));
        params.put("horizontalSpacing", GlobalResource.getPx(11.5f));
        params.put("arrowSpacing", GlobalResource.getPx(6.0f));

        View subMusicMenuButton = mTrackMenuLayout.getMenuSubButton(AddonCommander.MenuType.EDIT.toString());
        if (subMusicMenuButton.getVisibility() != View.GONE) {
            GuideManager.getManager().addTapHere(getContext(), mRootLayout, subMusicMenuButton, key, GuideManager.TapHereType.TEXT_FADE, params, new GuideManager.Runnable() {
                @Override
                public void run(GuideTapHereView container) {
                    // 좌표 조정.
                    PointF point = new PointF(container.getX(), container.getY());
                    point.y += GlobalResource.getPx(6.0f);
                    container.setY(point.y);
                }
            });
        }
    }

    /**
     * MUSIC 버튼 Tap Here 표시
     */
    private void showMusicMenuButtonTapHere() {
        // Shows the bubble if GuideManager forces it, or if the add-on pinch-zoom tutorial flag is
        // set and this key's flag is not. Without a GuideManager nothing happens.
        String key = MUSIC_MENU_BUTTON_TAP_HERE_KEY;
        GuideManager guideManager = GuideManager.getManager();
        if (guideManager == null) return;

        // 애드온 튜토리얼이 진행되고 있을 때만 함.
        if (GuideManager.staticAlwaysShow || (guideManager.getBoolValue(getContext(), GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.ADD_ON)) && !Objects.requireNonNull(GuideManager.getManager()).getBoolValue(getContext(), key))) {
            initMusicMenuTapHereLayout(key);
        }
    }

    /**
     * MUSIC 버튼 Tap Here 감추기
     */
    private void hideMusicMenuButtonTapHere(boolean isAnimate) {
        if (GuideManager.getManager() != null) {
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(MUSIC_MENU_BUTTON_TAP_HERE_KEY);
            if (tapHereView != null) {
                if (!isAnimate) {
                    GuideManager.getManager().didFinishUsingTapHere(tapHereView);
                } else {
                    GuideManager.getManager().hideTapHere(tapHereView);
                }
            }
        }
    }

    /**
     * MUSIC 버튼 Tap Here 활성 상태 표시
     */
    private void refreshMusicButtonTapHereEnabled(boolean isEnabled) {
        if (GuideManager.getManager() != null) {
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(MUSIC_MENU_BUTTON_TAP_HERE_KEY);
            if (tapHereView != null) {
                if (isEnabled) {
                    tapHereView.setAlpha(1.0f);
                } else {
                    tapHereView.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * MUSIC EDIT 버튼 Tap Here 표시
     */
    private void showMusicEditMenuButtonTapHere() {
        // Requires the edit key's flag to be unset in every case. Apart from that, the bubble
        // appears when forcing is on, or when both the add-on tutorial flag and the MUSIC key's
        // flag are set. So unless forced, the edit bubble only appears after the MUSIC bubble's
        // flag has been stored.
        String key = MUSIC_EDIT_MENU_BUTTON_TAP_HERE_KEY;
        GuideManager guideManager = GuideManager.getManager();
        if (guideManager == null) return;

        // 애드온 튜토리얼이 진행되고 있을 때만 함.
        if (GuideManager.staticAlwaysShow || (guideManager.getBoolValue(getContext(), GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.ADD_ON)) && Objects.requireNonNull(GuideManager.getManager()).getBoolValue(getContext(), MUSIC_MENU_BUTTON_TAP_HERE_KEY)) && !Objects.requireNonNull(GuideManager.getManager()).getBoolValue(getContext(), key)) {
            initMusicEditMenuTapHereLayout(key);
        }
    }

    /**
     * MUSIC EDIT 버튼 Tap Here 감추기
     */
    private void hideMusicEditMenuButtonTapHere(boolean isAnimate) {
        // Picks didFinishUsingTapHere or hideTapHere by isAnimate, in the same way as the MUSIC
        // version.
        if (GuideManager.getManager() != null) {
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(MUSIC_EDIT_MENU_BUTTON_TAP_HERE_KEY);

            if (!isAnimate) {
                GuideManager.getManager().didFinishUsingTapHere(tapHereView);
            } else {
                GuideManager.getManager().hideTapHere(tapHereView);
            }
        }
    }

    //
    // Private Methods
    //
    private void logFromEvent(final String event) {

        /**
         * Global log
         */
        GlobalLog.performSafety(() -> {

            String eventName = "";
            String tag = "";

            if( event.equalsIgnoreCase("play") ) {
                if( !mPlayer.isPlaying() )
                    tag = "Play";
                else
                    tag = "Pause";
            } else if( event.equalsIgnoreCase("EDIT") ) {
                tag = "EditMenu";
            } else {
                if( event.equalsIgnoreCase("COPY") ) {
                    tag = "CopyMenu";
                } else if( event.equalsIgnoreCase("DELETE") ) {
                    tag = "DeleteMenu";
                } else if( event.equalsIgnoreCase("Cancel")
                        || event.equalsIgnoreCase("Apply")
                        || event.equalsIgnoreCase("Pause")
                        || event.equalsIgnoreCase("SelectClip")
                        || event.equalsIgnoreCase("Music")
                        || event.equalsIgnoreCase("DeleteAll")
                        || event.equalsIgnoreCase("Undo")
                        || event.equalsIgnoreCase("Redo")
                        || event.equalsIgnoreCase("MoveMusic")
                        || event.equalsIgnoreCase("TrimMusic") ) {
                    tag = event;
                }
            }

            eventName = "AddOn02";

            GlobalLog.logEvent(eventName, GlobalLog.getParam("Menu", tag));
        });
    }

    /**
     * Only FadeOut, FadeIn, Loop and Trim fill the MusicEdit parameter. Any other tag still sends
     * a "Music" event, with an empty name and value.
     */
    private void logMusicEvent(final String event) {

        /**
         * Global log
         */
        GlobalLog.performSafety(() -> {

            String eventLabel = "";
            String eventMenu = "";

            if( event.equalsIgnoreCase("FadeOut")
                    || event.equalsIgnoreCase("FadeIn")
                    || event.equalsIgnoreCase("Loop")
                    || event.equalsIgnoreCase("Trim") ) {
                eventLabel = event;

                eventMenu = "MusicEdit";
            }

            GlobalLog.logEvent("Music", GlobalLog.getParam(eventMenu, eventLabel));
        });
    }

    /**
     * The history tag's name "HISTORY", in any case, is logged as "History". Other tag names pass
     * through unchanged.
     */
    private void logMusicTag(final String tag) {

        /**
         * Global log
         */
        GlobalLog.performSafety(() -> {
            String tagName = tag;
            if( tag.equalsIgnoreCase("HISTORY") )
                tagName = "History";

            GlobalLog.logEvent("Music", GlobalLog.getParam("MusicTag", tagName));
        });
    }

    private void logMusicAdd(final MusicPresetItem musicPresetItem) {

        /**
         * Global log
         */
        GlobalLog.performSafety(() -> GlobalLog.logEvent("Music", GlobalLog.getParam("OriginalTracks", musicPresetItem.getName())));
    }

    /**
     * Sends one "Music" event per clip. ClipVolume is filled only for non-image clips when the
     * track has clip audio, and an empty map is sent otherwise. Each clip is cast to AssetClip.
     */
    private void logMusicClipVolume() {
        GlobalLog.performSafety(() -> {
            List<Clip> mClips = mEditingTrack.getClips();
            for (int i = 0; i < mClips.size(); i++) {
                HashMap<String, String> logParam = new HashMap<>();

                AssetClip clip = (AssetClip) mClips.get(i);
                if( clip.getAsset().type != Asset.Type.IMAGE && mEditingTrack.hasClipAudio() ) {
                    logParam.put("ClipVolume", getVolumeString(clip.getVolume()));
                }

                GlobalLog.logEvent("Music", logParam);
            }
        });
    }

    /**
     * Turns a 0 to 1 volume into a rounded percentage string. For example, 0.756 becomes "76".
     */
    private String getVolumeString(double volume) {
        return String.valueOf((int) Math.round(volume * 100));
    }

    /**
     * For each music addon in the editing audio group, logs every tag on its preset except "All",
     * then its song volume as a percentage.
     */
    @Override
    public void logFromResult(CommanderBase.ApplyResult applyResult) {

        /**
         * Global log
         */
        GlobalLog.performSafety(() -> {
            mTrack.getAddonTrackGroup(getAddonTrackGroupType());
            for (Addon addon : mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType()).getAddons()) {
                if (addon != null && addon instanceof MusicAddon) {
                    MusicAddon musicAddon = (MusicAddon) addon;
                    for (MusicTagItem tag : musicAddon.getPresetItem().getTags()) {
                        if (!tag.getName().equalsIgnoreCase("All")) {
                            GlobalLog.logEvent("Music", GlobalLog.getParam("MusicTagApply", tag.getName()));
                        }
                    }

                    GlobalLog.logEvent("Music", GlobalLog.getParam("SongVolume", getVolumeString(musicAddon.getVolume())));
                }
            }
        });
    }
}
