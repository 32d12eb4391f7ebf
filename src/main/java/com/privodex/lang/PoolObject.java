/*
 * A reference-counted object that a Pool can hand out again. retain and release count users. The
 * last release resets the count to 1 and either pushes the object back into its pool (mPool set by
 * Pool.addObject) or destroys it. equalsOption decides whether the pool may reuse it for a
 * request.
 */
package com.privodex.lang;

/**
 * An object a Pool can hand out again. It starts retained once; release() undoes one retain(),
 * and the last release puts a pooled object back into its pool and destroys any other.
 */
public class PoolObject {

    /**
     * Set by the pool that adds this object and cleared when it is removed, so release knows
     * whether to pool or destroy.
     */
    protected Pool mPool;
    protected int mIdentifier;
    /** The order in which the pool made this object, from 0. */
    protected int mIndex;
    /** The name logs give this object. */
    protected String mTag;

    /**
     * The creator holds the first retain, so one release without any retain() already returns or
     * destroys the object.
     */
    private int mRetainCount = 1;
    /** Held objects are not handed out; see Pool.holdObject. */
    int mHoldCount;
    /** The pool hands this object out again only from this time (ms) on. */
    long mAvailableTime;

    /**
     * The option is not read here; subclasses use it to build their resources.
     */
    public PoolObject(OptionMap option) {
        mTag = defaultObjectKey();
    }

    public String defaultObjectKey() {
        return getClass().getSimpleName();
    }

    public PoolObject retain() {
        synchronized (this) {
            mRetainCount++;
        }
        return this;
    }

    public void release() {
        synchronized (this) {
            // The count is checked inside the lock, so only the call that takes it to 0 goes on.
            mRetainCount--;
            if (mRetainCount > 0) {
                return;
            }
            // Reset to 1 so an object the pool hands out again starts owned once, just as a new
            // one does.
            mRetainCount = 1;
        }
        log("release");
        if (mPool != null) {
            // Pooled with no delay, so it can be handed out again at once.
            mPool.pushObject(this);
        } else {
            destroy();
        }
    }

    public void destroy() {
        log("destroy");
    }

    /**
     * The pool this object goes back to, or null when it belongs to none.
     */
    public Pool getUsingPool() {
        return mPool;
    }

    /**
     * Whether this object can serve a request for the given option.
     */
    public boolean equalsOption(OptionMap option) {
        // By default nothing matches, so Pool.poolObject never reuses an object of a type that
        // does not override this.
        return false;
    }

    protected String defaultLogTitle() {
        return defaultObjectKey() + "{" + mIndex + "} ";
    }

    protected boolean defaultLogEnabled() {
        return true;
    }

    protected void log(String message) {
        if (defaultLogEnabled()) {
            Log.a(defaultLogTitle() + message);
        }
    }
}
