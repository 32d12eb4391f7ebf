/*
 * Maps each adjustment option to a slot in one of four filter layers ("light", "color", "sharpen",
 * "vignetting") and converts values between the form stored in the layer and the form shown on the
 * seek bar. Reading goes through asLayerValues(Clip, String, boolean), which takes the clip's
 * input layer or the defaults, shifts contrast down by 1 and scales hue up by 3.6.
 * asLayerValues(Clip, String, float) writes one option's seek value into that list and reverses
 * both changes. asSeekBarValue, asLogValue and isChanged all read through these lists, and the
 * min/max, label and log helpers describe how each option is shown.
 */
package com.privodex.videolab.edit.commander.adjust;

import androidx.annotation.NonNull;

import com.privodex.GR;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RESET belongs to no layer: asLayerType returns null for it, and fromString falls back to it.
 */
public enum AdjustOption {

    RESET,
    BRIGHTNESS,
    CONTRAST,
    FADE,
    HIGHLIGHTS,
    SHADOWS,
    HUE,
    SATURATION,
    VIBRANCE,
    COLOR_TEMP,
    TINT,
    SHARPEN,
    VIGNETTING;


    /**
     * Case-insensitive. Highlights and shadows are matched only by the singular strings
     * "HIGHLIGHT" and "SHADOW". Any other string falls back to RESET, including the constant names
     * HIGHLIGHTS and SHADOWS.
     */
    public static AdjustOption fromString(@NonNull String value) {
        if (value.equalsIgnoreCase("RESET")) {
            return RESET;
        } else if (value.equalsIgnoreCase("BRIGHTNESS")) {
            return BRIGHTNESS;
        } else if (value.equalsIgnoreCase("CONTRAST")) {
            return CONTRAST;
        } else if (value.equalsIgnoreCase("FADE")) {
            return FADE;
        } else if (value.equalsIgnoreCase("HIGHLIGHT")) {
            return HIGHLIGHTS;
        } else if (value.equalsIgnoreCase("SHADOW")) {
            return SHADOWS;
        } else if (value.equalsIgnoreCase("HUE")) {
            return HUE;
        } else if (value.equalsIgnoreCase("SATURATION")) {
            return SATURATION;
        } else if (value.equalsIgnoreCase("VIBRANCE")) {
            return VIBRANCE;
        } else if (value.equalsIgnoreCase("COLOR_TEMP")) {
            return COLOR_TEMP;
        } else if (value.equalsIgnoreCase("TINT")) {
            return TINT;
        } else if (value.equalsIgnoreCase("SHARPEN")) {
            return SHARPEN;
        } else if (value.equalsIgnoreCase("VIGNETTING")) {
            return VIGNETTING;
        } else {
            return RESET;
        }

    }

    /**
     * For "light" and "color", index picks the slot in the order of the layer's value list (0 to
     * 4). For "sharpen" and "vignetting" the index is ignored. An index outside 0 to 4, or an
     * unknown or null type, returns null.
     */
    public static AdjustOption fromLayerType(String layerType, int index) {
        if ("light".equals(layerType)) {
            if (index == 0) {
                return BRIGHTNESS;
            } else if (index == 1) {
                return CONTRAST;
            } else if (index == 2) {
                return FADE;
            } else if (index == 3) {
                return HIGHLIGHTS;
            } else if (index == 4) {
                return SHADOWS;
            }
        } else if ("color".equals(layerType)) {
            if (index == 0) {
                return HUE;
            } else if (index == 1) {
                return SATURATION;
            } else if (index == 2) {
                return VIBRANCE;
            } else if (index == 3) {
                return COLOR_TEMP;
            } else if (index == 4) {
                return TINT;
            }
        } else if ("sharpen".equals(layerType)) {
            return SHARPEN;
        } else if ("vignetting".equals(layerType)) {
            return VIGNETTING;
        }
        return null;
    }

    /**
     * Defaults are in layer form, one per slot. "light" is [0, 1, 0, 0, 0] because contrast sits
     * at index 1 and is stored around 1. A null or unknown type gives an empty list; for RESET,
     * asDefaultValue gets that empty list and never indexes it.
     */
    public static List<Double> asDefaultValues(String layerType) {
        List<Double> result = new ArrayList<Double>();

        if (layerType != null) {
            if (layerType.equals("light")) {
                result.add(0d);
                result.add(1d);
                result.add(0d);
                result.add(0d);
                result.add(0d);
            } else if (layerType.equals("color")) {
                result.add(0d);
                result.add(0d);
                result.add(0d);
                result.add(0d);
                result.add(0d);
            } else if (layerType.equals("sharpen")) {
                result.add(0d);
            } else if (layerType.equals("vignetting")) {
                result.add(0d);
            }
        }

        return result;
    }

