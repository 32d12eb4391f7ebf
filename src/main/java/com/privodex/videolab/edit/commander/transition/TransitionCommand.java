/*
 * Adds, replaces or removes clip transitions on a MultiTrack as directed by option-map keys.
 * commandTo acts only when a current-clip id is present. It then clears transitions from every
 * clip except the last, applies performCommand to each of those clips, or applies it to the single
 * identified clip. performCommand picks a duration from the options or the preset default and caps
 * it at half of this clip and of the next clip. It sets the start so the transition ends at the
 * clip's end, builds the transition with createTransition and attaches it to the clip.
 */
package com.privodex.videolab.edit.commander.transition;

import com.privodex.geometry.Size;
import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.av.multitrack.transition.TransitionCreator;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.transition.TransitionPresetItem;

import java.util.List;

public class TransitionCommand extends Command {

    // Decode UI 컨트롤에 의한 전환 적용
    public static final String APPLY_ALL_OPTION_KEY = "apply_all";
    public static final String DELETE_ALL_OPTION_KEY = "delete_all";
    public static final String DELETE_OPTION_KEY     = "delete";
    public static final String START_OPTION_KEY      = "transition_start";
    public static final String DURATION_OPTION_KEY   = "transition_duration";
    public static final String SIZE_OPTION_KEY       = "transition_size";
    public static final String TRANSITION_OPTION_KEY = "transition_preset_item";
    public static final String CURRENT_CLIP_OPTION_KEY = "current_clip";
    public static final String HUE_OPTION_KEY = "transition_hue";


    public static final String TAG = "TransitionCommand";

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap optionMap) {

        // The current-clip key gates every branch, including delete-all and apply-all, which then
        // ignore its value.
        if(optionMap.containsKey(CURRENT_CLIP_OPTION_KEY)) {

            if (optionMap == null) return;

            boolean isApplyAll = optionMap.getBoolean(APPLY_ALL_OPTION_KEY, false);

            if(optionMap.getBoolean(DELETE_ALL_OPTION_KEY, false)){

                List<Clip> clips = multiTrack.getClips();
                // The loop stops before the last clip; with 4 clips it clears indices 0 to 2.
                for (int i = 0; i< clips.size()-1; i++)
                    multiTrack.setTransitionToClip(clips.get(i).getIdentifier(), null);

            } else {

                if (isApplyAll) {

                    List<Clip> clips = multiTrack.getClips();
                    for (int i = 0; i < clips.size() - 1; i++) {

                        performCommand(multiTrack, clips.get(i), optionMap);
                    }

                } else {

                    // The current clip is identified by its Long identifier, not by its index.
                    Long currentClipId = optionMap.get(CURRENT_CLIP_OPTION_KEY);

                    Clip clip = multiTrack.getClip(currentClipId);
                    if (clip != null) {

                        performCommand(multiTrack, clip, optionMap);
                    }
                }
            }
        }
    }

    public void performCommand(MultiTrack multiTrack, Clip clip, OptionMap optionMap) {

        // An explicit delete removes the clip's transition regardless of the preset option.
        if(optionMap.getBoolean(DELETE_OPTION_KEY, false)){
            multiTrack.setTransitionToClip(clip.getIdentifier(), null);
        } else {
            TransitionPresetItem transitionPresetItem = optionMap.get(TRANSITION_OPTION_KEY);
            if (transitionPresetItem != null) {
                // A preset named "NONE", in any letter case, removes an existing transition
                // instead of creating one.
                if (transitionPresetItem.getName().equalsIgnoreCase("NONE")) {
                    Log.a("TransitionIssue transitionPresetItem: NONE :" + transitionPresetItem.getName());
                    if(clip.hasTransition()){
                        multiTrack.setTransitionToClip(clip.getIdentifier(), null);
                    }

                } else {
                    Long transitionDuration = optionMap.get(DURATION_OPTION_KEY);
                    if (transitionDuration == null) {
                        transitionDuration = transitionPresetItem.getDefaultDuration().getValue();
                    }
                    // Kept so the shared option map can be restored after this clip's duration is
                    // clamped.
                    final Long requestedDuration = transitionDuration;

                    // 범위가 모자를 경우 클립 당 반 길이의 상한선 설정
                    long currentClipDuration = clip.getDurationPassRanged().getValue();

                    long threshold = 200000L;
                    long halfCurrentClipDuration = currentClipDuration / 2;
                    // Each clip must be at least twice the threshold long. For example, a ranged
                    // duration of 300000 halves to 150000, which is below 200000, so nothing
                    // changes and any old transition stays. A duration of 3000000 halves to
                    // 1500000, which caps a requested 2000000.
                    if(halfCurrentClipDuration >= threshold) {

                        if(halfCurrentClipDuration < transitionDuration) {

                            transitionDuration = halfCurrentClipDuration;
                        }

                        int index = multiTrack.getClipIndex(clip.getIdentifier());
                        List<Clip> clips = multiTrack.getClips();
                        // 마지막 클립이면 다음 클립이 없음
                        Clip clip2 = index + 1 < clips.size() ? clips.get(index + 1) : null;
                        // Without a following clip no transition is created or changed.
                        if(clip2 != null) {

                            long currentClip2Duration = clip2.getDurationPassRanged().getValue();
                            long halfCurrentClip2Duration = currentClip2Duration / 2;

                            // Clip2 존재하면서 조건에 맞는 경우에만
                            if(halfCurrentClip2Duration >= threshold) {

                                // The cap uses the smaller half. With this clip's half at 1500000
                                // and the next clip's at 400000, the duration becomes 400000.
                                if(halfCurrentClip2Duration < transitionDuration) {

                                    transitionDuration = halfCurrentClip2Duration;
                                }

                                // The start is placed so the transition ends at this clip's end.
                                // For example, start 1000000, ranged duration 3000000 and
                                // transition 400000 give 3600000.
                                optionMap.put(START_OPTION_KEY, Time.valueOf(clip.getStart().getValue()+clip.getDurationPassRanged().getValue() - transitionDuration));
                                // The clamped duration is written only while this clip's transition
                                // is created, then the requested duration is put back so that
                                // later clips under apply-all start from the requested value.
                                optionMap.put(DURATION_OPTION_KEY, transitionDuration);

                                Transition transition = createTransition(optionMap);
                                optionMap.put(DURATION_OPTION_KEY, requestedDuration);
                                multiTrack.setTransitionToClip(clip.getIdentifier(), transition);
                                // The track is refreshed after each transition is attached, so
                                // apply-all refreshes once per clip that gets one.
                                multiTrack.refresh();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no preset item is given. Otherwise a duration entry is required, since it
     * is unboxed to a long.
     */
    public static Transition createTransition(OptionMap options) {

        TransitionPresetItem item = options.get(TRANSITION_OPTION_KEY);
        if (item != null) {

            // Apply 자체에서 사이즈 전송
            Size transitionSize = options.get(SIZE_OPTION_KEY);


            // 전송 길이 처리
            long duration = (long) options.get(DURATION_OPTION_KEY);
            Time transitionDuration = Time.valueOf(duration);


            // 전송 시작 처리
            Time transitionStart = Time.zero();

            // Without a start entry the transition range begins at time zero.
            if (options.containsKey(START_OPTION_KEY)) {

                transitionStart = options.getTime(START_OPTION_KEY);
            }

            // 전송 적용
            Transition transition = TransitionCreator.createTransition(item, new TimeRange(transitionStart, transitionDuration), transitionSize, options);
            return transition;

        } else {

            return null;
        }
    }
}
