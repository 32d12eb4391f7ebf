/*
 * Writes canvas options (preset, hue, angle, scale, transform and animation) into a layer group's
 * operation layer. The MultiTrack overload builds a separate option map for each clip and passes
 * animation values through AnimationPresetValue.value before handing the map to the LayerGroup
 * overload. That overload resolves each key in priority order: the incoming value, else the
 * layer's existing value, else a default. It then replaces the layer's option map with the result.
 * For clips, the animation duration is capped at the clip's natural duration.
 */
package com.privodex.videolab.edit.commander.animation;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.preset.color.ColorPresetData;

public class AnimationCommand extends Command {

    @Override
    public String getLayerName() {
        // Passed as the second argument to Layer.getLayer whenever a new canvas layer is created.
        return "CanvasCommand";
    }

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap list) {
        // Clip 별로 따로 적용해야 하므로 오버라이드 해줌.

        for (Clip clip: multiTrack.getClips()) {

            // nonItem의 duration값이 변경되야하므로 새롭게 생성
            OptionMap optionMap = new OptionMap();
            for (String key: list.keySet()) {
                if (list.containsKey(key)) {
                    Object value = list.get(key);
                    if (value instanceof AnimationPresetValue) {
                        // Only animation values are passed through AnimationPresetValue.value for
                        // each clip; every other value object is put by reference, so all clips'
                        // maps share it.
                        optionMap.put(key, AnimationPresetValue.value((AnimationPresetValue) value));
                    } else {
                        optionMap.put(key, value);
                    }
                }
            }
            commandTo(clip, optionMap);
        }
    }

    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap list) {

        // An existing operation layer is reused only if its type is "canvas"; otherwise, including
        // when there is none, a new canvas layer is fetched and later replaces the old one on the
        // group.
        Layer layer = layerGroup.getOperationLayer();
        if (layer == null) {
            layer = Layer.getLayer("canvas", getLayerName(), "canvas");
        } else {
            if (!"canvas".equals(layer.getType())) {
                layer = Layer.getLayer("canvas", getLayerName(), "canvas");
            }
        }

        // If no layer was obtained, nothing is written and the group keeps its current operation
        // layer.
        if (layer != null) {

            OptionMap originalOptionMap = layer.getOptionMap();
            // A new map is filled instead of editing originalOptionMap, so keys other than the six
            // handled below are not carried into the layer's new map.
            OptionMap optionMap = new OptionMap();

            // PresetItem.
            if (list.containsKey("canvas-preset")) {
                // Every key follows the same order. For example, if list holds only canvas-hue
                // 30.0 and the layer's map had canvas-scale 1.5, the result has hue 30.0, scale
                // 1.5 and defaults for preset, angle, transform and animation.
                optionMap.put("canvas-preset", list.get("canvas-preset"));
            } else if (originalOptionMap.containsKey("canvas-preset")) {
                optionMap.put("canvas-preset", originalOptionMap.get("canvas-preset"));
            } else {
                optionMap.put("canvas-preset", ColorPresetData.defaultNoneItem());
            }

            // Hue.
            if (list.containsKey("canvas-hue")) {
                optionMap.put("canvas-hue", list.get("canvas-hue"));
            } else if (originalOptionMap.containsKey("canvas-hue")) {
                optionMap.put("canvas-hue", originalOptionMap.get("canvas-hue"));
            } else {
                optionMap.put("canvas-hue", 0.0);
            }

            // Angle.
            if (list.containsKey("canvas-angle")) {
                optionMap.put("canvas-angle", list.get("canvas-angle"));
            } else if (originalOptionMap.containsKey("canvas-angle")) {
                optionMap.put("canvas-angle", originalOptionMap.get("canvas-angle"));
            } else {
                optionMap.put("canvas-angle", GLRenderColorPreset.AngleType.DEG_0);
            }

            // Zoom Level.
            if (list.containsKey("canvas-scale")) {
                optionMap.put("canvas-scale", list.get("canvas-scale"));
            } else if (originalOptionMap.containsKey("canvas-scale")) {
                optionMap.put("canvas-scale", originalOptionMap.get("canvas-scale"));
            } else {
                optionMap.put("canvas-scale", 0.0);
            }

            // Transform.
            Transform3D transform3D;
            if (list.containsKey("canvas-transform")) {
                // A new Transform3D is built from the source object instead of storing the source
                // object itself in the new map.
                transform3D = new Transform3D((Transform3D) list.get("canvas-transform"));
            } else if (originalOptionMap.containsKey("canvas-transform")) {
                transform3D = new Transform3D((Transform3D) originalOptionMap.get("canvas-transform"));
            } else {
                transform3D = new Transform3D();
            }
            optionMap.put("canvas-transform", transform3D);

            // Animation.
            AnimationPresetValue animationPresetValue;
            if (list.containsKey("canvas-animation")) {
                AnimationPresetValue curAnimationPresetValue = (AnimationPresetValue) list.get("canvas-animation");
                // As with the transform, a new AnimationPresetValue is constructed from the found
                // value before its duration may be changed below.
                animationPresetValue = new AnimationPresetValue(curAnimationPresetValue);
            } else if (originalOptionMap.containsKey("canvas-animation")) {
                AnimationPresetValue originalAnimationPresetValue = (AnimationPresetValue) originalOptionMap.get("canvas-animation");
                animationPresetValue = new AnimationPresetValue(originalAnimationPresetValue);
            } else {
                animationPresetValue = AnimationPresetData.noneValue();
            }

            // Only clips get the duration cap. For example, an animation duration of 3.0 on a clip
            // whose natural duration is 2.0 is set to the clip's duration, while 2.0 or less is
            // kept as is.
            if (layerGroup instanceof Clip) {
                Clip clip = (Clip) layerGroup;

                // 상위 Clip의 duration이 변경될 경우 하위 nonItem의 duration도 변경되야하므로
                // 만약 상위 Clip의 duration이 변경되었을 경우 nonItem direction의 길이보다
                // 상위 Clip의 길이가 작아지는 경우가 발생할 수 있으므로 Clip의 길이가 작아질경우
                // nonItem의 direction value또한 Clip의 길이에 맞게 변경해야하므로.
                if (animationPresetValue.getDuration().getValue() > clip.getNaturalDuration().getValue()) {
                    animationPresetValue.setDuration(clip.getNaturalDuration());
                }
            }

            optionMap.put("canvas-animation", animationPresetValue);

            // The merged map goes on the layer first, and then the layer becomes the group's
            // operation layer; for a reused canvas layer this second call sets the same object
            // again.
            layer.setOptionMap(optionMap);
            layerGroup.setOperationLayer(layer);
        }
    }
}
