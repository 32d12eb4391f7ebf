/*
 * A callback that returns a boxed Boolean, so it can also return null.
 */
package com.privodex.lang;

/**
 * A task that answers yes or no.
 */
public interface RunnableBoolean {
    Boolean run();
}
