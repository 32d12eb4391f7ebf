/*
 * A callback that gets a message string together with one typed value.
 */
package com.privodex.lang;

/**
 * A task run with a message and one value, e.g. why an operation on the value stopped.
 */
public interface MessageRunnableSingle<T> {
    void run(String message, T value);
}
