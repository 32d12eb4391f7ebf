/*
 * Wraps a LetterText in a TextAddon, passing an empty option map when none is given.
 */
package com.privodex.function.letter;

import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.OptionMap;

/**
 * Makes the addon that puts a text on the track.
 */
public class LetterTextAddonCreator {

    /**
     * A text addon for the text, with a new addon identifier; the options may hold "base_path",
     * the track folder the text's bitmap is kept under.
     */
    public static TextAddon createTextAddon(LetterText letterText, OptionMap options) {
        // The TextAddon always gets a non-null map, so reading options such as base_path from it
        // needs no null check.
        return new TextAddon(letterText, options != null ? options : new OptionMap());
    }
}
