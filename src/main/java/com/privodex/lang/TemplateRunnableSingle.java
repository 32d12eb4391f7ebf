/*
 * A callback that takes one typed value.
 */
package com.privodex.lang;

/**
 * A task run with one value.
 */
public interface TemplateRunnableSingle<T> {
    void run(T value);
}
