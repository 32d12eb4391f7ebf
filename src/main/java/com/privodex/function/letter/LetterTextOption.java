/*
 * Defines the bit flags that report what an option edit invalidates, and the interface for objects
 * that take such edits.
 */
package com.privodex.function.letter;

import com.privodex.lang.OptionMap;

/**
 * Editing a text by options. editOptionMap returns what must be redone, as flags: 0xf000
 * repaint (glyphs), 0xf00 redraw (layout and bitmap), 0xf0 reposition.
 */
public class LetterTextOption {

    /**
     * Each flag is a distinct bit, so results combine with | and are tested with &; for example,
     * REPAINT | REDRAW is 0x1100.
     */
    public static final int REPAINT = 0x1000;
    public static final int REDRAW = 0x100;
    public static final int REPOSITION = 0x10;

    public interface Interface {
        int editOptionMap(OptionMap optionMap);
    }
}
