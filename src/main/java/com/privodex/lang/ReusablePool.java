/*
 * Keeps one value per key, in insertion order, and recycles the values of keys that disappear.
 * refreshKeys moves the values of dropped keys to a free list. It then gives each new key a free
 * value, or a new one from the Refresher when none is left, and always calls refreshValue so the
 * value shows its new key. Free values stay alive and can be visited until a new key takes them.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values bound to keys (e.g. item layouts bound to the indexes shown on screen). When the keys
 * change, values of dropped keys are reused for new keys instead of being made again.
 */
public class ReusablePool {

    public interface Enumerable {
        void enumerateValue(Object object);
    }

    public interface Refresher {
        /** Makes a value when no unbound one is left. */
        Object newValue(String key);

        /** Binds a reused or new value to its key. */
        void refreshValue(String key, Object value);
    }

    /**
     * LinkedHashMap keeps keys in the order they were bound, which enumerateAllValues follows.
     */
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
    private final List<Object> mFreeValues = new ArrayList<Object>();

    /**
     * The value bound to the key, or null.
     */
    public Object getValue(String key) {
        return mValues.get(key);
    }

    /**
     * Visits bound and unbound values.
     */
    public void enumerateAllValues(Enumerable enumerable) {
        // The values are copied first, so the enumerable may call back into the pool without a
        // ConcurrentModificationException.
        for (Object value : new ArrayList<Object>(mValues.values())) {
            enumerable.enumerateValue(value);
        }
        for (Object value : new ArrayList<Object>(mFreeValues)) {
            enumerable.enumerateValue(value);
        }
    }

    /**
     * Keeps the values of keys still present, unbinds the rest, and binds a value to every new
     * key through the refresher. Null keys unbind every value.
     */
    public void refreshKeys(Collection<String> keys, Refresher refresher) {
        Iterator<Map.Entry<String, Object>> iterator = mValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Removing through the iterator is the only safe way to drop entries while walking the
            // map.
            if (keys == null || !keys.contains(entry.getKey())) {
                mFreeValues.add(entry.getValue());
                iterator.remove();
            }
        }
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            if (!mValues.containsKey(key)) {
                // The last freed value is reused first. With free values [a, b], the first new key
                // gets b, and the next new key gets a.
                Object value = mFreeValues.isEmpty() ? refresher.newValue(key) : mFreeValues.remove(mFreeValues.size() - 1);
                mValues.put(key, value);
                // Called for new and reused values alike, so any state left from a value's old key
                // is replaced here. A key repeated in keys is bound only once.
                refresher.refreshValue(key, value);
            }
        }
    }
}
