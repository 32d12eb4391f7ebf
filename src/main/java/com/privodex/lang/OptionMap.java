/*
 * A string-keyed map of loosely typed options, filled from alternating key/value arguments and
 * read through typed getters. Each getter casts on read, so a value of the wrong type throws
 * ClassCastException at that call. An absent key and a null value both give the default.
 * ParsableMap and the render classes read their settings through it.
 */
package com.privodex.lang;

import com.privodex.lang.time.Time;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of named options with typed getters. Built from alternating keys and values:
 * new OptionMap("key", value, "key2", value2). A getter returns its default when the key is
 * absent or its value is null; numeric getters take any Number.
 */
public class OptionMap extends HashMap<String, Object> {

    public OptionMap() {
        super();
    }

    /**
     * A shallow copy: the values are shared with the source.
     */
    public OptionMap(Map<String, ?> optionMap) {
        super(optionMap);
    }

    /**
     * Takes alternating keys and values, so keysAndValues must have an even length.
     */
    public OptionMap(Object... keysAndValues) {
        super();
        // An odd count throws ArrayIndexOutOfBoundsException at i + 1, and a key that is not a
        // String throws ClassCastException. A repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public static OptionMap getMap(Object... keysAndValues) {
        return new OptionMap(keysAndValues);
    }

    /**
     * Returns the value cast to what the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The cast is unchecked here, so a wrong type only fails where the caller uses the value.
        return (T) super.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(String key, T defaultValue) {
        Object value = super.get(key);
        // Unlike HashMap.getOrDefault, a key that maps to null also gives the default.
        return value != null ? (T) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = super.get(key);
        // A value that is not a Boolean throws ClassCastException here.
        return value != null ? (Boolean) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = super.get(key);
        // Any Number is converted, and intValue truncates, so 2.9 gives 2 and 3000000000L wraps
        // around.
        return value != null ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(String key) {
        Object value = super.get(key);
        // There is no overload with a default; an absent or null value gives 0.
        return value != null ? ((Number) value).longValue() : 0L;
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        Object value = super.get(key);
        return value != null ? ((Number) value).floatValue() : defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double defaultValue) {
        Object value = super.get(key);
        return value != null ? ((Number) value).doubleValue() : defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = super.get(key);
        // Values that are not strings go through toString, so an Integer 5 gives "5".
        return value != null ? value.toString() : defaultValue;
    }

    public <T> List<T> getList(String key) {
        // The element type is not checked: a list of other elements fails only when an element is
        // read.
        return get(key);
    }

    public Time getTime(String key) {
        return get(key);
    }
}
