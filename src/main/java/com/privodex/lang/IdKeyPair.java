/*
 * Pairs an Integer id with a String key and sorts pairs by key alone.
 */
package com.privodex.lang;

/**
 * An id with its key. Ordered by key, so a null key makes the comparison throw.
 */
public class IdKeyPair implements Comparable<IdKeyPair> {
    private final Integer mId;
    private final String mKey;

    public IdKeyPair(Integer id, String key) {
        mId = id;
        mKey = key;
    }

    public Integer getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public int compareTo(IdKeyPair other) {
        // The id plays no part, so two pairs with the same key compare as 0 whatever their ids.
        // equals is not overridden and still compares identity.
        return mKey.compareTo(other.mKey);
    }
}
