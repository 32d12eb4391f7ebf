/*
 * Keeps all settings of one text and converts them to rendering values: standard units are doubled
 * into pixels, and the outline and shadow widen the room around each glyph. Values come from three
 * places: the constructors, a saved option map that parsableDescription wrote and the OptionMap
 * constructor reads back, and editOptionMap. editOptionMap applies edits and returns
 * LetterTextOption flags telling the caller whether to repaint, redraw or reposition. clone copies
 * the size, outline, shadow and label so edits to a copy don't reach the original.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.data.Data;
import com.privodex.geometry.SizeF;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;

/**
 * The settings of a text: its string, font, size in standard units, alignment, fill, outline,
 * shadow, label, spacings and animation, and the rendering sizes they give. Rendering pixels are
 * standard units times getPxScale().
 */
public class LetterTextValue implements Cloneable {

    public enum AlignType {
        LEFT, CENTER, RIGHT
    }

    public enum Fill {
        NONE, COLOR, PALETTE, PATTERN
    }

    /**
     * The text's outline: its width in rendering pixels (0 draws none) and colour.
     */
    public static class Outline implements Cloneable {
        private float mLength;
        private GLColorComponents mColor = new GLColorComponents(0, 0, 0, 1);

        public float getLength() { return mLength; }

        public void setLength(float length) { mLength = length; }

        public GLColorComponents getColor() { return mColor; }

