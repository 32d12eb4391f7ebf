/*
 * Keeps a text's shadow type, distance and colour, and converts the distance to rendering pixels
 * scaled by a caller-given maximum. A distance of zero or less means no shadow is drawn.
 */
package com.privodex.function.letter;

import com.privodex.gl.model.GLColorComponents;

/**
 * A text's shadow: SOLID (a hard copy offset by the distance) or SOFT (blurred), its distance in
 * standard units (0 draws none) and its colour.
 */
public class LetterTextValueShadow implements Cloneable {

    public enum Type {
        SOLID, SOFT
    }

    private Type mType = Type.SOLID;
    private float mDistance;
    private GLColorComponents mColor = new GLColorComponents(0, 0, 0, 1);

    @Override
    public LetterTextValueShadow clone() {
        try {
            // Shallow, so a copy shares the colour object until setColor replaces it.
            return (LetterTextValueShadow) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Type getType() { return mType; }

    public void setType(Type type) { mType = type; }

    public float getDistance() { return mDistance; }

    public void setDistance(float distance) { mDistance = distance; }

    public GLColorComponents getColor() { return mColor; }

    public void setColor(GLColorComponents color) { mColor = color; }

    public boolean isDrawing() { return mDistance > 0; }

    /**
     * The distance in rendering pixels, for a shadow at most maximum standard units long.
     */
    public float getDistanceLetterTextValue(float maximum) {
        // Example: a distance of 0.5 with a maximum of 8 gives 4 units, which is 8 pixels.
        // LetterTextValue uses a maximum of 8 for its glyph margin.
        return LetterTextValue.getStaticPx(mDistance * maximum);
    }
}
