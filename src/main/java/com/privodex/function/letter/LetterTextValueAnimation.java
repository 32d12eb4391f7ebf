/*
 * Holds the choice between a whole-text and a per-letter duration that
 * LetterTextValue.getAnimationDuration takes.
 */
package com.privodex.function.letter;

/**
 * The animation of a text.
 */
public class LetterTextValueAnimation {

    /**
     * Which part of the animation a duration is asked for: the whole text (TOTAL) or one letter
     * (ITEM).
     */
    public enum DurationType {
        TOTAL, ITEM
    }
}
