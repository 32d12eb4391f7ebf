/*
 * Reuses objects by option. poolObject scans the pooled objects in the order they were added and
 * returns the first that is not owner, not held, past its available time and equal to the option;
 * otherwise it makes one with newObject and adds it to the pool. Handing out changes nothing on
 * the object, so a caller that must keep others from getting the same one holds it with
 * holdObject. Objects come back through pushObject or pushObjectDelay, which PoolObject.release
 * calls on the last release. Each public mutator is synchronized on the pool.
 */
package com.privodex.lang;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Objects made for an option and handed out again for an equal option. A pooled object is
 * handed out whenever it is not held and no push delay is running; holdObject protects an object
 * while it is in use, e.g. an input buffer while the output buffer is pooled.
 */
public abstract class Pool {

    /** The delay (ms) of pushObjectDelayDefault. */
    public static final long DEFAULT_PUSH_DELAY = 500L;

    private final List<PoolObject> mObjects = new ArrayList<PoolObject>();
    /**
     * Only ever grows, so each object's mIndex is unique even after unextendObjects removes
     * objects.
     */
    private int mObjectCount;

    /**
     * Makes a new object for the option.
     */
    protected abstract PoolObject newObject(OptionMap option);

    /**
     * An object equal to the option that is free now, or a new one that joins the pool.
     */
    public PoolObject poolObject(OptionMap option) {
        return poolObject(option, null);
    }

    /**
     * Like poolObject(option), but never hands out owner itself.
     */
    public synchronized PoolObject poolObject(OptionMap option, PoolObject owner) {
        // uptimeMillis stops in deep sleep, so delays are counted in awake time only.
        long now = SystemClock.uptimeMillis();
        for (PoolObject object : mObjects) {
            if (object != owner && object.mHoldCount == 0 && object.mAvailableTime <= now
                    && object.equalsOption(option)) {
                return object;
            }
        }
        // The new object is already in the pool when returned, so later requests can get it unless
        // it is held.
        return newExtendedObject(option);
    }

    /**
     * A new object that joins the pool.
     */
    public synchronized PoolObject newExtendedObject(OptionMap option) {
        PoolObject object = newObject(option);
        addObject(object);
        return object;
    }

    /**
     * A new object outside the pool: its last release destroys it.
     */
    public PoolObject newTemporaryObject(OptionMap option) {
        // mPool stays null, so PoolObject.release destroys this object rather than pooling it.
        return newObject(option);
    }

    public synchronized void extendObjects(OptionMap option, int count) {
        for (int i = 0; i < count; i++) {
            // Each call adds a separate object, so count objects are made ahead of use.
            newExtendedObject(option);
        }
    }

    /**
     * Takes up to count free objects equal to the option out of the pool and destroys them.
     */
    public synchronized void unextendObjects(OptionMap option, int count) {
        Iterator<PoolObject> iterator = mObjects.iterator();
        // Held objects and objects that do not match are skipped without using up count, so fewer
        // than count may be removed.
        while (count > 0 && iterator.hasNext()) {
            PoolObject object = iterator.next();
            if (object.mHoldCount == 0 && object.equalsOption(option)) {
                iterator.remove();
                // mPool is cleared first, so a later release of the destroyed object does not put
                // it back into the pool.
                object.mPool = null;
                object.destroy();
                count--;
            }
        }
    }

    /**
     * Keeps the object from being handed out until a matching unholdObject. Holds nest.
     */
    public synchronized void holdObject(PoolObject object) {
        object.mHoldCount++;
    }

    public synchronized void unholdObject(PoolObject object) {
        // Extra unholds stop at 0 instead of going negative, so they cannot cancel a later hold.
        if (object.mHoldCount > 0) {
            object.mHoldCount--;
        }
    }

    /**
     * Puts the object into this pool, free to be handed out at once.
     */
    public void pushObject(PoolObject object) {
        pushObjectDelay(object, 0);
    }

    /**
     * Puts the object into this pool, but hands it out only after delay ms, e.g. while the GPU may
     * still read it.
     */
    public synchronized void pushObjectDelay(PoolObject object, long delay) {
        // Pushing an object that is already pooled only resets its time. A new one is added and
        // gets a fresh index.
        object.mAvailableTime = SystemClock.uptimeMillis() + delay;
        if (!mObjects.contains(object)) {
            addObject(object);
        }
    }

    public void pushObjectDelayDefault(PoolObject object) {
        pushObjectDelay(object, DEFAULT_PUSH_DELAY);
    }

    private void addObject(PoolObject object) {
        object.mPool = this;
        // The index comes from the running counter, e.g. the third object added gets 2.
        object.mIndex = mObjectCount++;
        mObjects.add(object);
    }
}
