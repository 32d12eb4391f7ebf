/*
 * An OptionMap subtype handed to ParsableInitMap objects, built as a copy of other options.
 */
package com.privodex.lang;

/**
 * The options a ParsableInitMap object reads its state from.
 */
public class ParsableMap extends OptionMap {

    /**
     * A copy of the given options, so entries added while parsing stay out of the source map.
     */
    public static ParsableMap getMap(OptionMap optionMap) {
        ParsableMap parsableMap = new ParsableMap();
        // putAll copies the entries only: the value objects are shared, so changing one changes it
        // in the source as well.
        parsableMap.putAll(optionMap);
        return parsableMap;
    }
}
