/*
 * A HashMap from String keys to String values, with a factory for alternating keys and values.
 */
package com.privodex.lang;

import java.util.HashMap;

/**
 * A map from string keys to string values.
 */
public class StringMap extends HashMap<String, String> {

    /**
     * Takes alternating keys and values, so keysAndValues must have an even length.
     */
    public static StringMap getMap(String... keysAndValues) {
        StringMap map = new StringMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // An odd count throws ArrayIndexOutOfBoundsException at i + 1, and a repeated key
            // keeps its last value.
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
