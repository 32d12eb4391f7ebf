/*
 * Keeps a text label's type and look, and the type decides which drawing paths are used.
 * DOUBLELINE counts as both line drawing and text drawing, so it takes both paths. getKey names
 * the look by the pattern value when one is set, and otherwise by the colour's RGB string.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;

import com.privodex.gl.model.GLColorComponents;

/**
 * A label drawn with a text: a box behind it (FILL, OUTLINE) or lines (UNDERLINE, OVERLINE,
 * DOUBLELINE), with its colour or pattern, opacity, thickness, position, roundness and shadow.
 */
public class LetterTextValueLabel implements Cloneable {

    public enum Type {
        /**
         * Each type's lower-case name is what LetterTextValue.editOptionMap matches against the
         * "label_type" option, ignoring case.
         */
        NONE("none"), FILL("fill"), OUTLINE("outline"), UNDERLINE("underline"), OVERLINE("overline"), DOUBLELINE("doubleline");

        private final String mName;

        Type(String name) { mName = name; }

        public String getName() { return mName; }

        /**
         * The ordinal, so reordering the constants changes the numbers given out.
         */
        public int asInt() { return ordinal(); }

        /**
         * Lines are drawn by the line programs.
         */
        public boolean isLineDrawing() { return this == UNDERLINE || this == OVERLINE || this == DOUBLELINE; }

        /**
         * Boxes are drawn around the text by the text program.
         */
        public boolean isTextDrawing() { return this == FILL || this == OUTLINE || this == DOUBLELINE; }
    }

    /**
     * NONE by default, which is neither line drawing nor text drawing.
     */
    private Type mType = Type.NONE;
    private LetterTextValue.Fill mFill = LetterTextValue.Fill.COLOR;
    private GLColorComponents mColor = new GLColorComponents(1, 1, 1, 1);
    private String mPatternValue;
    private Bitmap mBitmap;
    private float mOpacity = 1;
    private float mThickness = 0.1f;
    private float mPosition = 0.5f;
    private float mRoundness;
    private float mShadowStrength;

    @Override
    public LetterTextValueLabel clone() {
        try {
            // Shallow, so the copy shares the colour object and bitmap. setColor on either one
            // replaces only its own colour reference.
            return (LetterTextValueLabel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Type getType() { return mType; }

    public void setType(Type type) { mType = type; }

    public LetterTextValue.Fill getFill() { return mFill; }

    public GLColorComponents getColor() { return mColor; }

    public void setColor(GLColorComponents color) { mColor = color; }

    /**
     * The pattern image of a PATTERN label.
     */
    public Bitmap getBitmap() { return mBitmap; }

    /**
     * Whether a pattern image is set.
     */
    public boolean has() { return mBitmap != null; }

    /**
     * What identifies the label's look: its pattern or its colour.
     */
    public String getKey() { return mPatternValue != null ? mPatternValue : mColor.getRgbString(); }

    public String getPatternValueForFlurry() { return mPatternValue; }

    public float getOpacity() { return mOpacity; }

    public float getThickness() { return mThickness; }

    public float getPosition() { return mPosition; }

    public float getRoundness() { return mRoundness; }

    public float getShadowStrength() { return mShadowStrength; }
}