    /**
     * This name is used by asLayerValues to find the layer on a clip. An unknown or null type
     * gives "Command".
     */
    public static String asLayerName(String layerType) {
        if ("light".equals(layerType)) {
            return "LightCommand";
        } else if ("color".equals(layerType)) {
            return "ColorCommand";
        } else if ("sharpen".equals(layerType)) {
            return "SharpenCommand";
        } else if ("vignetting".equals(layerType)){
            return "VignettingCommand";
        } else {
            return "Command";
        }
    }

    /**
     * Unlike asLayerName, an unknown or null type gives null here.
     */
    public static String asTag(String layerType) {
        if ("light".equals(layerType)) {
            return "Light";
        } else if ("color".equals(layerType)) {
            return "Color";
        } else if ("sharpen".equals(layerType)) {
            return "Sharpen";
        } else if ("vignetting".equals(layerType)){
            return "Vignetting";
        } else {
            return null;
        }
    }

    /**
     * The layer comes from the clip's input location. The defaults are used instead when the clip
     * is null, no such layer exists or usingDefaultValues is true. layerType must not be null,
     * since equals is called on it below.
     */
    public static List<Double> asLayerValues(Clip clip, String layerType, boolean usingDefaultValues) {
        String layerName = asLayerName(layerType);

        Layer layer = clip != null ? clip.getLayerContains(layerName, Layer.Location.INPUT) : null;

        List<Double> values = null;

        if (layer != null && !usingDefaultValues) {
            values = layer.getValues();
        } else {
            values = asDefaultValues(layerType);
        }

        // Contrast is stored around 1 but shown around 0, so a stored 1.25 reads as 0.25. The list
        // is changed in place and needs at least two entries.
        if (layerType.equals("light")) {
            values.set(1, values.get(1) - 1);
        } else if (layerType.equals("color")) {
            // Hue is stored on 0 to 1 and shown on 0 to 3.6, matching asMaxSeekBarValue; a stored
            // 0.5 reads as 1.8. Zero and negative values pass through unscaled.
            if (values.get(0) > 0) {
                values.set(0, values.get(0) * (360f / 100f));
            }
        }

        return values;
    }

    public boolean isReset() {
        return this == RESET;
    }

    /**
     * Both values are in seek bar form, times 100, truncated toward zero. Example for FADE, whose
     * default is 0: 0.009 becomes 0 and counts as unchanged, 0.012 becomes 1 and counts as
     * changed, and -0.009 also becomes 0.
     */
    public boolean isChanged(double value) {
        double defaultValue = asDefaultValue();

        // CONTRAST의 기본값은 레이어 값 기준(1)이므로 1을 빼서 비교함
        int limit1 = (int)((this == CONTRAST ? defaultValue - 1.0 : defaultValue) * 100 );
        int limit2 = (int)(value * 100);

        // 100을 곱해 int로 비교하여 0.01 미만의 오차는 무시함
        return limit1 != limit2;
    }

    /**
     * Returns the constant name, e.g. "COLOR_TEMP".
     */
    public String asString() {
        return this.toString();
    }

    /**
     * RESET returns null, and asDefaultValues then gives an empty list.
     */
    public String asLayerType() {
        if (this == BRIGHTNESS
                || this == CONTRAST
                || this == FADE
                || this == HIGHLIGHTS
                || this == SHADOWS) {
            return "light";

        } else if (this == HUE
                || this == SATURATION
                || this == VIBRANCE
                || this == COLOR_TEMP
                || this == TINT) {
            return "color";

        } else if (this == SHARPEN){
            return "sharpen";

        } else if (this == VIGNETTING) {
            return "vignetting";

        } else {
            return null;
        }
    }

