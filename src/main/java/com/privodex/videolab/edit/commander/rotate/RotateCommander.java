/*
 * Lets the user rotate or flip one clip on a track and logs each button press as a "Rotate" event.
 * initChildBack wires the buttons to onClick, copies every editing clip's rotation and flip into
 * parallel original and editing Value lists, and targets the clip at the player's current time.
 * onClick derives new values from the editing target's Value, packs them as [rotation, flip] under
 * "values" and passes them with the target clip to taskCommandToClip; RotateCommand reads that
 * list layout. After a timeline selection or a task change, refreshTargetValue re-targets the
 * timeline's selected clip and re-reads its values.
 */
package com.privodex.videolab.edit.commander.rotate;

import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.geometry.Flip;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;

import java.util.ArrayList;
import java.util.List;

public class RotateCommander extends TrackCommander implements View.OnClickListener {

    /**
     * Clip the buttons act on: first the one at the player's current time, later the one selected
     * in the timeline.
     */
    protected Clip mTargetClip;
    /**
     * Position of mTargetClip in the track, also used to pick its entries from mOriginalValues and
     * mEditingValues.
     */
    protected int mTargetIndex;

    /**
     * Both point into the lists below; only the editing target is re-read from its clip by
     * refreshTargetValue, so the original keeps the values seen at init.
     */
    public Value mOriginalTargetValue, mEditingTargetValue;
    /**
     * One entry per clip in mEditingClips, in that order, filled once in initChildBack.
     */
    public List<Value> mOriginalValues, mEditingValues;

    //region CommanderInterface ///////////////////////////////////////////////////////////////////

    @Override
    public String defaultTitle() {
        return GlobalResource.getString("rotate");
    }

    @Override
    public int defaultNoticeMarginHeight() {
        return GlobalResource.getPxInt(-55.0f);
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_rotate_commander;
    }

    @Override
    public Class defaultCommandClass() {
        return RotateCommand.class;
    }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // Wires button clicks first; this does nothing when the content layout is absent.
        initRotateButtons();

        mOriginalValues = new ArrayList<>();
        mEditingValues = new ArrayList<>();

        Time currentTime = PlayerService.service().getTime();
        // The first target is whichever clip covers the player's current time, not a timeline
        // selection.
        Clip selectedClip = mTrack.getClipAt(currentTime);

        // The cast needs the clip at that time to be an AssetClip; any other Clip subtype throws
        // ClassCastException here.
        mTargetClip = (AssetClip) selectedClip;
        // Looked up by identifier so the index matches the clip's position in the track.
        mTargetIndex = mTrack.getClipIndex(selectedClip.getIdentifier());

        // Separate Value objects in each list keep the originals fixed when editing values are
        // changed in place.
        for (Clip clip : mEditingClips) {
            mOriginalValues.add(new Value(clip));
            mEditingValues.add(new Value(clip));
        }

