/*
 * Lets the user set the duration of the first clip in the commander's clip track with a seek bar,
 * and optionally apply that duration to every clip. initFinalizeBack reads the first clip's
 * identifier and duration, and getCommandOptionMap sends both to the command. While the bar is
 * dragged, only mClipDuration changes and a notice shows the value. On release or reset, the value
 * is written onto the first clip and the player reloads the track from time zero. The apply-all
 * button sends the same options with an extra apply_all flag.
 */
package com.privodex.videolab.edit.commander.duration;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.RoundedConstraintLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.R;

import java.util.Locale;

public class DurationCommander extends ClipCommander {

    private SeekBar mSeekBar;
    /**
     * Stays null until initFinalizeBack finds a clip or the seek bar moves; getTimeTextTotalTime
     * falls back to the base total while it is null.
     */
    private Time mClipDuration;
    /**
     * Stays -1 when the clip track has no first clip; it is sent as clip_identifier and used in
     * performCommandApply to find the clip that receives the transition.
     */
    private long mClipIdentifier = -1;
    
    private RefTextView mAllApplyButtonText;
    private RoundedConstraintLayout mApplyAllClipButton;

    @Override
    public Class defaultCommandClass() {
        return DurationCommand.class;
    }

    @Override
    public OptionMap getCommandOptionMap() {
        // Builds on the base options, so applyAllDuration gets these same two entries and only
        // adds apply_all.
        OptionMap optionMap = super.getCommandOptionMap();
        optionMap.put("clip_identifier", mClipIdentifier);
        optionMap.put("duration", mClipDuration);
        return optionMap;
    }

    /**
     * initialize view
     *
     * @param view childview
     */
    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        // control layout
        if (view instanceof RoundedConstraintLayout && view.getId() == R.id.av_apply_all_button) {
            mApplyAllClipButton = (RoundedConstraintLayout) view;
            mApplyAllClipButton.setOnTouchListener(mAllApplyButtonListener);
        }

        if (view instanceof RefTextView && view.getId() == R.id.av_apply_all_button_text) {
            mAllApplyButtonText = (RefTextView) view;
            mAllApplyButtonText.setText(getApplyAllButtonText());
            mAllApplyButtonText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        }

