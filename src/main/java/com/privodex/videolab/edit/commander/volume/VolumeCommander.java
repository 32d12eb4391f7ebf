/*
 * Edits per-clip volume and background-music volume on a timeline. initChildFront decides from the
 * track's audio addons whether music is present. initChildView wires the apply-all button and the
 * seek bar panel, registering this class as the panel's listener. initTimelineTimeFront adds one
 * label layout and one overlay per clip to the main timeline. initTimelineTimeBack syncs the seek
 * bars with the clip under the playhead. Seek bar events write values into the editing track's
 * clip, the player and that clip's label. mMusicEnabled gates every music write. Labels are looked
 * up by clip index, so the per-clip layouts must exist before any value changes.
 */
package com.privodex.videolab.edit.commander.volume;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.clip.AssetClip;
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
import com.privodex.videolab.edit.commander.filter.FilterQuickItemScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VolumeCommander extends TrackCommander implements VolumeContentLayout.OnVolumContentListener {

    /**
     * Taken from the timeline when the per-clip layouts are built; later used to find the selected
     * clip layout.
     */
    private MainLayout mTimelineMainLayout;
    /**
     * Its two seek bars hold the current values that edits and apply-all read from.
     */
    private VolumeContentLayout mVolumeContentLayout;
    /**
     * Holds one label layout per clip, in clip-index order, so setVolumeText can find a clip's
     * label by its index.
     */
    private ArrayList<VolumeMainContentLayout> mClipContentLayoutList;

    /**
     * True only when the audio addon group has at least one addon. When false, music volume is
     * never written to clips or the player, and labels show 0 for music.
     */
    private boolean mMusicEnabled;

    // 모두 적용 버튼
    private RoundedConstraintLayout mAllApplyButton;
    private RefTextView mAllApplyButtonText;

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_volume_commander;
    }

    @Override
    public Class defaultCommandClass() {
        return VolumeCommand.class;
    }

    @Override
    public String defaultTitle() {
        return GlobalResource.getString("volume");
    }

    @Override
    public int defaultNoticeMarginHeight() {
        // Starts at -1 and is scaled to -55 before pixel conversion, so the notice margin is
        // negative.
        float result = -1;

        result *= 55;

        return GlobalResource.getPxInt(result);
    }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // override

    @Override
    public void initChildFront() {
        super.initChildFront();

        // 오디오 트랙 유무로 음악 사용 여부 결정
        AddonTrackGroup addonTrackGroup = mEditingTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);

        // A null addon list and an empty one both count as no music.
        if (addonTrackGroup.getAddons() != null && !addonTrackGroup.getAddons().isEmpty()) {
            mMusicEnabled = true;
        } else {
            mMusicEnabled = false;
        }
    }

    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        // Quick item scroll views get the commander's square thumbnail.
        if (view instanceof FilterQuickItemScrollView) {
            ((FilterQuickItemScrollView) view).setThumbnailBitmap(mThumbnailSquareBitmap);
        }

        if (view instanceof RefTextView) {
            if (view.getId() == R.id.av_apply_all_button_text) {
                mAllApplyButtonText = (RefTextView) view;
                mAllApplyButtonText.setText(getAllApplyButtonText());
                mAllApplyButtonText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
            }
        }

        if (view instanceof RoundedConstraintLayout) {
            if (view.getId() == R.id.av_apply_all_button) {
                mAllApplyButton = (RoundedConstraintLayout) view;
                // Uses a touch listener instead of a click listener, so the button can dim while
                // pressed and act only when the finger is released inside it.
                mAllApplyButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int action = event.getAction();

                        // 버튼 기본 컬러와 눌렀을 경우 컬러
                        Rect rectOnParent = PositionUtil.getRectOnParent(mAllApplyButton);
                        rectOnParent.offsetTo(0, 0); // the event is in the button's own coordinates

                        // Any touch down dims the button and marks it pressed.
                        if (action == MotionEvent.ACTION_DOWN) {
                            mAllApplyButton.setAlpha(0.5f);
                            mAllApplyButton.setPressed(true);
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            // Dragging outside restores the normal look. Dragging back inside dims
                            // it again.
                            if (rectOnParent.contains((int) event.getX(), (int) event.getY())) {
                                mAllApplyButton.setAlpha(0.5f);
                                mAllApplyButton.setPressed(true);
                            } else {
                                mAllApplyButton.setAlpha(1.0f);
                                mAllApplyButton.setPressed(false);
                            }
                        } else if (action == MotionEvent.ACTION_UP) {
                            // Only a release inside the bounds moves the timeline and then applies
                            // the current values to every clip.
                            if (rectOnParent.contains((int) event.getX(), (int) event.getY())) {
                                // 현재 시간 포지션으로 이동
                                timelinePositionToCurrentTime();

                                // 현재 수치로 모든 클립에 적용
                                applyAllVolume();
                            }

                            // 기존 컬러로 적용
                            mAllApplyButton.setAlpha(1.0f);
                            // Any release, inside or outside, restores the normal look.
                            mAllApplyButton.setPressed(false);
                        }

                        // Consumes every event, so this listener receives the whole gesture.
                        return true;
                    }
                });

            }
        }

        if (view instanceof VolumeContentLayout) {
            mVolumeContentLayout = (VolumeContentLayout) view;
            // Routes the panel's seek bar events to onSeekBarEvented.
            mVolumeContentLayout.onVolumContentListener = this;
        }
    }

    @Override
    protected void initTimelineTimeFront() {
        // Builds the per-clip labels and overlays before the timeline position is set.
        initTimelineContentLayouts();
    }

    @Override
    protected void initTimelineTimeBack() {
        // After initTimelineTimePerform has selected the clip under the playhead.
        initSeekBarValues();
    }

    // private

    // 클립 오버레이 작성
    private void initTimelineContentLayouts() {
        // Builds a new list on each call, so labels from an earlier build are no longer reachable
        // through it.
        mClipContentLayoutList = new ArrayList<VolumeMainContentLayout>();

        mTimelineMainLayout = mTimelineLayout.getTimelineMainLayout();

        // 볼륨 레이아웃 추가
        List<ClipLayout> clipLayouts = mTimelineMainLayout.getClipLayouts();

        // Loops over the clip layouts and takes the clip at the same index from the editing track.
        // This assumes both lists are in the same order.
        for (int index = 0; index < clipLayouts.size(); index++) {
            // 편집 트랙에서 클립 가져오기
            Clip clip = mEditingTrack.getClip(index);

            // 클립 볼륨 텍스트 레이아웃 추가
            View audioMenuView = getLayoutInflater().inflate(R.layout.av_volume_main_content, null);
            // Labels are added only when the inflated root is a VolumeMainContentLayout. The list
            // index equals the clip index only while every inflation yields one.
            if (audioMenuView instanceof VolumeMainContentLayout) {
                VolumeMainContentLayout contentLayout = (VolumeMainContentLayout) audioMenuView;

                // 메인 레이아웃에 볼륨 레이아웃 추가
                mTimelineMainLayout.addClipContentLayout(index, contentLayout);
                mClipContentLayoutList.add(contentLayout);

                // 음악이 없는 경우 음악 SeekBar 비활성화
                if (!mMusicEnabled) {
                    // Needs mVolumeContentLayout to be set already, so initChildView must have run
                    // first.
                    mVolumeContentLayout.mMusicVolumeSeekBar.setEnabled(false);
                }

                // 기본 수치로 랜더링
                setVolumeText(index, (float) clip.getVolume(), (float) clip.getBackgroundVolume());
            }

            // 클립 오버레이 추가
            View mainOverlay = getLayoutInflater().inflate(R.layout.av_volume_main_overlay, null);
            // The overlay is added independently of whether the label layout was added.
            if (mainOverlay instanceof VolumeMainOverlayLayout) {
                VolumeMainOverlayLayout voiceLayout = (VolumeMainOverlayLayout) mainOverlay;

                // 메인 레이아웃에 오버레이 레이아웃 추가
                mTimelineMainLayout.addClipOverlayLayout(index, voiceLayout);
            }
        }
    }

    private void initSeekBarValues() {
        // 음악 UI
        AddonTrackGroup addonTrackGroup = mEditingTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);

        // 음악이 없는 경우 기본 수치로 랜더링
        if (addonTrackGroup.getAddons() == null || addonTrackGroup.getAddons().isEmpty()) {
            // With no music, the music bar is set to 0, dimmed to half opacity and disabled.
            mVolumeContentLayout.mMusicVolumeSeekBar.setValue(0.0f);
            mVolumeContentLayout.mMusicVolumeSeekBar.setAlpha(0.5f);
            mVolumeContentLayout.mMusicVolumeSeekBar.setEnabled(false);
        }

        // With no selected clip, the clip bar keeps whatever value it had.
        if (mTimelineMainLayout.getSelectedClipLayout() != null) {
            // 선택된 클립이 있다면 해당 수치로 변경시켜준다.
            Clip clip = mTimelineMainLayout.getSelectedClipLayout().getClip();

            // 클립 볼륨 지정
            mVolumeContentLayout.mClipVolumeSeekBar.setValue((float) clip.getVolume());

            // 뮤직 볼륨 지정
            if (mMusicEnabled) {
                // When music is disabled, the music bar keeps the 0 set above.
                mVolumeContentLayout.mMusicVolumeSeekBar.setValue((float) clip.getBackgroundVolume());
            }

            // Finally decides whether the clip bar is usable for this clip's asset.
            refreshClipVolumeSeekBarEnable(clip);
        }
    }

    /**
     * Pushes a clip's stored values into the seek bars and its label without touching the player.
     * A null clip does nothing.
     */
    protected void setClipVolume(Clip clip) {
        if (clip != null) {
            float clipVolume = (float) clip.getVolume();

            float bgMusicVolume = 0f;

            if (mMusicEnabled) {
                bgMusicVolume = (float) clip.getBackgroundVolume();
            }

            mVolumeContentLayout.setVolume(clipVolume, bgMusicVolume);

            long identifier = clip.getIdentifier();
            // Finds the label by looking up the clip's position through its identifier.
            final int clipIndex = mEditingTrack.getClipIndex(identifier);

            setVolumeText(clipIndex, clipVolume, bgMusicVolume);

            refreshClipVolumeSeekBarEnable(clip);
        }
    }

    /**
     * Reads both values from the clip. The three-argument overload still shows 0 for music when
     * music is disabled.
     */
    protected void setVolumeText(int clipIndex, Clip clip) {
        float clipVolume = (float) clip.getVolume();
        float bgMusicVolume = (float) clip.getBackgroundVolume();

        setVolumeText(clipIndex, clipVolume, bgMusicVolume);
    }

    protected void setVolumeText(int clipIndex, float clipVolume, float bgMusicVolume) {
        // Music text shows 0 whenever music is disabled, whatever value the clip stores.
        if (!mMusicEnabled) {
            bgMusicVolume = 0f;
        }

        // clipIndex must be within the list, otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        VolumeMainContentLayout soundMainLayout = mClipContentLayoutList.get(clipIndex);
        soundMainLayout.setVolumeText(FormatUtil.getStringForAdditionalFormat(clipVolume, FormatUtil.Type.DEFAULT),
                FormatUtil.getStringForAdditionalFormat(bgMusicVolume, FormatUtil.Type.DEFAULT));
    }

    /**
     * Resolves the timeline's selected clip to the editing track's clip with the same identifier,
     * so edits land on the copy being edited.
     */
    protected void setVolumeValues(float clipVolume, float bgMusicVolume) {
        long identifier = mTimelineLayout.getSelectedClip().getIdentifier();

        setVolumeValues(mEditingTrack.getClip(identifier), clipVolume, bgMusicVolume);
    }

    /**
     * Writes the clip, the player and the label in that order. A null clip is ignored.
     */
    protected void setVolumeValues(Clip clip, float clipVolume, float bgMusicVolume) {
        if (clip != null) {
            clip.setVolume(clipVolume);

            if (mMusicEnabled) {
                clip.setBackgroundVolume(bgMusicVolume);
            }

            long identifier = clip.getIdentifier();

            // 플레이어에 적용
            mPlayer.setClipVolume(identifier, clipVolume);

            // Music volume is sent to the player only when music is enabled, matching the clip
            // write above.
            if (mMusicEnabled) {
                mPlayer.setClipMusicVolume(identifier, bgMusicVolume);
            }

            // 값 적용 및 텍스트 변경
            final int clipIndex = mEditingTrack.getClipIndex(identifier);

            setVolumeText(clipIndex, clip);
        }
    }

    // 볼륨
    @Override
    public OptionMap getCommandOptionMap() {
        OptionMap optionMap = super.getCommandOptionMap();
        // Values come from the seek bars, not from a clip. ClipVolume is always present;
        // MusicVolume only when music is enabled.
        optionMap.put("ClipVolume", mVolumeContentLayout.getClipVolume());

        if (mMusicEnabled) {
            optionMap.put("MusicVolume", mVolumeContentLayout.getMusicVolume());
        }

        return optionMap;
    }

    public String getAllApplyButtonText() {
        return GlobalResource.getString("apply_all_clips");
    }

    /**
     * Index 0 uses the clip volume name and any other index the music name. The result is that
     * name, a space, and the bar value in the HUNDRED_NORMAL format.
     */
    private String getSeekBarValueString(SeekBar seekBar, int selectedIndex) {
        String resultString;
        String seekBarName;

        if (selectedIndex == 0) {
            seekBarName = GlobalResource.getString("clip_volume");
        } else {
            seekBarName = GlobalResource.getString("music_volume");
        }

        resultString =
                seekBarName + " " +
                FormatUtil.getStringForAdditionalFormat(seekBar.getValue(), FormatUtil.Type.HUNDRED_NORMAL);

        return resultString;
    }

    /**
     * Non-AssetClip clips leave the bar unchanged. Image clips disable the bar but keep its value.
     * Clips without audio force the bar to 0 and disable it. Clips with audio show the clip's own
     * volume and enable the bar.
     */
    private void refreshClipVolumeSeekBarEnable(Clip clip) {
        if (clip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip) clip;

            // 이미지라면 SeekBar 비활성화 처리
            if (assetClip.getAsset().type == Asset.Type.IMAGE) {
                mVolumeContentLayout.mClipVolumeSeekBar.setAlpha(0.5f);
                mVolumeContentLayout.mClipVolumeSeekBar.setEnabled(false);

            } else {
                if (assetClip.hasAudio()) {
                    mVolumeContentLayout.setClipVolume((float) clip.getVolume());
                    mVolumeContentLayout.mClipVolumeSeekBar.setAlpha(1.0f);
                    mVolumeContentLayout.mClipVolumeSeekBar.setEnabled(true);
                } else {
                    mVolumeContentLayout.setClipVolume(0.0f);
                    mVolumeContentLayout.mClipVolumeSeekBar.setAlpha(0.5f);
                    mVolumeContentLayout.mClipVolumeSeekBar.setEnabled(false);
                }
            }
        }
    }

    /**
     * Shows the toast before applying. Each iteration reads the same seek bar values, because
     * setVolumeValues does not move the bars.
     */
    private void applyAllVolume() {
        makeToast(GlobalResource.getString("applied_all_clips"));

        // 모든 소리를 적용
        List<Clip> allClips = mEditingTrack.getClips();

        // 현재 수치 값으로
        for (Clip clip : allClips) {
            // The music value is passed for every clip but is written only when music is enabled.
            setVolumeValues(clip, mVolumeContentLayout.getClipVolume(), mVolumeContentLayout.getMusicVolume());
        }
    }

    // 타임라인 레이아웃 인터럽션

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout selectedClipLayout, Clip selectedClip) {
        // Selects the layout and then loads that clip's edited values into the bars and label.
        super.onTimelineClipLayoutSelected(timelineLayout, selectedClipLayout, selectedClip);

        // 선택된 클립 레이아웃 선택 처리
        timelineLayout.performSelectClipLayout(selectedClipLayout);

        // Looks the clip up by identifier in the editing track, so the bars show edited values
        // rather than those of the passed clip.
        setClipVolume(mEditingTrack.getClip(selectedClip.getIdentifier()));

        // 해당 클립 위치로 이동
        timelinePositionToCurrentTimeAfterStopPlayer(null);
    }

    // 사운드 컨트롤

    /**
     * SeekBar 이벤트 처리. selectedIndex 0은 클립 볼륨, 1은 음악 볼륨.
     */
    @Override
    public void onSeekBarEvented(SeekBar seekBar, int selectedIndex, SeekBar.TouchEventType type) {
        // 1. 변경 상태인 경우
        if (type == SeekBar.TouchEventType.CHANGED) {
            // Each change writes both bars' values to the selected clip and player. The notice
            // stays up until touch up.
            setVolumeValues(mVolumeContentLayout.getClipVolume(), mVolumeContentLayout.getMusicVolume());

            showSeekBarNotice(getSeekBarValueString(seekBar, selectedIndex), false, false);
        }

        // 2. 터치에서 뗀 경우
        else if (type == SeekBar.TouchEventType.TOUCH_UP) {
            // 클립 텍스트, 관련 텍스트 수치 적용
            setVolumeValues(mVolumeContentLayout.getClipVolume(), mVolumeContentLayout.getMusicVolume());

            // 기존 Notice 삭제
            CommanderAddNotice.hideAllNotice();
        }

        // 3. 터치한 경우
        else if (type == SeekBar.TouchEventType.TOUCH_DOWN) {
            // A touch down moves the timeline to the current time before any value changes.
            timelinePositionToCurrentTime();
        }

        // 4. 리셋한 경우
        else if (type == SeekBar.TouchEventType.RESET) {
            // 현재 값으로 갱신
            seekBar.setValue(seekBar.getValue());
            // Sets the value to itself and invalidates so the bar redraws at its current position.
            seekBar.invalidate();

            // Notice 메시지 표시
            showSeekBarNotice(GlobalResource.getString("reset"), true, true);

            // 트랙에서 Edit 복제대상 클립 가져오기
            long selectIdentifier = mTimelineLayout.getTimelineSelectedClipLayout().getClip().getIdentifier();
            Clip originalClip = mTrack.getClip(selectIdentifier);
            // Only the editing track's clip is reset. Which value is reset depends on which bar
            // sent the event.
            Clip trackClip = mEditingTrack.getClip(selectIdentifier);

            // ClipVolume
            if (seekBar == mVolumeContentLayout.mClipVolumeSeekBar) {
                // 기본 볼륨으로
                trackClip.setVolume(Clip.defaultVolume());

            }
            // MusicVolume
            else {
                // 기본 볼륨으로
                trackClip.setBackgroundVolume(Clip.defaultBackgroundVolume());

            }

            // Moves the bars and label to the reset values first, so setVolumeValues then applies
            // them to the player and label.
            setClipVolume(trackClip);

            // 플레이어에 적용
            setVolumeValues((float) trackClip.getVolume(), (float) trackClip.getBackgroundVolume());
        }
    }

    /**
     * Both flags are passed straight to showNotice: false on CHANGED keeps the notice up, true on
     * RESET lets it dismiss by itself.
     */
    private void showSeekBarNotice(String text, boolean isAutoDimiss, boolean isTimedDimiss) {
        // Prepare to display notice dialog.
        CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, text, false, isAutoDimiss, isTimedDimiss);
    }

    // 로깅
    @Override
    public void logFromResult(CommanderBase.ApplyResult commandResult) {
        // Logs one Volume event per clip, with every clip cast to AssetClip. ClipVolume is added
        // only for non-image clips when the track has clip audio. MusicVolume is added whenever
        // the track has background audio.
        GlobalLog.performSafety(() -> {
            List<Clip> clips = commandResult.track.getClips();

            for (int i = 0; i < clips.size(); i++) {
                HashMap<String, String> params = new HashMap<>();

                AssetClip clip = (AssetClip) clips.get(i);

                if (clip.getAsset().type != Asset.Type.IMAGE) {
                    if (commandResult.track.hasClipAudio()) {
                        params.put("ClipVolume", getVolumeString(clip.getVolume()));
                    }
                }

                if (commandResult.track.hasBackgroundAudio()) {
                    params.put("MusicVolume", getVolumeString(clip.getBackgroundVolume()));
                }

                GlobalLog.logEvent("Volume", params);
            }
        });
    }

    /**
     * Scales by 100 and rounds, for example 0.5 becomes "50" and 1.25 becomes "125".
     */
    private String getVolumeString(double value) {
        String resultString;

        resultString = String.valueOf((int) Math.round((value * 100)));

        return resultString;
    }
}