    /**
     * With hasSubTitle, the result is the GR.string title, a space and the value formatted as
     * HUNDRED_NORMAL. Otherwise it is only the value formatted as HUNDRED_NORMAL2. RESET keeps an
     * empty title.
     */
    public String asSeekBarValueString(float value, boolean hasSubTitle) {
        String title = "";

        // Brightness seek values run from -0.5 to 0.5, so the shown value runs from -1 to 1.
        if (this == BRIGHTNESS) {
            // 밝기는 표시값이 필터값의 2배
            value = value * 2.0f;

            title = GR.string("brightness");
        } else if (this == CONTRAST) {
            title = GR.string("contrast");
        } else if (this == FADE) {
            title = GR.string("fade");
        } else if (this == HIGHLIGHTS) {
            title = GR.string("highlights");
        } else if (this == SHADOWS) {
            title = GR.string("shadows");
        } else if (this == HUE) {
            title = GR.string("general_hue");
        } else if (this == SATURATION) {
            title = GR.string("saturation");
        } else if (this == VIBRANCE) {
            title = GR.string("vibrance");
        } else if (this == COLOR_TEMP) {
            title = GR.string("color_temp");
        } else if (this == TINT) {
            title = GR.string("tint");
        } else if (this == SHARPEN) {
            title = GR.string("general_sharpen");
        } else if (this == VIGNETTING) {
            title = GR.string("general_vignetting");
        }

        if (hasSubTitle) {
            return title + " " + FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.HUNDRED_NORMAL);
        } else {
            return FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.HUNDRED_NORMAL2);
        }
    }


    /**
     * These are fixed names, separate from the GR.string titles used in asSeekBarValueString.
     */
    public String asLogString() {
        if (this == RESET) {
            return "Reset";
        } else if (this == BRIGHTNESS) {
            return "Brightness";
        } else if (this == CONTRAST) {
            return "Contrast";
        } else if (this == FADE) {
            return "Fade";
        } else if (this == HIGHLIGHTS) {
            return "Highlights";
        } else if (this == SHADOWS) {
            return "Shadows";
        } else if (this == HUE) {
            return "Hue";
        } else if (this == SATURATION) {
            return "Saturation";
        } else if (this == VIBRANCE) {
            return "Vibrance";
        } else if (this == COLOR_TEMP) {
            return "ColorTemp";
        } else if (this == TINT) {
            return "Tint";
        } else if (this == SHARPEN) {
            return "Sharpen";
        } else if (this == VIGNETTING) {
            return "Vignetting";
        } else {
            return "";
        }
    }


    /**
     * The default is in layer form, at the same slot asLayerValues uses. CONTRAST therefore
     * returns 1, which isChanged offsets by 1. RESET returns 0.
     */
    public double asDefaultValue() {
        List<Double> layerValues = asDefaultValues(asLayerType());

        if (this == BRIGHTNESS) {
            return layerValues.get(0);
        } else if (this == CONTRAST) {
            return layerValues.get(1);
        } else if (this == FADE) {
            return layerValues.get(2);
        } else if (this == HIGHLIGHTS) {
            return layerValues.get(3);
        } else if (this == SHADOWS) {
            return layerValues.get(4);
        } else if (this == HUE) {
            return layerValues.get(0);
        } else if (this == SATURATION) {
            return layerValues.get(1);
        } else if (this == VIBRANCE) {
            return layerValues.get(2);
        } else if (this == COLOR_TEMP) {
            return layerValues.get(3);
        } else if (this == TINT) {
            return layerValues.get(4);
        } else if (this == SHARPEN) {
            return layerValues.get(0);
        } else if (this == VIGNETTING) {
            return layerValues.get(0);
        } else {
            return 0;
        }
    }


    /**
     * Reads the current values in seek bar form, so the slots not being set keep their current
     * values. It then sets this option's slot and converts the list back to layer form. If this
     * option does not belong to layerType, the list is only converted back.
     */
    public List<Double> asLayerValues(Clip input, String layerType, float value) {
        List<Double> values = asLayerValues(input, layerType, false);

        if (layerType.equals("light")) {
            if (this == BRIGHTNESS) {
                values.set(0, Double.valueOf(value));
            } else if (this == CONTRAST) {
                values.set(1, Double.valueOf(value));
            } else if (this == FADE) {
                values.set(2, Double.valueOf(value));
            } else if (this == HIGHLIGHTS) {
                values.set(3, Double.valueOf(value));
            } else if (this == SHADOWS) {
                values.set(4, Double.valueOf(value));
            }

            // This undoes the -1 from reading, whichever slot was set. A contrast seek value of
            // 0.2 is stored as 1.2, and an untouched 0 goes back to 1.
            values.set(1, values.get(1) + 1);
        } else if (layerType.equals("color")) {
            if (this == HUE) {
                values.set(0, Double.valueOf(value));
            } else if (this == SATURATION) {
                values.set(1, Double.valueOf(value));
            } else if (this == VIBRANCE) {
                values.set(2, Double.valueOf(value));
            } else if (this == COLOR_TEMP) {
                values.set(3, Double.valueOf(value));
            } else if (this == TINT) {
                values.set(4, Double.valueOf(value));
            }

            // This undoes the hue scaling: 1.8 is stored as 1.8 / 3.6 = 0.5. Zero stays 0, which
            // is the hue seek bar's minimum.
            if (values.get(0) > 0) {
                values.set(0, values.get(0) / (360f / 100f));
            }

        } else if (layerType.equals("sharpen")) {
            values.set(0, Double.valueOf(value));
        } else if (layerType.equals("vignetting")) {
            values.set(0, Double.valueOf(value));
        }

        return values;
    }

    /**
     * Returns this option's value in seek bar form, or its default when isUsingDefaultValues is
     * true. It returns 0 for a null layerType or for an option outside that layer.
     */
    public double asSeekBarValue(Clip clip, String layerType, boolean isUsingDefaultValues) {
        if (layerType != null) {
            List<Double> layerValues = asLayerValues(clip, layerType, isUsingDefaultValues);

            if (layerType.equals("light")) {
                if (this == BRIGHTNESS) {
                    return layerValues.get(0);
                } else if (this == CONTRAST) {
                    return layerValues.get(1);
                } else if (this == FADE) {
                    return layerValues.get(2);
                } else if (this == HIGHLIGHTS) {
                    return layerValues.get(3);
                } else if (this == SHADOWS) {
                    return layerValues.get(4);
                }
            } else if (layerType.equals("color")) {
                if (this == HUE) {
                    return layerValues.get(0);
                } else if (this == SATURATION) {
                    return layerValues.get(1);
                } else if (this == VIBRANCE) {
                    return layerValues.get(2);
                } else if (this == COLOR_TEMP) {
                    return layerValues.get(3);
                } else if (this == TINT) {
                    return layerValues.get(4);
                }
            } else if (layerType.equals("sharpen")) {
                return layerValues.get(0);
            } else if (layerType.equals("vignetting")) {
                return layerValues.get(0);
            }
        }

        return 0;
    }

    /**
     * Brightness is doubled as on screen, so a seek value of -0.25 is logged as -0.5.
     */
    public double asLogValue(Clip input, String layerType, boolean isUsingDefaultValues) {
        double layerValues = asSeekBarValue(input, layerType, isUsingDefaultValues);

        if (this == BRIGHTNESS) {
            // 밝기는 표시값이 필터값의 2배
            layerValues = layerValues * 2.0;
        }

        return layerValues;
    }

    /**
     * Hue's 360 * 0.01 = 3.6 is the same factor asLayerValues uses for hue. Options not listed,
     * including RESET, get 1.
     */
    public float asMaxSeekBarValue() {
        if (this == BRIGHTNESS) {
            return 0.5f;
        } else if (this == CONTRAST) {
            return 0.5f;
        } else if (this == FADE) {
            return 1f;
        } else if (this == HIGHLIGHTS) {
            return 1f;
        } else if (this == SHADOWS) {
            return 1f;
        } else if (this == HUE) {
            return 360f * 0.01f;
        } else {
            return 1f;
        }
    }

    /**
     * Brightness and contrast are symmetric around their neutral seek value of 0. Hue and sharpen
     * start at 0, and RESET returns 0.
     */
    public float asMinSeekBarValue() {
        if (this == BRIGHTNESS) {
            return -0.5f;
        } else if (this == CONTRAST) {
            return -0.5f;
        } else if (this == FADE) {
            return -1f;
        } else if (this == HIGHLIGHTS) {
            return -1f;
        } else if (this == SHADOWS) {
            return -1f;
        } else if (this == HUE) {
            return 0f;
        } else if (this == SATURATION) {
            return -1f;
        } else if (this == VIBRANCE) {
            return -1f;
        } else if (this == COLOR_TEMP) {
            return -1f;
        } else if (this == TINT) {
            return -1f;
        } else if (this == SHARPEN) {
            return 0f;
        } else if (this == VIGNETTING) {
            return -1f;
        } else {
            return 0;
        }
    }
}
