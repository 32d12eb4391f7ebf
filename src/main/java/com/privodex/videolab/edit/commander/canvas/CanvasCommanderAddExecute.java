/*
 * Static helpers that turn canvas menu actions into commander tasks. The ratio change goes to the
 * whole track as "horizontal" and "vertical" options, which CanvasCommand reads to resize the
 * project. Preset and glass strength go to a single clip as option values. The transform helpers
 * either edit the commander's shared mCurrentTransform in place or replace it, then issue a clip
 * task with an empty option map. Every helper runs the optional onFinish from the task's
 * completion callback, whatever the completion flag says.
 */
package com.privodex.videolab.edit.commander.canvas;

import com.privodex.geometry.Ratio;
import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.List;

public class CanvasCommanderAddExecute {

    ///
    /// Execute
    ///

    public static void executeFormat(CanvasCommander commander,
                                     Ratio size,
                                     Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // 비율을 변경합니다.
        commander.taskCommandToTrack(OptionMap.getMap("horizontal", size.horizontal,
                                                      "vertical", size.vertical),
                (completed) -> {
                    if(onFinish != null) {
                        onFinish.run();
                    }
                });

        // UI 반영.
        commander.refreshEditingTrack(false);
        // Both UI refreshes are called right after the task is issued, not from the completion
        // callback, so they do not wait for onFinish.
        commander.refreshPlayLayoutRatio();
    }

    public static void executePresetItem(CanvasCommander commander,
                                         MultiTrack multiTrack,
                                         Clip clip,
                                         PresetItem preset,
                                         Runnable onFinish) {
        // Delegates with -1 as the tag when the caller has none.
        executePresetItem(commander, multiTrack, clip, preset, onFinish, -1);
    }

    public static void executePresetItem(CanvasCommander commander,
                                         MultiTrack multiTrack,
                                         Clip clip,
                                         PresetItem preset,
                                         Runnable onFinish,
                                         int tag) {
        // 현재 시간을 체크합니다.
        Time.now();

        // The preset travels under "canvas-preset", which CanvasCommand copies onto the canvas
        // layer. The "tag" entry is not among the keys that the layer-level commandTo copies.
        commander.taskCommandToClip(clip,
                                    OptionMap.getMap("canvas-preset", preset,
                                                     "tag", tag),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeGlassStrength(CanvasCommander commander,
                                            MultiTrack multiTrack,
                                            Clip clip,
                                            float strength,
                                            Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // The strength is passed under the generic "values" key as a one-element list; for
        // example, 0.8F becomes [0.8].
        List<Float> floatList = new ArrayList<Float>();
        floatList.add(strength);

        commander.taskCommandToClip(clip,
                                    OptionMap.getMap("values", floatList),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeTransformAspectFill(CanvasCommander commander,
                                                  MultiTrack multiTrack,
                                                  Clip alphaClip,
                                                  Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // The fill scale divides the larger ratio by the smaller, so s is never below 1 for
        // positive sizes. For example, a 1920x1080 clip (1.778) on a 1080x1920 canvas (0.5625)
        // gives s = 3.16, and a 4:3 clip (1.333) on a 16:9 canvas (1.778) gives s = 1.333.
        double clipRatio = (double) (alphaClip.getNaturalSize().width / alphaClip.getNaturalSize().height);
        double canvasRatio = (double) (multiTrack.getSize().width / multiTrack.getSize().height);

        double s; // scale to fill the canvas

        if(clipRatio > canvasRatio) {
            s = clipRatio / canvasRatio;
        } else {
            s =  canvasRatio / clipRatio;
        }

        // Rotation and translation are cleared so that only the scale applies. x and y get the
        // same factor, keeping the clip's proportions, and z stays 1.
        commander.mCurrentTransform.setDegree(0D);
        commander.mCurrentTransform.translate.x = 0D;
        commander.mCurrentTransform.translate.y = 0D;
        commander.mCurrentTransform.translate.z = 0D;
        commander.mCurrentTransform.scale.sx = s;
        commander.mCurrentTransform.scale.sy = s;
        commander.mCurrentTransform.scale.sz = 1D;

        // The edit itself lives in commander.mCurrentTransform, set above; the task carries an
        // empty option map.
        commander.taskCommandToClip(alphaClip,
                                    OptionMap.getMap(),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeTransformAspectFit(CanvasCommander commander,
                                                 MultiTrack multiTrack,
                                                 Clip alphaClip,
                                                 Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // Fit ignores the clip and canvas sizes. It returns the transform to zero rotation, zero
        // translation and unit scale.
        commander.mCurrentTransform.setDegree(0D);
        commander.mCurrentTransform.translate.x = 0D;
        commander.mCurrentTransform.translate.y = 0D;
        commander.mCurrentTransform.translate.z = 0D;
        commander.mCurrentTransform.scale.sx = 1D;
        commander.mCurrentTransform.scale.sy = 1D;
        commander.mCurrentTransform.scale.sz = 1D;

        commander.taskCommandToClip(alphaClip,
                                    OptionMap.getMap(),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeTransformStraighten(CanvasCommander commander,
                                                  MultiTrack multiTrack,
                                                  Clip alphaClip,
                                                  Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // Only the rotation is reset; translation and scale keep their current values.
        commander.mCurrentTransform.setDegree(0D);

        commander.taskCommandToClip(alphaClip,
                                    OptionMap.getMap(),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeTransformCenter(CanvasCommander commander,
                                              MultiTrack multiTrack,
                                              Clip alphaClip,
                                              Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // Only the translation is zeroed; rotation and scale are kept.
        commander.mCurrentTransform.translate.x = 0D;
        commander.mCurrentTransform.translate.y = 0D;
        commander.mCurrentTransform.translate.z = 0D;

        commander.getEditingCommand(null, Command.Mode.CLIP);

        commander.taskCommandToClip(alphaClip,
                                    OptionMap.getMap(),
                                    (complete) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeTransformChange(CanvasCommander commander,
                                              MultiTrack multiTrack,
                                              Clip clip,
                                              Transform3D transform,
                                              Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // The commander now holds the caller's own object. Later in-place edits by the fit, fill,
        // straighten and centre helpers therefore also change the instance the caller passed in.
        commander.mCurrentTransform = transform;
        commander.taskCommandToClip(clip,
                                    OptionMap.getMap(),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

    public static void executeTransformReset(CanvasCommander commander,
                                             MultiTrack multiTract,
                                             Clip clip,
                                             Runnable onFinish) {
        // 현재 시간을 체크합니다.
        Time.now();

        // Unlike fit, this replaces the transform reference instead of editing the current object.
        // A transform previously handed in through executeTransformChange is left untouched.
        commander.mCurrentTransform = Transform3D.identity();
        commander.taskCommandToClip(clip,
                                    OptionMap.getMap(),
                                    (completed) -> {
                                        if(onFinish != null) {
                                            onFinish.run();
                                        }
                                    });
    }

}
