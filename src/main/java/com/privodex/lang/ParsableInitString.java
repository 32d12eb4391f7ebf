/*
 * Implemented by objects that rebuild their state from a parsable string.
 */
package com.privodex.lang;

/**
 * An object that sets its state from the string its toParsableString wrote.
 */
public interface ParsableInitString {
    void initParsable(String parsableString);
}