        @Override
        public Outline clone() {
            try {
                return (Outline) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Rendering pixels per standard unit. getStaticPx multiplies by it, so 10 units become 20
     * pixels.
     */
    private static final float PX_SCALE = 2.0f;
    private static final float DEFAULT_FONT_SIZE = 48f;
    /**
     * The glyph texture's width and height, returned by both texture size getters.
     */
    private static final int TEXTURE_TOTAL_LENGTH = 2048;

    private String mText;
    private String mFontName;
    private FontPresetItem mFontItem;
    private SizeF mStandardSize;
    private float mFontSize = DEFAULT_FONT_SIZE;
    private AlignType mAlignType = AlignType.CENTER;
    private Fill mFill = Fill.COLOR;
    private GLColorComponents mFillColor = new GLColorComponents(1, 1, 1, 1);
    private String mPatternValue;
    private Bitmap mPatternBitmap;
    private Outline mOutline = new Outline();
    private LetterTextValueShadow mShadow = new LetterTextValueShadow();
    private LetterTextValueLabel mLabel = new LetterTextValueLabel();
    private float mItemSpacing;
    private float mLineSpacing;
    /**
     * The text's opacity, set through the "strength" option.
     */
    private float mStrength = 1;
    private LetterTextAnimationPresetItem mAnimationItem;
    private Time mAnimationDuration = Time.valueOf(1.0);
    private float mAnimationSpeed = 1;
    private boolean mAnimationPaused;

    public static float getPxScale() { return PX_SCALE; }

    public static float getStaticPx(float value) { return value * PX_SCALE; }

    public static float getStaticPx(int value) { return value * PX_SCALE; }

    public LetterTextValue(String text, String fontName, SizeF size) {
        mText = text;
        mFontName = fontName;
        mStandardSize = size;
    }

    public LetterTextValue(String text, FontPresetItem fontItem, SizeF size) {
        // The font name is taken from the preset, or left null when there is none.
        this(text, fontItem != null ? fontItem.getName() : null, size);
        mFontItem = fontItem;
    }

    /**
     * From saved options: "text", "font-name" (the font preset, found in its "font-group"),
     * "size" (a SizeF or "w,h" text), "text-align" and "animation-duration".
     */
    public LetterTextValue(OptionMap optionMap) {
        // The text defaults to an empty string, and the size goes through readSize, which falls
        // back to 1080 by 1080.
        this(optionMap.getString("text", ""), optionMap.getString("font-name"), readSize(optionMap.get("size")));
        Object align = optionMap.get("text-align");
        // The saved alignment is the enum's ordinal as text, so "2" gives RIGHT. It must stay
        // within 0 to 2 for the values() lookup.
        if (align != null) mAlignType = AlignType.values()[Integer.parseInt(align.toString())];
        FontPresetData fonts = FontPresetData.data();
        // The font preset is looked up only when a group was saved. Otherwise mFontItem stays null
        // and only the name is known.
        if (fonts != null && optionMap.containsKey("font-group")) mFontItem = fonts.getItem(optionMap.getString("font-group"), mFontName);
        Object duration = optionMap.get("animation-duration");
        // Read as a long and made into a Time. Without it, the default of Time.valueOf(1.0) stays.
        if (duration != null) mAnimationDuration = Time.valueOf(Long.parseLong(duration.toString()));
    }

    /**
     * The attributes LetterTextValue(OptionMap) reads back. Line breaks are written as character
     * references, since XML turns them into spaces in attribute values.
     */
    public String parsableDescription() {
        // Each value's closing quote is written just before the next key, so optional keys can be
        // joined in the middle, and the output ends with a quote and a space. Alignment is written
        // as its ordinal and size as "w,h", the forms the OptionMap constructor and readSize
        // parse. Example: text "Hi", no font, a size of 100 by 50 and CENTER give text='Hi'
        // size='100.0,50.0' text-align='1', followed by the animation duration.
        return "text='" + Data.escape(mText).replace("\n", "&#10;") + (mFontName == null ? "" : "' font-name='" + Data.escape(mFontName)) +
                (mFontItem == null ? "" : "' font-group='" + Data.escape(mFontItem.getGroupName())) +
                "' size='" + mStandardSize.width + "," + mStandardSize.height + "' text-align='" + mAlignType.ordinal() +
                "' animation-duration='" + mAnimationDuration.getValue() + "' ";
    }

    private static SizeF readSize(Object size) {
        if (size instanceof SizeF) return (SizeF) size;
        if (size instanceof String) {
            // Example: "100,50" gives a SizeF of 100 by 50, and a string with no comma makes
            // values[1] throw.
            String[] values = ((String) size).split(",");
            return new SizeF(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        }
        // Anything else, including a missing value, gives 1080 by 1080.
        return new SizeF(1080, 1080);
    }

    @Override
    public LetterTextValue clone() {
        try {
            LetterTextValue value = (LetterTextValue) super.clone();
            // These four are mutable and would otherwise be shared by both copies. The fill
            // colour, font preset, pattern bitmap and animation preset stay shared.
            value.mStandardSize = mStandardSize.clone();
            value.mOutline = mOutline.clone();
            value.mShadow = mShadow.clone();
            value.mLabel = mLabel.clone();
            return value;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Applies "text", "size", "text-align", "font-group" with "font-name" (a font preset),
     * "hex_text" (the fill colour), "label_type" (a label type's name), "strength" (opacity) and
     * "animation" (an animation preset, null for none), and returns the LetterTextOption flags of
     * what must be redone: new text, font or look repaints, a new size redraws, a new alignment
     * repositions.
     */
    public int editOptionMap(OptionMap optionMap) {
        // Example: an edit with "text" and "text-align" returns REPAINT | REDRAW | REPOSITION,
        // which is 0x1110; an empty map returns 0.
        int expected = 0;
        if (optionMap.containsKey("text")) {
            mText = optionMap.getString("text");
            expected |= LetterTextOption.REPAINT | LetterTextOption.REDRAW;
        }
        if (optionMap.containsKey("size")) {
            mStandardSize = readSize(optionMap.get("size"));
            expected |= LetterTextOption.REDRAW;
        }
        if (optionMap.containsKey("text-align")) {
            // Unlike the saved form, the edit carries the alignment as a Number holding its
            // ordinal.
            mAlignType = AlignType.values()[((Number) optionMap.get("text-align")).intValue()];
            expected |= LetterTextOption.REPOSITION;
        }
        // Skipped entirely while no font presets are loaded, so the name is not changed either.
        if (optionMap.containsKey("font-name") && FontPresetData.data() != null) {
            mFontItem = FontPresetData.data().getItem(optionMap.getString("font-group"), optionMap.getString("font-name"));
            mFontName = optionMap.getString("font-name");
            expected |= LetterTextOption.REPAINT | LetterTextOption.REDRAW;
        }
        if (optionMap.containsKey("hex_text")) {
            // Example: "#FF8000" gives red 1, green 128/255 and blue 0. Any alpha in the string is
            // dropped in favour of 1.
            int color = android.graphics.Color.parseColor(optionMap.getString("hex_text"));
            mFillColor = new GLColorComponents(android.graphics.Color.red(color) / 255f, android.graphics.Color.green(color) / 255f,
                    android.graphics.Color.blue(color) / 255f, 1);
            // A colour edit always switches the fill to COLOR, even from a pattern.
            mFill = Fill.COLOR;
            expected |= LetterTextOption.REPAINT;
        }
        if (optionMap.containsKey("label_type")) {
            for (LetterTextValueLabel.Type type : LetterTextValueLabel.Type.values()) {
                // Matched by the type's name, ignoring case. An unknown name leaves the type as it
                // was, but the flags are still returned.
                if (type.getName().equalsIgnoreCase(optionMap.getString("label_type"))) mLabel.setType(type);
            }
            expected |= LetterTextOption.REPAINT | LetterTextOption.REDRAW;
        }
        if (optionMap.containsKey("strength")) {
            mStrength = optionMap.getFloat("strength");
            expected |= LetterTextOption.REPAINT;
        }
        if (optionMap.containsKey("animation")) {
            // Stored without any flag, so the caller is not asked to redo anything for it.
            mAnimationItem = (LetterTextAnimationPresetItem) optionMap.get("animation");
        }
        return expected;
    }

    public String getText() { return mText; }

    public void setText(String text) { mText = text; }

    public String getFontName() { return mFontName; }

    public SizeF getStandardSize() { return mStandardSize; }

    public void setSize(SizeF size) { mStandardSize = size; }

    /**
     * The preset's font file, or the default typeface.
     */
    public Typeface getTypeface() {
        try {
            if (mFontItem != null) {
                // Asset presets load from the app's assets and others from a file path. A load
                // failure is printed and falls back to Typeface.DEFAULT.
                return mFontItem.isAsset() ? Typeface.createFromAsset(GlobalContext.context().getAssets(), mFontItem.getFilePath())
                        : Typeface.createFromFile(mFontItem.getFilePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    /**
     * With the default font size of 48, this is 96 pixels.
     */
    public float getFontSizePx() { return getStaticPx(mFontSize); }

    /**
     * The scale the glyph bitmap is drawn at.
     */
    public float getLocalScale() { return 1.0f; }

    /**
     * Room around each glyph for the outline and shadow, in rendering pixels.
     */
    public float getOffsetWidthPx() { return mOutline.getLength() + mShadow.getDistanceLetterTextValue(8f) + getStaticPx(2); }

    /**
     * The same as the width margin: the outline length, plus the shadow distance in pixels at a
     * maximum of 8 units, plus 2 units (4 pixels). Example: an outline of 3 and a shadow distance
     * of 0.5 give 3 + 8 + 4 = 15.
     */
    public float getOffsetHeightPx() { return getOffsetWidthPx(); }

    public int getTextureTotalWidth() { return TEXTURE_TOTAL_LENGTH; }

    public int getTextureTotalHeight() { return TEXTURE_TOTAL_LENGTH; }

    public float getItemSpacing() { return mItemSpacing; }

    public float getLineSpacing() { return mLineSpacing; }

    /**
     * Spacings are kept in standard units and doubled here for rendering.
     */
    public float getRenderingItemSpacing() { return getStaticPx(mItemSpacing); }

    public float getRenderingLineSpacing() { return getStaticPx(mLineSpacing); }

    public float getStrength() { return mStrength; }

    public AlignType getAlignType() { return mAlignType; }

    public Fill getFill() { return mFill; }

    public GLColorComponents getFillColor() { return mFillColor; }

    public String getPatternValue() { return mPatternValue; }

    public String getPatternValueForFlurry() { return mPatternValue; }

    public Bitmap getPatternBitmap() { return mPatternBitmap; }

    public Outline getOutline() { return mOutline; }

    public LetterTextValueShadow getShadow() { return mShadow; }

    public LetterTextValueLabel getLabel() { return mLabel; }

    public LetterTextAnimationPresetItem getAnimationItem() { return mAnimationItem; }

    public float getAnimationSpeed() { return mAnimationSpeed; }

    public void setAnimationDuration(Time duration) { mAnimationDuration = duration; }

    /**
     * The whole animation's duration, or one letter's share of it.
     */
    public Time getAnimationDuration(LetterText letterText, LetterTextValueAnimation.DurationType durationType) {
        if (durationType == LetterTextValueAnimation.DurationType.ITEM) {
            // Example: a duration of 1.0 over "Hello" gives 0.2 per letter. An empty text divides
            // by 1 and gets the whole duration.
            int count = Math.max(1, mText.length());
            return mAnimationDuration.divide(count);
        }
        return mAnimationDuration;
    }

    /**
     * Pauses the animation; while editing it stays paused.
     */
    public void setAnimationPause(boolean pause, boolean editing) {
        // Editing forces the pause on, whatever pause is.
        mAnimationPaused = pause || editing;
    }

    public boolean isAnimationPaused() { return mAnimationPaused; }
}