        // seek bar view
        if (view instanceof SeekBar && view.getId() == R.id.av_duration_seek_bar) {
            mSeekBar = (SeekBar) view;
            // The starting value of 3 matches the 3 000 ms that getDefaultDurationTime restores
            // when the bar is reset.
            mSeekBar.updateSeekBarValue(0.1f, 10f, 3f);
            mSeekBar.setThumb(getSeekBarThumbDrawable());
            mSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            mSeekBar.setOnEventListener(seekBarEventListener);
        }
    }

    @Override
    public void onDestroy() {
        mAllApplyButtonText = null;
        mApplyAllClipButton = null;
        
        // The seek bar is only set when the inflated layout contains a view with the duration seek
        // bar id, so it may still be null here.
        if(mSeekBar != null){
            mSeekBar.destroy();
            mSeekBar = null;
        }
        
        // The listener is cleared before the base teardown runs.
        seekBarEventListener = null;
        super.onDestroy();
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // Only the first clip is read; if the track is empty, the identifier stays -1 and the
        // duration stays null.
        Clip clip = mClipTrack.getFirstClip();
        if (clip != null) {
            mClipIdentifier = clip.getIdentifier();

            // For example, a clip of 4.5 seconds puts the bar at 4.5 and sets mClipDuration to 4.5
            // s, so an apply without dragging keeps the clip's length.
            mSeekBar.setValue((float) clip.getDurationPassRanged().getSeconds());
            mClipDuration = getDurationTime((float) clip.getDurationPassRanged().getSeconds());
        }
    }

    /**
     * notice seek bar change tip layout
     *
     * @param changeValueString
     */
    private void showSeekBarNotice(String changeValueString, boolean flipTextView, boolean forceShow) {
        CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, changeValueString, false, flipTextView, forceShow);
    }

    private void applyAllDuration() {
        // The toast appears before the command is sent, and the command targets mEditingTrack
        // rather than the preview clip track.
        makeToast(GlobalResource.getString("applied_all_clips"));
        OptionMap optionMap = getCommandOptionMap();
        optionMap.put("apply_all", true);
        commandTo(mEditingTrack, optionMap);
    }

    /*************************************************************************************
     *
     * - BUTTON PERFORM
     *
     *************************************************************************************/

    @Override
    public void performCommandBack(boolean animated, Runnable completion) {
        logFromButton("Cancel");

        super.performCommandBack(animated, completion);
    }

    @Override
    public void performCommandApply(boolean animated, Runnable completion) {
        logFromButton("Apply");

        // Copies the focused clip's transition onto the clip with the saved identifier before the
        // base apply runs.
        if (mEditingFocusedClip.hasTransition()) {
            mClipTrack.getClip(mClipIdentifier).setTransition(mEditingFocusedClip.getTransition());
        }

        super.performCommandApply(animated, completion);
    }

    
    /*************************************************************************************
     *
     * - CONTROL LAYOUT DELEGATE
     *
     *************************************************************************************/

    @Override
    public void onControlLayout(ControlLayout controlLayout, View button) {
        // The raw tag is mapped to an event name in logFromButton, which runs before the play
        // state is toggled below.
        logFromButton(button.getTag().toString());

        if (button.getId() == com.privodex.R.id.av_play_button) {
            // scroll view fling stop
            mTimelineLayout.getScrollView().stopFling();
            if (!mPlayer.isPlaying()) {
                // When stopped at the end, playback first seeks to the start and then plays from
                // zero; in every other case it toggles at the current time.
                if (isOnPlayerEndTime()) {
                    performPlayerSeekToStart(() -> PlayerService.service().commandPlayPause(Time.zero()));
                } else {
                    PlayerService.service().commandPlayPause(mPlayerService.getTime());
                }
            } else {
                PlayerService.service().commandPlayPause(mPlayerService.getTime());
            }
        } else if (button.getId() == com.privodex.R.id.av_full_screen_button) {
            // Does nothing if the view is already full screen.
            if (!mPlayLayout.isFullScreen()) {
                presentFullScreen();
            }
        }
    }
    
    
    @Override
    public void dismissFullScreen() {
        // stop player
        stopPlayer();
        // dismiss
        mPlayLayout.dismissFullScreen(true);
        // The separate full-screen layout may not exist, so it is dismissed only when present.
        if(mFullScreenLayout != null) mFullScreenLayout.dismissFullScreen();
    }
    

    /*************************************************************************************
     *
     * - DEFAULT SETTING
     *
     *************************************************************************************/

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_duration_commander;
    }

    @Override
    public String defaultTitle() {
        return GlobalResource.getString("duration");
    }
    
    @Override
    public int defaultNoticeMarginHeight() {
        // A fixed -55 converted to pixels.
        return GlobalResource.getPxInt(-55f);
    }
    
    public int defaultControlHeightId() {
        return R.dimen.av_duration_commander_control_height;
    }

    public int defaultControlHeight() {
        return GR.dimenInt(defaultControlHeightId(), getContext());
    }

    public int defaultContentHeightId() {
        return R.dimen.av_duration_commander_content_height;
    }

    public int defaultContentHeight() {
        return GR.dimenInt(defaultContentHeightId(), getContext());
    }


    /*************************************************************************************
     *
     * - OTHER
     *
     *************************************************************************************/

    private Time getDefaultDurationTime() {
        // 3 000 milliseconds, which is 3 seconds, the same value the seek bar starts at.
        return new Time(3_000, Time.Type.M_MILLI);
    }

    private String getApplyAllButtonText() {
        return GlobalResource.getString("apply_all_photos");
    }

    protected Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("bar_but_time");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    private Time getDurationTime(float durationSeconds) {
        // Wraps a seconds value, as read from the seek bar, in a Time.
        return new Time(durationSeconds);
    }

    @Override
    public Time getTimeTextTotalTime() {
        // Shows the picked duration as the total in the time text once one is known.
        if (mClipDuration == null) return super.getTimeTextTotalTime();
        return mClipDuration;
    }

    /*************************************************************************************
     *
     * - VIEW LISTENER
     *
     *************************************************************************************/

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging stops playback and hides the play controls until the release or reset
            // handler shows them again.
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlayer();
            }
            
            if(mPlayLayout != null){
                mPlayLayout.showHidePlayControl(false, true, false);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isCaused) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlayer();
            }

            // update clip duration option
            mClipTrack.getFirstClip().setDuration(mClipDuration);

            if (mPlayer != null) {
                // Time text and seek bar are refreshed inside the seek callback, after the player
                // has the new track, so they show the new total from getTimeTextTotalTime.
                mPlayer.changeMultiTrack(mClipTrack, false, Time.zero(), () -> {
                    mPlayer.seekConfirm(Time.zero(), () -> {
                        refreshTimeText();
                        refreshPlayerSeekBar();
                        
                        if(mPlayLayout != null){
                            mPlayLayout.showHidePlayControl(true, true, false);
                        }
                    });
                });
            }

            // Clears the value notice shown during the drag.
            CommanderAddNotice.hideAllNotice();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int unitValue, boolean isCaused) {
            // Events with isCaused set are ignored, so they change neither the duration nor the
            // notice.
            if (isCaused) {
                return;
            }

            final String titleString = GlobalResource.getString("general_duration");
            // Formatting with Locale.US keeps a dot as the decimal mark so parseDouble can read it
            // back; for example, 4.26 becomes "4.3", and both the notice and mClipDuration use 4.3
            // seconds.
            final String changeValueString = String.format(Locale.US, "%.1f", value);

            String changeValueText = titleString + " " + changeValueString;

            mClipDuration = getDurationTime((float) Double.parseDouble(changeValueString));
            showSeekBarNotice(changeValueText, false, false);
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlayer();
            }

            // Unlike the release handler, reset reloads the player without callbacks and refreshes
            // the time text straight away.
            seekBar.resetSeekBarValue();

            // update clip duration option
            mClipDuration = getDefaultDurationTime();
            mClipTrack.getFirstClip().setDuration(mClipDuration);

            if (mPlayer != null) {
                mPlayer.changeMultiTrack(mClipTrack, false);
                mPlayer.seekConfirm(Time.zero());
            }

            refreshTimeText();
            refreshPlayerSeekBar();

            String resetTitle = GlobalResource.getString("reset");
            // The reset notice passes true for both flipTextView and forceShow, unlike the value
            // notice.
            showSeekBarNotice(resetTitle, true, true);
            
            if(mPlayLayout != null){
                mPlayLayout.showHidePlayControl(true, true, false);
            }
        }
    };

    private View.OnTouchListener mAllApplyButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            // The button's rect is moved to the origin because touch coordinates are relative to
            // the button itself, so contains() checks whether the finger is still over it.
            Rect buttonRect = PositionUtil.getRectOnParent(mApplyAllClipButton);
            buttonRect.offsetTo(0, 0); // the event is in the button's own coordinates

            // Down dims the button and marks it pressed, move updates that state depending on
            // whether the finger is inside, and up applies only if the finger is released over the
            // button.
            if (action == MotionEvent.ACTION_DOWN) {
                // set selected effect
                mApplyAllClipButton.setAlpha(0.5f);
                mApplyAllClipButton.setPressed(true);
            } else if (action == MotionEvent.ACTION_MOVE) {
                boolean isOnButton = buttonRect.contains((int) event.getX(), (int) event.getY());
                if (isOnButton) {
                    mApplyAllClipButton.setAlpha(0.5f);
                    mApplyAllClipButton.setPressed(true);
                } else {
                    mApplyAllClipButton.setAlpha(1f);
                    mApplyAllClipButton.setPressed(false);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                boolean isOnButton = buttonRect.contains((int) event.getX(), (int) event.getY());
                if (isOnButton) {
                    GlobalLog.performSafety(() -> GlobalLog.logEvent("Duration", GlobalLog.getParam("Menu", "ApplyToAllPhotos")));

                    applyAllDuration();
                }

                mApplyAllClipButton.setAlpha(1f);
                mApplyAllClipButton.setPressed(false);
            }

            
            // Returning true consumes the touch, so later MOVE and UP events also reach this
            // listener.
            return true;
        }
    };

    /**
     * log from button
     */
    private void logFromButton(String buttonTag) {
        // All logging runs through performSafety; the play tag is logged as "Pause" while the
        // player is playing, because this runs before the toggle.
        GlobalLog.performSafety(() -> {
            
            String buttonValue = buttonTag;
            
            if(buttonValue.equalsIgnoreCase("play")) {
                buttonValue = mPlayer.isPlaying() ? "Pause" : "Play";
            } else if(buttonValue.equalsIgnoreCase("full_screen")) {
                buttonValue = "FullScreen";
            } else if(!buttonValue.equalsIgnoreCase("Cancel") && !buttonValue.equalsIgnoreCase("Apply")) {
                // Tags other than play, full_screen, Cancel and Apply are logged with an empty
                // value.
                buttonValue = "";
            }

            GlobalLog.logEvent("Duration", GlobalLog.getParam("Menu", buttonValue));
        });
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult applyResult) {
        // Logs the applied duration as a normal time string.
        GlobalLog.performSafety(() -> GlobalLog.logEvent("Duration", GlobalLog.getParam("DurationLength", mClipDuration.toTimeString(Time.TimeStringType.NORMAL))));
    }

    @Override
    public boolean defaultUsePlaySeekBar() {
        return true;
    }

    @Override
    public boolean defaultUsePlayTimeLayout() {
        return true;
    }
}
