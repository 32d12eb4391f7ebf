/*
 * Implemented by objects that set up their state from a ParsableMap.
 */
package com.privodex.lang;

/**
 * An object that sets its state from a ParsableMap.
 */
public interface ParsableInitMap {
    void initParsable(ParsableMap parsableMap);
}
