/*
 * Holds the Alignment options for text placed in a texture; only the two bottom corners are
 * offered.
 */
package com.privodex.aimg.engine.model.texture.letter;

/**
 * Options of a text drawn into a texture (the watermark).
 */
public class TextureLetterOption {

    /**
     * The corner the text is put in.
     */
    public enum Alignment {
        LEFT_DOWN, RIGHT_DOWN
    }
}
