/*
 * Describes one background and how it is drawn: type, locale key, colour string, image source,
 * frame name format and count, scale, blur strength and premium flag. An item comes either from
 * the full constructor or from the empty constructor followed by initAttributes. initAttributes
 * reads an OptionMap built by colorAttributes for colours the user picks. Type maps between enum
 * values, lowercase keys and button positions, and tells which controls each type offers. For
 * VIDEO items the cache check derives a download key from the source and looks for the unpacked
 * video or its first frame.
 */
package com.privodex.preset.color;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;

import java.io.File;

/**
 * A canvas background: a solid colour (SOLID, or PALETTE/DROPPER picked by the user), a blur of
 * the clip (GLASS), an image (VERTICAL gradation, PATTERN, TEXTURE: asset "data/background/&lt;source&gt;.png")
 * or a moving background (VIDEO) downloaded from the content host as "background/&lt;source&gt;.jdtz",
 * which unpacks to "&lt;key&gt;.webm" or to frames named by the source name format.
 */
public class ColorPresetItem extends PresetItem {

    public enum Type {
        SOLID, GLASS, VERTICAL, PATTERN, TEXTURE, VIDEO, PALETTE, DROPPER, UNKNOWN;

        /** The type's place among the background type buttons. */
        public int asInt() {
            // The order of the constants is the button order, so reordering them moves the
            // buttons.
            return ordinal();
        }

        public String asKey() {
            // The key is the name in lower case, for example VIDEO gives "video". Group names and
            // fromKey depend on this.
            return name().toLowerCase();
        }

        /** UNKNOWN for a key no type has. */
        public static Type fromKey(String key) {
            for (Type type : values()) {
                // The match ignores letter case. A null key matches nothing and gives UNKNOWN.
                if (type.asKey().equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /** The type whose picker shows it: picked colours show under SOLID. */
        public Type asShowingType() {
            // Example: DROPPER gives SOLID, and GLASS stays GLASS.
            return this == PALETTE || this == DROPPER ? SOLID : this;
        }

        public boolean hasHueControl() {
            // Only PATTERN and VIDEO offer hue; scale adds TEXTURE, and angle belongs to VERTICAL
            // alone.
            return this == PATTERN || this == VIDEO;
        }

        public boolean hasScaleControl() {
            return this == PATTERN || this == TEXTURE || this == VIDEO;
        }

        public boolean hasAngleControl() {
            return this == VERTICAL;
        }

        /** The log parameter name of the type. */
        public String asFlurryString() {
            switch (this) {
                case GLASS:
                    return "Blur";
                case VERTICAL:
                    return "Gradation";
                case PATTERN:
                    return "Pattern";
                case TEXTURE:
                    return "Texture";
                case VIDEO:
                    return "AnimatedBackground";
                default:
                    return "Color";
            }
        }
    }

    private static final float DEFAULT_BLUR_STRENGTH = 0.5f;

    /**
     * These are the values an item made by the empty constructor keeps until initAttributes or
     * setType changes them: UNKNOWN type, scale 1 and blur 0.5.
     */
    private Type mType = Type.UNKNOWN;
    private String mLocaleKey;
    private String mColorString;
    private String mSource;
    private String mSourceNameFormat;
    private int mSourceCount;
    private float mSourceScale = 1.0f;
    private float mBlurStrength = DEFAULT_BLUR_STRENGTH;
    private boolean mPremium;

    /** An empty item, filled by initAttributes. */
    public ColorPresetItem() {
        super(null, null);
    }

    public ColorPresetItem(String name, String groupName, Type type, String localeKey, String colorString,
                           String source, String sourceNameFormat, int sourceCount, float sourceScale,
                           float blurStrength, boolean premium) {
        super(name, groupName);
        mType = type;
        mLocaleKey = localeKey;
        mColorString = colorString;
        mSource = source;
        mSourceNameFormat = sourceNameFormat;
        mSourceCount = sourceCount;
        mSourceScale = sourceScale;
        mBlurStrength = blurStrength;
        mPremium = premium;
    }

    public static float defaultBlurStrength() {
        return DEFAULT_BLUR_STRENGTH;
    }

    public static OptionMap defaultPaletteColorAttributes(int color) {
        return colorAttributes(Type.PALETTE, color);
    }

    public static OptionMap defaultDropperColorAttributes(int color) {
        return colorAttributes(Type.DROPPER, color);
    }

    private static OptionMap colorAttributes(Type type, int color) {
        // The alpha byte is masked off and six uppercase hex digits remain: 0xFF3366CC gives
        // "#3366CC". The same string serves as both name and colour.
        String colorString = String.format("#%06X", color & 0xFFFFFF);
        return new OptionMap("type", type, "name", colorString, "color", colorString);
    }

    /** Takes type, name and colour from attributes made by the default...Attributes methods. */
    public void initAttributes(OptionMap attributes) {
        // Only type, name and colour are set; all other fields keep their defaults.
        mType = attributes.get("type");
        mName = attributes.get("name");
        mColorString = attributes.get("color");
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    /** The name in the user's language, or the name when the item has no locale key. */
    public String getLocalizedName() {
        return mLocaleKey != null ? GlobalResource.getString(mLocaleKey) : mName;
    }

    /** "#RRGGBB" for colour items. */
    public String getColorString() {
        return mColorString;
    }

    public String getSource() {
        return mSource;
    }

    /** The image's asset path for image types ("data/background/none.png" for the none item). */
    public String getSourceName() {
        return "data/background/" + mSource + ".png";
    }

    public String getSourceNameFormat() {
        return mSourceNameFormat;
    }

    public int getSourceCount() {
        return mSourceCount;
    }

    public float getSourceScale() {
        return mSourceScale;
    }

    public float getBlurStrength() {
        return mBlurStrength;
    }

    public boolean isPremium() {
        return mPremium;
    }

    /** The sub path on the content host of a moving background's archive. */
    public String getMotionBackgroundSourcePath(String extension) {
        // Example: source "wave" with extension "jdtz" gives "background/wave.jdtz".
        return "background/" + mSource + "." + extension;
    }

    /** Whether a moving background's downloaded video, or its first frame, is in the cache. */
    public boolean isCacheSourceFileExist() {
        try {
            // Example: a name format of "frame_%03d" makes the first frame "frame_000.jpg". Any
            // exception in building the key or path, such as a null format, yields false.
            String cacheKey = WebFeature.cacheKeyFromURL(WebFeature.cacheURL(getMotionBackgroundSourcePath("jdtz")));
            return WebCache.existCachePath(cacheKey, cacheKey + ".webm")
                    || new File(WebCache.filePath(cacheKey, String.format(mSourceNameFormat, 0) + ".jpg")).exists();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public ColorPresetItem clone() {
        try {
            // The superclass implements Cloneable, so super.clone does not fail here. The copy is
            // shallow and shares the strings.
            return (ColorPresetItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
