/*
 * Applies canvas edits to a multitrack project and to a layer group. The track-level commandTo
 * changes the project's aspect ratio and pixel size from the "horizontal" and "vertical" options,
 * then pushes the new size into every text addon of the design groups. The layer-level commandTo
 * rebuilds the option map of a "canvas" operation layer from the given options. Type maps the
 * canvas menu entries to parse keys, localized names and fixed English labels.
 */
package com.privodex.videolab.edit.commander.canvas;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.SizeF;
import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableToString;
import com.privodex.preset.animation.AnimationPresetValue;

public class CanvasCommand extends Command {

    ///
    /// Enumeration
    ///

    public enum Type implements ParsableToString {

        FORMAT           ("format"),
        RESIZE           ("resize"),
        BACKGROUND       ("background"),
        TEST             ("test"),

        NONE             ("none");

        private String mKey;

        Type(String key) {
            mKey = key;
        }

        public String asKey() {
            return mKey;
        }

        public String asName() {

            switch(this) {

                case FORMAT                : return GlobalResource.getString("canvas_format");
                case RESIZE                : return GlobalResource.getString("canvas_resize");
                case BACKGROUND            : return GlobalResource.getString("canvas_background");

                default                    : return "";
            }
        }

        public String asFlurryString() {

            switch(this) {

                case FORMAT                : return "Format";
                case RESIZE                : return "Resize";
                case BACKGROUND            : return "Background";

                default                    : return "";
            }
        }

        /**
         * This is a linear, case-sensitive scan. An unknown or null key yields NONE; for example,
         * "Resize" returns NONE because only "resize" matches.
         */
        public static Type fromKey(String key) {
            for(Type type: values()) {
                if(type.asKey().equals(key)) {
                    return type;
                }
            }
            return NONE;
        }

        @Override
        public String toParsableString() {
            return mKey;
        }

        /**
         * Returns the localized name, so TEST and NONE print as empty strings.
         */
        @Override
        public String toString() {
            return asName();
        }
    }

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap map) {
        // A clip command (fit, fill, centre, straighten) reaches its clip through the base.
        super.commandTo(multiTrack, map);

        // Both keys are needed. With only one of them, the base command still runs, but the size,
        // the ratio and the text addons stay unchanged. The Ratio is converted to a pixel size at
        // the standard video length before being stored.
        if(map.containsKey("vertical") && map.containsKey("horizontal")) {
            Ratio size = new Ratio();
            size.horizontal = map.getInt("horizontal");
            size.vertical   = map.getInt("vertical");

            SizeF videoSize = size.getSizeF(GlobalFeature.getStandardVideoLength());
            multiTrack.setSize(videoSize);
            multiTrack.setRatio(size);

            // Only TextAddon instances inside DESIGN groups are touched. Each one receives the new
            // video size under its letter text's "size" option.
            for(AddonTrackGroup addonTrackGroup: multiTrack.getSortedAddonTrackGroups()) {
                if(addonTrackGroup.getType() == AddonTrackGroup.Type.DESIGN) {
                    for(Addon addon: addonTrackGroup.getAddons()) {
                        if(addon instanceof TextAddon) {
                            TextAddon textAddon = (TextAddon) addon;
                            textAddon.getLetterText().editOptionMap("size", videoSize);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap option) {

        // An existing operation layer is reused only when its type is "canvas". Otherwise,
        // including when there is no layer at all, a new canvas layer named by getLayerName takes
        // its place.
        Layer mainCanvasLayer = layerGroup.getOperationLayer();

        Layer backgroundLayer;

        if(mainCanvasLayer == null) {
            backgroundLayer = Layer.getLayer("canvas", getLayerName(), "canvas");
        }
        else {
            if(!"canvas".equals(mainCanvasLayer.getType())) {
                backgroundLayer = Layer.getLayer("canvas", getLayerName(), "canvas");
            }
            else {
                backgroundLayer = mainCanvasLayer;
            }
        }

        // Canvas Layer에 설정 값을 넣습니다.
        OptionMap backgroundOption = new OptionMap();

        // Effect가 존재한다면 유지하도록 합니다.
        if(mainCanvasLayer != null && mainCanvasLayer.getOptionMap() != null) {
            OptionMap mainCanvasOption = mainCanvasLayer.getOptionMap();

            // AnimationPresetValue.
            if(mainCanvasOption.containsKey("canvas-animation")) {
                // Only the animation survives from the old layer, and it is read even when that
                // layer was not of canvas type. A value of any other type under this key throws
                // ClassCastException.
                backgroundOption.put("canvas-animation", (AnimationPresetValue) mainCanvasOption.get("canvas-animation"));
            }
        }

        // Each of the five canvas keys is copied only if present, and the map starts empty. A key
        // missing from option is therefore dropped from the layer rather than kept from its
        // previous settings.
        if(option.containsKey("canvas-preset")) {
            backgroundOption.put("canvas-preset", option.get("canvas-preset"));
        }

        if(option.containsKey("canvas-transform")) {
            backgroundOption.put("canvas-transform", option.get("canvas-transform"));
        }

        if(option.containsKey("canvas-hue")) {
            backgroundOption.put("canvas-hue", option.get("canvas-hue"));
        }

        if(option.containsKey("canvas-angle")) {
            backgroundOption.put("canvas-angle", option.get("canvas-angle"));
        }

        if(option.containsKey("canvas-scale")) {
            backgroundOption.put("canvas-scale", option.get("canvas-scale"));
        }

        // The new map replaces the layer's previous map wholesale.
        backgroundLayer.setOptionMap(backgroundOption);

        if(backgroundLayer != null) {
            layerGroup.setOperationLayer(backgroundLayer);
        }
    }

}