        // mTargetIndex must be below the number of editing clips, or get throws
        // IndexOutOfBoundsException.
        mEditingTargetValue = mEditingValues.get(mTargetIndex);
        mOriginalTargetValue = mOriginalValues.get(mTargetIndex);
    }
    /**
     * Only direct ImageView children of the wrap layout get this listener; nested views and other
     * view types are skipped, and each such ImageView routes to onClick whatever its id.
     */
    private void initRotateButtons() {

        if (mContentLayout != null) {

            RefConstraintLayout contentLayout = mContentLayout.findViewById(R.id.av_rotate_content_wrap_layout);

            int viewCount = contentLayout.getChildCount();
            for (int i = 0; i < viewCount; ++i) {

                if (contentLayout.getChildAt(i) instanceof ImageView) {

                    ImageView buttonImageView = (ImageView) contentLayout.getChildAt(i);
                    buttonImageView.setOnClickListener(this);
                }
            }
        }

    }
    /**
     * Builds the command options from the editing target's current rotation and flip, changed by
     * the pressed button; an id not handled here yields the current values unchanged.
     */
    private OptionMap getValueMap(int viewId) {

        OptionMap optionMap = OptionMap.getMap();

        List<Number> valueList = new ArrayList<>();

        // The cast drops fractional degrees, e.g. 45.7 becomes 45.
        int rotation = (int) mEditingTargetValue.rotation;
        int flip = mEditingTargetValue.flip;

        if (viewId == R.id.av_rotate_reset) {
            rotation = 0;
            flip = Flip.NONE.asInt();

        } else if (viewId == R.id.av_rotate_left) {
            // For a rotation in 0..359, adding 270 turns it 90 degrees counterclockwise without a
            // negative remainder: 0 becomes 270, and 90 becomes 0.
            rotation = rotation + 270; // -90
            rotation = rotation % 360;

        } else if (viewId == R.id.av_rotate_right) {
            // Example: 270 + 90 = 360, which % 360 wraps to 0.
            rotation = rotation + 90;
            rotation = rotation % 360;

        } else if (viewId == R.id.av_rotate_horizon) {
            // Combines the current flip with the horizontal axis through Flip.flip and stores the
            // integer form again; rotation is kept.
            flip = Flip.fromInt(flip).flip(Flip.HORIZONTAL).asInt();

        } else if (viewId == R.id.av_rotate_vertical) {
            flip = Flip.fromInt(flip).flip(Flip.VERTICAL).asInt();
        }

        // Order and types must match RotateCommand: index 0 is read with doubleValue, index 1 with
        // intValue.
        valueList.add(Double.valueOf(rotation));
        valueList.add(flip);

        optionMap.put("values", valueList);
        optionMap.put("refresh_track", true);

        return optionMap;
    }
    /**
     * Re-targets from the timeline's selected index and refreshes that index's editing Value from
     * the track's clip; without a timeline layout the current target is kept.
     */
    private void refreshTargetValue(MultiTrack track) {

        if (mTimelineLayout != null) {
            mTargetIndex = mTimelineLayout.getSelectedClipIndex();
            mTargetClip = track.getClips().get(mTargetIndex);
            mEditingTargetValue = mEditingValues.get(mTargetIndex);
            // Updating in place keeps the list entry and mEditingTargetValue the same object.
            mEditingTargetValue.change(mTargetClip);
            mOriginalTargetValue = mOriginalValues.get(mTargetIndex);
        }
    }

    @Override
    public void onClick(View view) {

        // The press is logged before any command is sent.
        buttonEventLogWithId(view.getId());

        // Only reset shows a notice; the command below is sent for every clicked button, reset
        // included.
        if (view.getId() == R.id.av_rotate_reset) {
            String message = GlobalResource.getString("reset");
            CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, message, false, true, true);
        }
        // 트랙 세그먼트 값 적용
        taskCommandToClip(mTargetClip, getValueMap(view.getId()));

        timelinePositionToCurrentTimeAfterStopPlayer(null);
    }
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region TimelineLayout ///////////////////////////////////////////////////////////////////////

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        super.onTimelineClipLayoutSelected(timelineLayout, clipLayout, clip);

        // Selecting the layout comes before refreshTargetValue, which reads the timeline's
        // selected index.
        timelineLayout.performSelectClipLayout(clipLayout);
        refreshTargetValue(mEditingTrack);


        timelinePositionToCurrentTimeAfterStopPlayer(null);
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region CommandTaskeEvent ////////////////////////////////////////////////////////////////////

    @Override
    public void onChangeTask(CommandTask task, int taskId, Command command, MultiTrack editingTrack, OptionMap optionMap) {
        super.onChangeTask(task, taskId, command, editingTrack, optionMap);
        // Re-reads the target after each task, so the next press starts from the values the clip
        // holds then, e.g. two right presses give 90 and then 180.
        refreshTargetValue(mEditingTrack);
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region Base Event ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // Every control view needs a tag; a null tag throws NullPointerException before the base
        // handler runs.
        buttonEventLogWithTag(view.getTag().toString());
        super.onControlLayout(controlLayout, view);
    }

    @Override
    public void performApply() {
        // Logged before delegating to the base class.
        buttonEventLogWithTag("Apply");
        super.performApply();
    }

    @Override
    public void performBack() {
        buttonEventLogWithTag("Cancel");
        super.performBack();
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region Event Log ////////////////////////////////////////////////////////////////////////////

    private void buttonEventLogWithId(int viewId) {

        // Ids not matched below log an empty Menu value.
        String buttonTagType = "";

        if (viewId == com.privodex.R.id.av_play_button) {
            // The label follows the playing state at the moment of the click: "Play" when not
            // playing, "Pause" otherwise.
            buttonTagType = !mPlayer.isPlaying() ? "Play":"Pause";

        } else if (viewId == R.id.av_rotate_reset) {
            buttonTagType = "Reset";

        } else if (viewId == R.id.av_rotate_left) {
            buttonTagType = "CounterClockwise";

        } else if (viewId == R.id.av_rotate_right) {
            buttonTagType = "Clockwise";

        } else if (viewId == R.id.av_rotate_horizon) {
            buttonTagType = "HorizontalFlip";

        } else if (viewId == R.id.av_rotate_vertical) {
            buttonTagType = "VerticalFlip";

        }

        GlobalLog.logEvent("Rotate", GlobalLog.getParam("Menu", buttonTagType));
    }
    private void buttonEventLogWithTag(String buttonTag) {

        String buttonTagType = buttonTag;

        // Known tags map to fixed labels; Cancel and Apply pass through as given, and any other
        // tag is logged as an empty string.
        if (buttonTag.equalsIgnoreCase("play")) {
            buttonTagType = !mPlayer.isPlaying() ? "Play":"Pause";

        } else if (buttonTag.equalsIgnoreCase("full_screen")) {
            buttonTagType = "FullScreen";

        } else if (buttonTag.equalsIgnoreCase("Cancel") || buttonTag.equalsIgnoreCase("Apply")) {

        } else {
            buttonTagType = "";
        }

        GlobalLog.logEvent("Rotate", GlobalLog.getParam("Menu", buttonTagType));
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public class Value {

        /**
         * Rotation in degrees and flip in Flip's integer form, copied from a clip.
         */
        public double rotation;
        public int flip;

        /**
         * Copies the clip's rotation and flip at construction.
         */
        public Value(Clip clip) {
            change(clip);
        }

        /**
         * Returns a new [rotation, flip] list in the order RotateCommand reads, rotation boxed as
         * Double and flip as Integer.
         */
        public List<Number> getValues() {
            List<Number> values = new ArrayList<>();

            values.add(rotation);
            values.add(flip);

            return values;
        }

        /**
         * Overwrites both fields from the clip; the flip is stored through asInt so Flip.fromInt
         * can rebuild it.
         */
        public void change(Clip clip) {
            rotation = clip.getRotation();
            flip = clip.getFlip().asInt();
        }
    }
}
