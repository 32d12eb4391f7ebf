/*
 * Implemented by objects that write their state as a parsable string.
 */
package com.privodex.lang;

/**
 * An object that writes its state as a string that can be parsed back.
 */
public interface ParsableToString {
    String toParsableString();
}
